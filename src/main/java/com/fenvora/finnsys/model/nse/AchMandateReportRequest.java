/*
 * Adds ach_fromdate and ach_todate elements to the inherited cust_id request; with no setters,
 * both dates are sent empty as declared.
 */
package com.fenvora.finnsys.model.nse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
@Element(name = "service_request")
public class AchMandateReportRequest extends AdditionalBankMandateRequest {
    @Element(name = "ach_fromdate")
    private String achFromDate = "";

    @Element(name = "ach_todate")
    private String achToDate = "";
}
