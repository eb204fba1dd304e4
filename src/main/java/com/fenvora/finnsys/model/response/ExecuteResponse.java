package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of onboardings/execute: what the service read from the documents, under "object".
 */
public class ExecuteResponse<T> {

    @Expose
    @SerializedName("object")
    private T object;

    public T getObject() {
        return object;
    }

    /** The address a proof of address carries; uid is the masked Aadhaar number (Aadhaar only). */
    public static class Address {

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("city")
        private String city;

        @Expose
        @SerializedName("state")
        private String state;

        @Expose
        @SerializedName("pincode")
        private String pincode;

        @Expose
        @SerializedName("uid")
        private String uid;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getPincode() {
            return pincode;
        }

        public String getUid() {
            return uid;
        }
    }
}
