/*
 * Models a typed submission whose userData groups three optional entries, address, video and
 * bankaccount. Each entry pairs a page name with geolocation data of type IpApiJsonResponse. Gson
 * nests the JSON objects into the static inner classes by their @SerializedName keys, and an entry
 * stays null when its key is absent. The same Data type serves all three entries, so a field added
 * to it appears under each of them.
 */
package com.fenvora.finnsys.model.request;

import com.fenvora.finnsys.model.response.IpApiJsonResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserForensicsFormData {


    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("userData")
    private UserData userData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Static, so it can be created and used on its own, without an enclosing form object.
     */
    public static class UserData {

        @Expose
        @SerializedName("address")
        private Data address;

        @Expose
        @SerializedName("video")
        private Data video;

        /**
         * The JSON key is all lower case, matching the field name, and Gson matches keys
         * case-sensitively, so a key spelled bankAccount would not bind.
         */
        @Expose
        @SerializedName("bankaccount")
        private Data bankaccount;

        public Data getAddress() {
            return address;
        }

        public void setAddress(Data address) {
            this.address = address;
        }

        public Data getBankaccount() {
            return bankaccount;
        }

        public void setBankaccount(Data bankaccount) {
            this.bankaccount = bankaccount;
        }

        public Data getVideo() {
            return video;
        }

        public void setVideo(Data video) {
            this.video = video;
        }

    }

    public static class Data {

        /**
         * Whatever IpApiJsonResponse declares is nested under this key, so its shape is defined by
         * that class.
         */
        @Expose
        @SerializedName("geoLocationData")
        private IpApiJsonResponse geoLocationData;

        @Expose
        @SerializedName("pageName")
        private String pageName;

        public IpApiJsonResponse getGeoLocationData() {
            return geoLocationData;
        }

        public void setGeoLocationData(IpApiJsonResponse geoLocationData) {
            this.geoLocationData = geoLocationData;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }
    }
}
