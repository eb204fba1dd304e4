package com.fenvora.finnsys.model.nse;

public class NseRequest {
}
