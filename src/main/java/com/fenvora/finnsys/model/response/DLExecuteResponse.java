package com.fenvora.finnsys.model.response;

public class DLExecuteResponse extends ExecuteResponse<ExecuteResponse.Address> {
}
