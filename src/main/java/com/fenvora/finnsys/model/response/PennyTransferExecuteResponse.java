package com.fenvora.finnsys.model.response;

public class PennyTransferExecuteResponse {
}
