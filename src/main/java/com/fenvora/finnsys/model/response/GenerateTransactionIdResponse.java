package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenerateTransactionIdResponse extends ExecuteResponse<GenerateTransactionIdResponse.Result> {

    public static class Result {

        @Expose
        @SerializedName("transactionId")
        private String transactionId;

        public String getTransactionId() {
            return transactionId;
        }
    }
}
