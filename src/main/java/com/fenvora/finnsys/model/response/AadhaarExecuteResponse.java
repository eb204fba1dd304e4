package com.fenvora.finnsys.model.response;

public class AadhaarExecuteResponse extends ExecuteResponse<ExecuteResponse.Address> {
}
