package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExecutePOIResponse extends ExecuteResponse<ExecutePOIResponse.Result> {

    public static class Result {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("fatherName")
        private String fatherName;

        @Expose
        @SerializedName("panNumber")
        private String panNumber;

        @Expose
        @SerializedName("dob")
        private String dob;

        public String getName() {
            return name;
        }

        public String getFatherName() {
            return fatherName;
        }

        public String getPanNumber() {
            return panNumber;
        }

        public String getDob() {
            return dob;
        }
    }
}
