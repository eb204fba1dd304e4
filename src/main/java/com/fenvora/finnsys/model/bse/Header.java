/*
 * Action and To header elements, written with the wsa prefix that each enclosing envelope
 * declares.
 */
package com.fenvora.finnsys.model.bse;

import org.simpleframework.xml.Element;

public class Header {
    @Element(name = "wsa:Action")
    public String action;

    @Element(name = "wsa:To")
    public String to;
}
