package com.fenvora.finnsys.model.nse;

import org.simpleframework.xml.Root;

@Root(name = "NMFIIService")
public class AchMandateRegistrationsRequest {
}
