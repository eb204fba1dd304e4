/*
 * Serializes a switch request in the same NMFIIService shape as the purchase and redemption
 * requests: one service_request with investor and broker details, then an inline childtrans for
 * each entry. Each ChildTransaction names a source and a target product under one folio and amc,
 * with the amount or units to move. Unlike the redemption request, no bank details appear. The
 * request, the list and every public field must be non-null for serialization to succeed.
 */
package com.fenvora.finnsys.model.nse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
public class SwitchTransactionRequest {
    @Element(name = "service_request")
    private ServiceRequest request;

    /**
     * inline writes no wrapper, so each entry is a childtrans element placed directly under the
     * root.
     */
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

    public static class ServiceRequest {
        @Element(name = "iin")
        public String iin;

        @Element(name = "broker_code")
        public String brokerCode;

        @Element(name = "euin")
        public String euin;

        @Element(name = "trans_count")
        public String transactionCount;

        @Element(name = "poa")
        private String poa = "N";

        @Element(name = "trxn_acceptance")
        private String transactionAcceptance = "ALL";

        @Element(name = "dp_id")
        private String dpId = "";

        @Element(name = "password")
        public String password;

        @Element(name = "appln_id")
        public String applicationId;

        @Element(name = "remarks")
        private String remarks = "";

        @Element(name = "iin_conf_flag")
        private String iinConfFlag = "Y";

        @Element(name = "trxn_initiator")
        private String transactionInitiator = "";

        /**
         * euin_opted Y and the empty sub-broker codes are fixed, as in the purchase request.
         */
        @Element(name = "euin_opted")
        private String euinOpted = "Y";

        @Element(name = "sub_broker_arn_code")
        private String subBrokerArn = "";

        @Element(name = "sub_broker_code")
        private String subBrokerCode = "";
    }

    @Root(name = "childtrans")
    public static class ChildTransaction {
        @Element(name = "folio")
        public String folio;

        @Element(name = "amc")
        public String amc;

        /**
         * source_product_code and target_product_code replace the single product_code used by the
         * other child types.
         */
        @Element(name = "source_product_code")
        public String sourceProductCode;

        @Element(name = "target_product_code")
        public String targetProductCode;

        @Element(name = "amt_unit")
        public String amountUnit;

        @Element(name = "amt_unit_type")
        public String amountUnitType;

        /**
         * target_reinvest is caller-set, but source_reinvest is private and always N.
         */
        @Element(name = "target_reinvest")
        public String targetReinvest;

        @Element(name = "source_reinvest")
        private String sourceReinvest = "N";

        @Element(name = "all_units")
        public String allUnits;
    }
}
