package com.fenvora.finnsys.model.response;

public class CheckKycResponse {
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String kycStatus;

        public String getKycStatus() {
            return kycStatus;
        }
    }
}
