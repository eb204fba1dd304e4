/*
 * Models a SOAP 1.2 envelope that asks for mandate details, nesting body, MandateDetails and
 * Param, with Param's elements under a third prefix, star. The constructor chain builds the whole
 * tree. Callers set the header, plus client code, encrypted password, member code and to-date on
 * body.object.param.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope")
@NamespaceList({
        // The star prefix is declared here on the envelope so that Param's star: element names
        // resolve.
        @Namespace(reference = "http://www.w3.org/2003/05/soap-envelope", prefix = "soap"),
        @Namespace(reference = "http://www.bsestarmf.in/2016/01/", prefix = "bses"),
        @Namespace(reference = "http://schemas.datacontract.org/2004/07/StarMFWebService", prefix = "star")
})
public class StarMFMandateDetailsRequest {

    @Element(name = "soap:Header")
    @NamespaceList({
            @Namespace(reference = "http://www.w3.org/2005/08/addressing", prefix = "wsa")
    })
    public Header aHeader;

    @Element(name = "soap:Body")
    public MandateDetailsBody body;

    public StarMFMandateDetailsRequest() {
        aHeader = new Header();
        body = new MandateDetailsBody();
    }

    public static class MandateDetailsBody {
        @Element(name = "bses:MandateDetails")
        public MandateDetails object;

        public MandateDetailsBody() {
            object = new MandateDetails();
        }
    }

    public static class MandateDetails {
        @Element(name = "bses:Param")
        public Param param;

        public MandateDetails() {
            param = new Param();
        }
    }

    // Letter prefixes on the field names fix the order of the serialized elements
    public static class Param {
        @Element(name = "star:FromDate")
        private String cFromDate;

        @Element(name = "star:MandateId")
        private String dMandateId;

        /**
         * ToDate is a plain string; nothing here checks its format against the fixed FromDate.
         */
        @Element(name = "star:ToDate")
        public String fToDate;

        @Element(name = "star:MemberCode")
        public String eMemberCode;

        @Element(name = "star:EncryptedPassword")
        public String bPassword;

        @Element(name = "star:ClientCode")
        public String aClientCode;

        /**
         * FromDate is fixed to "01/01/2000" and MandateId to empty. Both are private, so every
         * request sends that FromDate and an empty MandateId.
         */
        public Param() {
            cFromDate = "01/01/2000";
            dMandateId = "";
        }
    }
}
