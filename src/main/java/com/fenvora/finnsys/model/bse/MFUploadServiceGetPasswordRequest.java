/*
 * Same envelope shape as the order-side password request, but under a different bses namespace and
 * with a MemberId element between user id and password. The constructor chain builds everything.
 * Callers fill the header, aUserId, bMemberId and cPassword, and GetPassword's constructor fixes
 * the pass key.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope")
@NamespaceList({
        // This bses URI differs from the one used by the order requests, so these elements land in
        // a different XML namespace.
        @Namespace(reference = "http://www.w3.org/2003/05/soap-envelope", prefix = "soap"),
        @Namespace(reference = "http://www.bsestarmf.in/2016/01/", prefix = "bses")
})
public class MFUploadServiceGetPasswordRequest {
    @Element(name = "soap:Header")
    @NamespaceList({
            @Namespace(reference = "http://www.w3.org/2005/08/addressing", prefix = "wsa")
    })
    public Header aHeader;

    @Element(name = "soap:Body")
    public GetPasswordBody body;

    public MFUploadServiceGetPasswordRequest() {
        aHeader = new Header();
        body = new GetPasswordBody();
    }

    public static class GetPasswordBody {
        @Element(name = "bses:getPassword")
        public GetPassword object;

        public GetPasswordBody() {
            object = new GetPassword();
        }
    }

    public static class GetPassword {
        @Element(name = "bses:UserId")
        public String aUserId;

        @Element(name = "bses:MemberId")
        public String bMemberId;

        @Element(name = "bses:Password")
        public String cPassword;

        @Element(name = "bses:PassKey")
        private String passKey;

        public GetPassword() {
            passKey = "abcd1234";
        }
    }
}
