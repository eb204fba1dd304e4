/*
 * Models a SOAP 1.2 envelope for a password request, serialized with Simple XML. The constructors
 * create header, body and GetPassword in one go. The caller sets the header fields plus aUserId
 * and bPassword, while the pass key is fixed privately.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope")
@NamespaceList({
        @Namespace(reference = "http://www.w3.org/2003/05/soap-envelope", prefix = "soap"),
        @Namespace(reference = "http://bsestarmf.in/", prefix = "bses")
})
public class MFOrderGetPasswordRequest {

    @Element(name = "soap:Header")
    @NamespaceList({
            @Namespace(reference = "http://www.w3.org/2005/08/addressing", prefix = "wsa")
    })
    public Header aHeader;

    @Element(name = "soap:Body")
    public GetPasswordBody body;

    public MFOrderGetPasswordRequest() {
        aHeader = new Header();
        body = new GetPasswordBody();
    }

    public static class GetPasswordBody {
        /**
         * The getPassword element name resolves under the bses prefix declared on the envelope.
         */
        @Element(name = "bses:getPassword")
        public GetPassword object;

        public GetPasswordBody() {
            object = new GetPassword();
        }
    }

    public static class GetPassword {
        @Element(name = "bses:UserId")
        public String aUserId;

        @Element(name = "bses:Password")
        public String bPassword;

        @Element(name = "bses:PassKey")
        private String passKey;

        /**
         * The pass key is private and has no setter, so every instance sends the same constant.
         */
        public GetPassword() {
            passKey = "abcd1234";
        }
    }
}
