/*
 * Serializes a customer creation request whose NMFIIService root wraps one service_request element
 * built from ServiceRequest. That class inherits NseRequest's fields and adds investor, bank,
 * address, nominee, joint-holder and guardian details. Callers set the public fields and pass the
 * object through setRequest; private fields keep their initial values and have no setters. Every
 * field is a required Simple element, so a null request, or any public field left null such as pan
 * or email, makes serialization fail, while empty-string defaults still produce empty elements.
 */
package com.fenvora.finnsys.model.nse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
public class CreateCustomerRequest {
    /**
     * Held as a separate object rather than inherited, so CreateCustomerRequest itself carries no
     * NseRequest fields; all of them appear inside service_request.
     */
    @Element(name = "service_request")
    private ServiceRequest request;

    public ServiceRequest getRequest() {
        return request;
    }

    public void setRequest(ServiceRequest request) {
        this.request = request;
    }

    /**
     * Public fields without initializers (pan, inv_name, the address, contact, tax, holding, bank
     * and account fields) are the ones a caller must fill; the rest default to empty strings or
     * fixed codes.
     */
    public static class ServiceRequest extends NseRequest {
        @Element(name = "title")
        private String title = "";

        /**
         * title, mfu_can and dp_id are private and empty, so they are always written as empty
         * elements.
         */
        @Element(name = "mfu_can")
        private String mfuCan = "";

        @Element(name = "dp_id")
        private String dpId = "";

        @Element(name = "pan")
        public String pan;

        /**
         * dob is public but starts empty, so setting it is optional and the element is still
         * written.
         */
        @Element(name = "dob")
        public String dob = "";

        @Element(name = "inv_name")
        public String investorName;

        @Element(name = "father_name")
        private String fatherName = "";

        @Element(name = "mother_name")
        private String motherName = "";

        @Element(name = "addr1")
        public String addr1;

        /**
         * addr2 has no default, unlike addr3, so it must be set even for a one-line address; an
         * empty string is enough to keep serialization from failing.
         */
        @Element(name = "addr2")
        public String addr2;

        @Element(name = "addr3")
        private String addr3 = "";

        @Element(name = "city")
        public String city;

        @Element(name = "pincode")
        public String pincode;

        @Element(name = "state")
        public String state;

        @Element(name = "res_phone")
        private String resPhone = "";

        @Element(name = "off_phone")
        private String offPhone = "";

        /**
         * Only mobile_no and email are caller-set contact fields; the phone and fax fields are
         * private and empty.
         */
        @Element(name = "mobile_no")
        public String mobileNo;

        @Element(name = "res_fax")
        private String resFax = "";

        @Element(name = "off_fax")
        private String offFax = "";

        @Element(name = "email")
        public String email;

        @Element(name = "occupation")
        public String occupation;

        @Element(name = "tax_status")
        public String taxStatus;

        @Element(name = "hold_nature")
        public String holdingNature;

        @Element(name = "bank_name")
        public String bankName;

        @Element(name = "branch_name")
        public String branchName;

        @Element(name = "branch_addr1")
        public String branchAddr1;

        /**
         * Only the first branch address line is caller-supplied; the remaining branch fields are
         * private and sent empty.
         */
        @Element(name = "branch_addr2")
        private String branchAddr2 = "";

        @Element(name = "branch_addr3")
        private String branchAddr3 = "";

        @Element(name = "branch_city")
        private String branchCity = "";

        @Element(name = "branch_pincode")
        private String branchPincode = "";

        @Element(name = "branch_country")
        private String branchCountry = "";

        @Element(name = "acc_type")
        public String accountType;

        @Element(name = "acc_no")
        public String accNo;

        @Element(name = "ifsc_code")
        public String ifscCode;

        /**
         * NRI address fields default to empty, so callers that leave them untouched still
         * serialize; nri_addr3 is private and always empty.
         */
        @Element(name = "nri_addr1")
        public String nriAddr1 = "";

        @Element(name = "nri_addr2")
        public String nriAddr2 = "";

        @Element(name = "nri_addr3")
        private String nriAddr3 = "";

        @Element(name = "nri_city")
        public String nriCity = "";

        @Element(name = "nri_state")
        public String nriState = "";

        @Element(name = "nri_pincode")
        public String nriPincode = "";

        @Element(name = "nri_country")
        public String nriCountry = "";

        /**
         * Nothing here checks no_of_nominee against the nominee blocks: only nominee1's type,
         * name, relation and percent are public, so nominee2 and nominee3 are sent empty whatever
         * this count says.
         */
        @Element(name = "no_of_nominee")
        public String noOfNominee = "";

        @Element(name = "nominee1_type")
        public String nominee1Type = "";

        @Element(name = "nominee1_name")
        public String nominee1Name = "";

        /**
         * nominee1's date of birth, address and guardian fields are private, so they go out empty
         * even when a nominee name is set.
         */
        @Element(name = "nominee1_dob")
        private String nominee1Dob = "";

        @Element(name = "nominee1_relation")
        public String nominee1Relation = "";

        @Element(name = "nominee1_percent")
        public String nominee1Percent = "";

