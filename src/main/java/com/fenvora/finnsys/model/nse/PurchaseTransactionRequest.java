/*
 * Serializes a purchase request as an NMFIIService root holding one service_request element
 * alongside a childtrans element for each entry in the transactions list. ServiceRequest carries
 * the investor, bank and payment details shared by all children, while each ChildTransaction names
 * the folio, scheme and amount, plus optional SIP schedule fields. Callers fill the public fields
 * and attach both parts through the setters before serializing. Because Simple treats each element
 * as required by default, a null request, a null list or any public field left null makes
 * serialization fail.
 */
package com.fenvora.finnsys.model.nse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
public class PurchaseTransactionRequest {
    @Element(name = "service_request")
    private ServiceRequest request;

    @ElementList(inline = true)
    private List<ChildTransaction> transactions;

    public ServiceRequest getRequest() {
        return request;
    }

    public void setRequest(ServiceRequest request) {
        this.request = request;
    }

    public List<ChildTransaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<ChildTransaction> transactions) {
        this.transactions = transactions;
    }

    /**
     * Unlike the customer creation request, this ServiceRequest does not extend NseRequest, so
     * only the fields declared here are written.
     */
    public static class ServiceRequest {
        @Element(name = "iin")
        public String iin;

        @Element(name = "bank")
        public String bankCode;

        @Element(name = "ac_no")
        public String accountNumber;

        @Element(name = "broker_code")
        public String brokerCode;

        @Element(name = "euin")
        public String euin;

        @Element(name = "sub_trxn_type")
        public String subTransactionType;

        @Element(name = "instrm_amount")
        public String instrumentAmount;

        @Element(name = "payment_mode")
        public String paymentMode;

        /**
         * billdesk_bank and instrm_bank start empty, so they are sent blank unless a caller sets
         * them.
         */
        @Element(name = "billdesk_bank")
        public String billDeskBankCode = "";

        @Element(name = "instrm_bank")
        public String instrumentBank = "";

        @Element(name = "appln_id")
        public String applicationId;

        /**
         * umrn and the sip_* bank fields are public with empty defaults, so setting them is
         * optional but the elements are always emitted.
         */
        @Element(name = "umrn")
        public String umrn = "";

        /**
         * Return_paymnt_flag and Client_callback_url keep their mixed-case tags; element names are
         * taken from the annotation exactly, whatever the Java field is called.
         */
        @Element(name = "Return_paymnt_flag")
        public String returnPaymentLink = "N";

        @Element(name = "Client_callback_url")
        public String clientUrl = "";

        @Element(name = "sip_bank")
        public String sipBank = "";

        @Element(name = "sip_branch")
        public String sipBranch = "";

        @Element(name = "sip_acc_no")
        public String sipAccountNumber = "";

        @Element(name = "sip_ac_type")
        public String sipAccountType = "";

        @Element(name = "sip_paymech")
        public String sipPaymech = "";

        /**
         * trans_count is set by the caller and is not derived from the transactions list, so the
         * two can disagree.
         */
        @Element(name = "trans_count")
        public String transactionCount;

        @Element(name = "poa")
        private String poa = "N";

        @Element(name = "trxn_acceptance")
        private String transactionAcceptance = "ALL";

        @Element(name = "demat_user")
        private String dematUser = "N";

        @Element(name = "dp_id")
        private String dpId = "";

        @Element(name = "password")
        public String password;

        @Element(name = "sub_broker_arn_code")
        private String subBrokerArn = "";

        @Element(name = "sub_broker_code")
        private String subBrokerCode = "";

        @Element(name = "euin_opted")
        private String euinOpted = "Y";

        @Element(name = "trxn_execution")
        private String transactionExecution = "";

        @Element(name = "remarks")
        private String remarks = "";

        @Element(name = "instrm_ac_no")
        private String instrumentAccountNumber = "";

        @Element(name = "instrm_no")
        private String instrumentNumber = "";

        @Element(name = "instrm_date")
        private String instrumentDate = "";

        @Element(name = "instrm_branch")
        private String instrumentBranch = "";

        @Element(name = "instrm_charges")
        private String instrumentCharges = "";

        @Element(name = "micr")
        private String micr = "";

        @Element(name = "rtgs_code")
        private String rtgsCode = "";

        @Element(name = "neft_ifsc")
        private String neftIfsc = "";

        @Element(name = "advisory_charge")
        private String advisoryCharge = "";

        @Element(name = "dd_charge")
        private String ddCharge = "";

        @Element(name = "cheque_deposit_mode")
        private String chequeDepositMode = "";

        @Element(name = "debit_amount_type")
        private String debitAmountType = "M";

        @Element(name = "nominee_flag")
        private String nomineeFlag = "N";

        @Element(name = "no_of_nominee")
        private String nomineeNumber = "0";

        @Element(name = "sip_micr_no")
        private String sipMicrNum = "";

        @Element(name = "sip_ifsc_code")
        private String sipIfscCode = "";

        /**
         * ach_amt and the ach dates are public with empty defaults, while until_cancelled and
         * iin_conf_flag after them are private and fixed at Y.
         */
        @Element(name = "ach_amt")
        public String achAmount = "";

        @Element(name = "ach_fromdate")
        public String achFromDate = "";

        @Element(name = "ach_enddate")
        public String achEndDate = "";

        @Element(name = "until_cancelled")
        private String untilCancelled = "Y";

        @Element(name = "iin_conf_flag")
        private String iinConfFlag = "Y";

        @Element(name = "trxn_initiator")
        private String transactionInitiator = "";

        /**
         * ifsc_code has no default, so like iin it must be set before serializing.
         */
        @Element(name = "ifsc_code")
        public String ifscCode;
    }

    /**
     * Each entry becomes one childtrans element; folio, amc, product_code, amount and reinvest
     * have no defaults and must be set, while the SIP fields may stay empty.
     */
    @Root(name = "childtrans")
    public static class ChildTransaction {
        @Element(name = "folio")
        public String folio;

        @Element(name = "amc")
        public String amc;

        @Element(name = "product_code")
        public String productCode;

        @Element(name = "amount")
        public String amount;

        @Element(name = "reinvest")
        public String reinvestFlag;

        /**
         * The SIP schedule fields default to empty, so an entry that sets none of them still
         * writes all six tags, blank.
         */
        @Element(name = "sip_from_date")
        public String sipFromDate = "";

        @Element(name = "sip_end_date")
        public String sipEndDate = "";

        @Element(name = "sip_freq")
        public String sipFrequency = "";

        @Element(name = "sip_amount")
        public String sipAmount = "";

        @Element(name = "sip_period_day")
        public String sipPeriodDay = "";

        @Element(name = "perpetual_flag")
        public String perpetualFlag = "";
    }
}
