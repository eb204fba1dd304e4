/*
 * Models a SOAP 1.2 envelope carrying a flag, a user id, an encrypted password and a single param
 * string, serialized with Simple XML. The constructor builds the header and a body holding an
 * empty MFUploadService. That class has no constructor, so all four of its fields stay null until
 * the caller sets them.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope")
@NamespaceList({
        @Namespace(reference = "http://www.w3.org/2003/05/soap-envelope", prefix = "soap"),
        @Namespace(reference = "http://www.bsestarmf.in/2016/01/", prefix = "bses")
})
public class MFUploadServiceRequest {

    @Element(name = "soap:Header")
    @NamespaceList({
            @Namespace(reference = "http://www.w3.org/2005/08/addressing", prefix = "wsa")
    })
    public Header aHeader;

    @Element(name = "soap:Body")
    public MFUploadServiceBody body;

    public MFUploadServiceRequest() {
        aHeader = new Header();
        body = new MFUploadServiceBody();
    }

    public static class MFUploadServiceBody {
        @Element(name = "bses:MFAPI")
        public MFUploadService object;

        public MFUploadServiceBody() {
            object = new MFUploadService();
        }
    }

    // The whole payload travels in one param string, so any structure inside it is encoded by the
    // caller.
    public static class MFUploadService {
        @Element(name = "bses:Flag")
        public String aFlag;

        @Element(name = "bses:UserId")
        public String bUserId;

        @Element(name = "bses:EncryptedPassword")
        public String cPassword;

        @Element(name = "bses:param")
        public String param;
    }
}
