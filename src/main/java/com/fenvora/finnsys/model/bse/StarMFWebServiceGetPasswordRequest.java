/*
 * Builds the SOAP 1.2 envelope for a token request. The Simple XML framework serializes the public
 * header and body fields into soap:Envelope, nesting GetPasswordBody, GetPassword and Param so the
 * credentials land three levels below soap:Body, under the prefixes declared on the root.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope")
@NamespaceList({
    @Namespace(prefix = "soap", reference = "http://www.w3.org/2003/05/soap-envelope"),
    @Namespace(prefix = "bses", reference = "http://www.bsestarmf.in/2016/01/"),
    @Namespace(prefix = "star", reference = "http://schemas.datacontract.org/2004/07/StarMFWebService")
})
public class StarMFWebServiceGetPasswordRequest {
    // wsa is declared on this field, so only the header element and its children can use that
    // prefix.
    @Element(name = "soap:Header")
    @NamespaceList({@Namespace(prefix = "wsa", reference = "http://www.w3.org/2005/08/addressing")})
    public Header aHeader = new Header();

    @Element(name = "soap:Body")
    public GetPasswordBody body = new GetPasswordBody();

    public static class GetPasswordBody {
        @Element(name = "bses:GetAccessToken")
        public GetPassword object = new GetPassword();
    }

    public static class GetPassword {
        @Element(name = "bses:Param")
        public Param param = new Param();
    }

    public static class Param {
        @Element(name = "star:MemberId")
        public String aMemberId;

        @Element(name = "star:UserId")
        public String eUserId;

        @Element(name = "star:Password")
        public String cPassword;

        /**
         * Private fields with initializers are still serialized by Simple, and having no setters
         * they go out with these initial values; callers fill only the three public strings.
         */
        @Element(name = "star:RequestType")
        private String requestType = "MANDATE";

        @Element(name = "star:PassKey")
        private String passKey = "abcd1234";
    }
}
