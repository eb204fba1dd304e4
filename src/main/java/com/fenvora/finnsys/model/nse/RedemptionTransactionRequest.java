/*
 * Serializes a redemption request: an NMFIIService root with one service_request carrying
 * investor, bank and broker details, then an inline childtrans for each ChildTransaction giving
 * folio, scheme and the amount or units. Callers must set the request, the list and every public
 * field, since Simple treats each element as required; private fields go out with their fixed
 * initial values.
 */
package com.fenvora.finnsys.model.nse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
public class RedemptionTransactionRequest {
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

    public static class ServiceRequest {
        @Element(name = "iin")
        public String iin;

        /**
         * bankCode is written under bank_name here, while the purchase request writes its bankCode
         * under bank.
         */
        @Element(name = "bank_name")
        public String bankCode;

        @Element(name = "ifsc_code")
        public String ifscCode;

        @Element(name = "acc_no")
        public String accountNumber;

        @Element(name = "broker_code")
        public String brokerCode;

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
    }

    @Root(name = "childtrans")
    public static class ChildTransaction {
        @Element(name = "folio")
        public String folio;

        @Element(name = "amc")
        public String amc;

        @Element(name = "product_code")
        public String productCode;

        /**
         * amt_unit, amt_unit_type and all_units are plain strings with no defaults, so each child
         * must set all three; none of them is checked here.
         */
        @Element(name = "amt_unit")
        public String amountUnit;

        @Element(name = "amt_unit_type")
        public String amountUnitType;

        @Element(name = "all_units")
        public String allUnits;
    }
}
