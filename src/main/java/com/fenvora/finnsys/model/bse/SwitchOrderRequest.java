/*
 * Builds the SOAP 1.2 switch order envelope. Callers fill the public fields of the nested
 * SwitchOrder, and the Simple XML framework writes every annotated field, public or private, as a
 * bses-prefixed element under soap:Body. Fields without initializers stay null until set. Private
 * fields with initializers carry fixed values, while public ones carry defaults that a caller may
 * override.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope")
@NamespaceList({
    @Namespace(prefix = "soap", reference = "http://www.w3.org/2003/05/soap-envelope"),
    @Namespace(prefix = "bses", reference = "http://bsestarmf.in/")
})
public class SwitchOrderRequest {
    @Element(name = "soap:Header")
    @NamespaceList({@Namespace(prefix = "wsa", reference = "http://www.w3.org/2005/08/addressing")})
    public Header aHeader = new Header();

    @Element(name = "soap:Body")
    public SwitchOrderBody body = new SwitchOrderBody();

    public static class SwitchOrderBody {
        @Element(name = "bses:switchOrderEntryParam")
        public SwitchOrder object = new SwitchOrder();
    }

    public static class SwitchOrder {
        @Element(name = "bses:TransNo")
        public String bTransNo;

        @Element(name = "bses:UserId")
        public String dUserId;

        @Element(name = "bses:MemberId")
        public String eMemberId;

        @Element(name = "bses:ClientCode")
        public String fClientCode;

        @Element(name = "bses:FromSchemeCd")
        public String gFromSchemeCd;

        @Element(name = "bses:ToSchemeCd")
        public String gToSchemeCd;

        @Element(name = "bses:FolioNo")
        public String nFolioNo;

        @Element(name = "bses:EUIN")
        public String sEUIN;

        @Element(name = "bses:Password")
        public String xPassword;

        /**
         * OrderVal and SwitchUnits start empty rather than null, so both elements are still
         * written when the caller supplies only one of them; a required Simple element whose value
         * is null fails serialization.
         */
        @Element(name = "bses:OrderVal")
        public String kOrderVal = "";

        @Element(name = "bses:SwitchUnits")
        public String lSwitchUnits = "";

        /**
         * Public with a default of N, so it is sent as N unless a caller overrides it.
         */
        @Element(name = "bses:AllUnitsFlag")
        public String mAllUnitsFlag = "N";

        /**
         * The private fields from here on have no setters, so every switch order carries the same
         * values for them.
         */
        @Element(name = "bses:BuySell")
        private String buySell = "SO";

        @Element(name = "bses:IPAdd")
        private String ipAdd = "";

        @Element(name = "bses:MinRedeem")
        private String minRedeem = "N";

        @Element(name = "bses:EUINVal")
        private String euinVal = "Y";

        @Element(name = "bses:SubBrCode")
        private String subBrCode = "";

        @Element(name = "bses:KYCStatus")
        private String kycStatus = "Y";

        @Element(name = "bses:Remarks")
        private String remarks = "";

        @Element(name = "bses:DPTxn")
        private String dpTxn = "P";

        /**
         * Unlike the private fields around it, this default is public, so callers may replace
         * FRESH.
         */
        @Element(name = "bses:BuySellType")
        public String iBuySellType = "FRESH";

        @Element(name = "bses:OrderId")
        private String orderId = "";

        @Element(name = "bses:TransCode")
        private String transCode = "NEW";

        @Element(name = "bses:PassKey")
        private String passKey = "abcd1234";
    }
}
