package com.fenvora.finnsys.model.nse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The service_request annotation on the class is ignored; NMFIIService is the root element.
 */
@Root(name = "NMFIIService")
@Element(name = "service_request")
public class IinDetailsRequest extends NseRequest {
    /**
     * Written as an iin element, while the mandate request writes the same value as cust_id.
     */
    @Element(name = "iin")
    protected String iin;

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }
}
