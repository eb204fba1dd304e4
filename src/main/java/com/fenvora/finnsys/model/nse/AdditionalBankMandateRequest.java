/*
 * Extends NseRequest with one cust_id element. Simple serializes inherited annotated fields, so
 * subclasses emit it too, and a null iin fails serialization.
 */
package com.fenvora.finnsys.model.nse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
@Element(name = "service_request")
public class AdditionalBankMandateRequest extends NseRequest {
    @Element(name = "cust_id")
    protected String iin;

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }
}
