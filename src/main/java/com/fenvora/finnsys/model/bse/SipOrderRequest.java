/*
 * Models a SOAP 1.2 envelope for an xsip order entry call, serialized with Simple XML. The
 * constructor chain creates header, body and SipOrder, so callers set aHeader's fields and the
 * public fields of body.object before serializing. Private fields keep the values given in the
 * SipOrder constructor. Public ones are either null, a default the caller may overwrite, or the
 * numeric installment count.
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
public class SipOrderRequest {

    @Element(name = "soap:Header")
    @NamespaceList({
            @Namespace(reference = "http://www.w3.org/2005/08/addressing", prefix = "wsa")
    })
    public Header aHeader;

    @Element(name = "soap:Body")
    public SipOrderBody body;

    public SipOrderRequest() {
        aHeader = new Header();
        body = new SipOrderBody();
    }

    public static class SipOrderBody {
        @Element(name = "bses:xsipOrderEntryParam")
        public SipOrder object;

        public SipOrderBody() {
            object = new SipOrder();
        }
    }

    // Letter prefixes on the field names fix the order of the serialized elements
    public static class SipOrder {
        @Element(name = "bses:UniqueRefNo")
        public String bUniqueRefNo;

        @Element(name = "bses:SchemeCode")
        public String cSchemeCode;

        @Element(name = "bses:MemberCode")
        public String dMemberCode;

        @Element(name = "bses:ClientCode")
        public String eClientCode;

        @Element(name = "bses:UserId")
        public String fUserId;

        /**
         * Private, empty and without a setter, so every order sends an empty InternalRefNo.
         */
        @Element(name = "bses:InternalRefNo")
        private String gInternalRefNo;

        @Element(name = "bses:TransMode")
        private String hTransMode;

        @Element(name = "bses:DpTxnMode")
        private String iDpTxnMode;

        @Element(name = "bses:StartDate")
        public String jStartDate;

        @Element(name = "bses:FrequencyType")
        public String kFrequencyType;

        @Element(name = "bses:FrequencyAllowed")
        private String lFrequencyAllowed;

        @Element(name = "bses:InstallmentAmount")
        public String mInstallmentAmount;

        /**
         * A primitive long, so it stays 0 when never set, unlike the String fields, which stay
         * null.
         */
        @Element(name = "bses:NoOfInstallment")
        public long nNoOfInstallment;

        @Element(name = "bses:Remarks")
        private String oRemarks;

        @Element(name = "bses:FolioNo")
        public String pFolioNo;

        @Element(name = "bses:FirstOrderFlag")
        public String qFirstOrderFlag;

        @Element(name = "bses:Euin")
        public String uEuin;

        @Element(name = "bses:EuinVal")
        private String vEuinVal;

        @Element(name = "bses:DPC")
        private String wDPC;

        @Element(name = "bses:XsipRegID")
        private String xXsipRegID;

        @Element(name = "bses:IPAdd")
        private String yIPAdd;

        @Element(name = "bses:Password")
        public String zPassword;

        @Element(name = "bses:PassKey")
        private String zzPassKey;

        @Element(name = "bses:Param1")
        private String zzzParam1;

        @Element(name = "bses:Param2")
        public String zzzParam2;

        @Element(name = "bses:Param3")
        private String zzzParam3;

        /**
         * Public but preset to empty, so an order that never sets it still sends an empty
         * MandateID element.
         */
        @Element(name = "bses:MandateID")
        public String sMandateID;

        @Element(name = "bses:SubberCode")
        private String tSubberCode;

        @Element(name = "bses:Brokerage")
        private String rBrokerage;

        @Element(name = "bses:TransactionCode")
        private String aTransactionCode;

        /**
         * Defaults are TransactionCode "NEW", TransMode and DpTxnMode "P", FrequencyAllowed "1",
         * EuinVal "Y" and DPC "N"; the private ones can't change. zzzParam2 and sMandateID are
         * public and start empty. Left null for the caller are unique ref, scheme, member, client,
         * user, start date, frequency type, installment amount, folio, first-order flag, EUIN and
         * password.
         */
        public SipOrder() {
            lFrequencyAllowed = "1";
            wDPC = "N";
            xXsipRegID = "";
            yIPAdd = "";
            zzPassKey = "abcd1234";
            zzzParam2 = "";
            zzzParam1 = "";
            zzzParam3 = "";
            sMandateID = "";
            tSubberCode = "";
            vEuinVal = "Y";
            oRemarks = "";
            gInternalRefNo = "";
            hTransMode = "P";
            iDpTxnMode = "P";
            rBrokerage = "";
            aTransactionCode = "NEW";
        }
    }
}