        @Element(name = "nominee1_addr1")
        private String nominee1Addr1 = "";

        @Element(name = "nominee1_addr2")
        private String nominee1Addr2 = "";

        @Element(name = "nominee1_addr3")
        private String nominee1Addr3 = "";

        @Element(name = "nominee1_city")
        private String nominee1City = "";

        @Element(name = "nominee1_state")
        private String nominee1State = "";

        @Element(name = "nominee1_pincode")
        private String nominee1Pincode = "";

        @Element(name = "nominee1_guard_name")
        private String nominee1GuardName = "";

        @Element(name = "nominee1_guard_pan")
        private String nominee1GuardPan = "";

        /**
         * The nominee2 and nominee3 fields are private with empty defaults and no setters, so they
         * serialize as empty elements.
         */
        @Element(name = "nominee2_type")
        private String nominee2Type = "";

        @Element(name = "nominee2_name")
        private String nominee2Name = "";

        @Element(name = "nominee2_dob")
        private String nominee2Dob = "";

        @Element(name = "nominee2_relation")
        private String nominee2Relation = "";

        @Element(name = "nominee2_percent")
        private String nominee2Percent = "";

        @Element(name = "nominee2_guard_name")
        private String nominee2GuardName = "";

        @Element(name = "nominee2_guard_pan")
        private String nominee2GuardPan = "";

        @Element(name = "nominee3_type")
        private String nominee3Type = "";

        @Element(name = "nominee3_name")
        private String nominee3Name = "";

        @Element(name = "nominee3_dob")
        private String nominee3Dob = "";

        @Element(name = "nominee3_relation")
        private String nominee3Relation = "";

        @Element(name = "nominee3_percent")
        private String nominee3Percent = "";

        @Element(name = "nominee3_guard_name")
        private String nominee3GuardName = "";

        @Element(name = "nominee3_guard_pan")
        private String nominee3GuardPan = "";

        /**
         * Guardian and joint-holder fields are public but empty by default, so single-holder
         * requests need not touch them and still emit every tag.
         */
        @Element(name = "guard_name")
        public String guardianName = "";

        @Element(name = "guard_pan")
        public String guardianPan = "";

        @Element(name = "jh1_name")
        public String jh1Name = "";

        @Element(name = "jh1_pan")
        public String jh1Pan = "";

        @Element(name = "jh1_valid_pan")
        public String jh1ValidPan = "";

        @Element(name = "jh1_email")
        public String jh1Email = "";

        @Element(name = "jh1_mobile_no")
        public String jh1MobileNo = "";

        @Element(name = "jh1_exemption")
        public String jh1Exemption = "";

        @Element(name = "jh1_kyc")
        public String jh1Kyc = "";

        @Element(name = "jh2_name")
        public String jh2Name = "";

        @Element(name = "jh2_pan")
        public String jh2Pan = "";

        @Element(name = "jh2_valid_pan")
        public String jh2ValidPan = "";

        @Element(name = "jh2_email")
        public String jh2Email = "";

        @Element(name = "jh2_mobile_no")
        public String jh2MobileNo = "";

        @Element(name = "jh2_exemption")
        public String jh2Exemption = "";

        @Element(name = "jh2_kyc")
        public String jh2Kyc = "";

        @Element(name = "guard_valid_pan")
        public String guardianValidPan = "";

        @Element(name = "guard_exemption")
        public String guardianExemption = "";

        @Element(name = "guard_kyc")
        public String guardianKyc = "";

        /**
         * From here the fields are private constants, for example process_mode D, valid_pan Y and
         * country IND; changing what is sent means editing these initializers.
         */
        @Element(name = "process_mode")
        private String processMode = "D";

        @Element(name = "iin_conf_flag")
        private String iinConfirmationFlag = "N";

        @Element(name = "valid_pan")
        private String validPan = "Y";

        @Element(name = "exemption")
        private String exemption = "N";

        @Element(name = "exempt_category")
        private String exemptCategory = "";

        @Element(name = "exempt_ref_no")
        private String exemptReferenceNo = "";

        @Element(name = "kyc")
        private String kyc = "Y";

        @Element(name = "trxn_acceptance")
        private String trxnAcceptance = "ALL";

        @Element(name = "country")
        private String country = "IND";

        /**
         * The joint-holder and guardian exemption, reference and date-of-birth fields are private
         * and empty, unlike their public name, pan and kyc fields above.
         */
        @Element(name = "jh1_exempt_category")
        private String jh1ExemptCategory = "";

        @Element(name = "jh1_exempt_ref_no")
        private String jh1ExemptRefNo = "";

        @Element(name = "jh1_dob")
        private String jh1Dob = "";

        @Element(name = "jh2_exempt_category")
        private String jh2ExemptCategory = "";

        @Element(name = "jh2_exempt_ref_no")
        private String jh2ExemptRefNo = "";

        @Element(name = "jh2_dob")
        private String jh2Dob = "";

        @Element(name = "guard_exempt_category")
        private String guardianExemptCategory = "";

        @Element(name = "guard_pan_ref_no")
        private String guardianPanRefNo = "";

        @Element(name = "guard_dob")
        private String guardianDob = "";
    }
}
