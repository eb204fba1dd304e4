/*
 * Models a SOAP 1.2 envelope for a lump-sum order entry call, turned into XML through Simple XML
 * annotations. The constructors build the whole tree at once, from envelope to header, body and
 * order. A caller therefore only fills aHeader's fields and the public fields of body.object
 * before serializing. Private fields carry values fixed by the LumpSumOrder constructor and have
 * no setters, so every request sends them unchanged.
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
public class LumpSumOrderRequest {

    // Declares the wsa prefix that Header's element names use.
    @Element(name = "soap:Header")
    @NamespaceList({
            @Namespace(reference = "http://www.w3.org/2005/08/addressing", prefix = "wsa")
    })
    public Header aHeader;

    @Element(name = "soap:Body")
    public LumpSumOrderBody body;

    public LumpSumOrderRequest() {
        aHeader = new Header();
        body = new LumpSumOrderBody();
    }

    // Wraps the order in the body element; its constructor makes body.object non-null right after
    // construction.
    public static class LumpSumOrderBody {
        @Element(name = "bses:orderEntryParam")
        public LumpSumOrder object;

        public LumpSumOrderBody() {
            object = new LumpSumOrder();
        }
    }

    // Letter prefixes on the field names fix the order of the serialized elements
    public static class LumpSumOrder {
        @Element(name = "bses:TransNo")
        public String bTransNo;

        /**
         * Private, set to an empty string and without a setter, so every request sends an empty
         * OrderId.
         */
        @Element(name = "bses:OrderId")
        private String cOrderId = "";

        @Element(name = "bses:UserID")
        public String dUserId;

        @Element(name = "bses:MemberId")
        public String eMemberId;

        @Element(name = "bses:ClientCode")
        public String fClientCode;

        @Element(name = "bses:SchemeCd")
        public String gSchemeCode;

        @Element(name = "bses:BuySell")
        public String hBuySell;

        @Element(name = "bses:BuySellType")
        public String iBuySellType;

        @Element(name = "bses:DPTxn")
        private String jDPTxn;

        @Element(name = "bses:OrderVal")
        public String kOrderVal;

        @Element(name = "bses:Qty")
        public String lQty;

        @Element(name = "bses:AllRedeem")
        public String mAllRedeem;

        @Element(name = "bses:FolioNo")
        public String nFolioNo;

        @Element(name = "bses:Remarks")
        private String oRemarks;

        @Element(name = "bses:EUIN")
        public String sEUIN;

        @Element(name = "bses:EUINVal")
        private String tEUINVal;

        @Element(name = "bses:MinRedeem")
        private String uMinRedeem;

        @Element(name = "bses:DPC")
        private String vDPC;

        @Element(name = "bses:IPAdd")
        private String wIPAdd;

        @Element(name = "bses:Password")
        public String xPassword;

        @Element(name = "bses:PassKey")
        private String yPassKey;

        @Element(name = "bses:KYCStatus")
        private String pKYCStatus;

        @Element(name = "bses:RefNo")
        private String qRefNo;

        @Element(name = "bses:TransCode")
        private String aTransCode;

        @Element(name = "bses:SubBrCode")
        private String rSubBrCode;

        /**
         * Public fields given defaults here can be overwritten: mAllRedeem "N", iBuySellType
         * "FRESH", and kOrderVal and lQty empty. Transaction number, user, member, client, scheme,
         * buy/sell, folio, EUIN and password stay null until set. Private values such as
         * transaction code "NEW", KYC "Y" and DPTxn "P" stay fixed.
         */
        public LumpSumOrder() {
            vDPC = "N";
            uMinRedeem = "N";
            wIPAdd = "";
            yPassKey = "abcd1234";
            mAllRedeem = "N";
            oRemarks = "";
            kOrderVal = "";
            lQty = "";
            rSubBrCode = "";
            tEUINVal = "Y";
            qRefNo = "";
            pKYCStatus = "Y";
            jDPTxn = "P";
            aTransCode = "NEW";
            iBuySellType = "FRESH";
        }
    }
}
