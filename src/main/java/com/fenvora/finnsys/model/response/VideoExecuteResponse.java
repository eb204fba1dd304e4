package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoExecuteResponse extends ExecuteResponse<VideoExecuteResponse.Result> {

    public static class Result {

        @Expose
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
