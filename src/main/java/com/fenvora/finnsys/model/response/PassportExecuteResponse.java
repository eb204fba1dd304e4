package com.fenvora.finnsys.model.response;

public class PassportExecuteResponse extends ExecuteResponse<ExecuteResponse.Address> {
}
