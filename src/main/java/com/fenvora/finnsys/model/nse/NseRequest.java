package com.fenvora.finnsys.model.nse;

import org.simpleframework.xml.Element;

/**
 * The NMF-II header written first inside service_request by the requests that extend it.
 */
public class NseRequest {
    @Element(name = "appln_id")
    protected String applnId = "";

    @Element(name = "password")
    protected String password = "";

    @Element(name = "broker_code")
    protected String brokerCode = "";

    public String getApplnId() {
        return applnId;
    }

    public void setApplnId(String applnId) {
        this.applnId = applnId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBrokerCode() {
        return brokerCode;
    }

    public void setBrokerCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }
}
