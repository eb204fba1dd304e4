package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KYCFormData {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("kycData")
    private KycData kycData = new KycData();

    public void setType(String type) {
        this.type = type;
    }

    public KycData getKycData() {
        return kycData;
    }

    public static class KycData {

        @Expose
        @SerializedName("gender")
        private String gender;

        @Expose
        @SerializedName("maritalStatus")
        private String maritalStatus;

        @Expose
        @SerializedName("emailId")
        private String emailId;

        @Expose
        @SerializedName("annualIncome")
        private String annualIncome;

        @Expose
        @SerializedName("nomineeRelationShip")
        private String nomineeRelationShip;

        @Expose
        @SerializedName("fatherName")
        private String fatherName;

        @Expose
        @SerializedName("fatherTitle")
        private String fatherTitle;

        @Expose
        @SerializedName("maidenName")
        private String maidenName;

        @Expose
        @SerializedName("maidenTitle")
        private String maidenTitle;

        @Expose
        @SerializedName("motherName")
        private String motherName;

        @Expose
        @SerializedName("motherTitle")
        private String motherTitle;

        @Expose
        @SerializedName("panNumber")
        private String panNumber;

        @Expose
        @SerializedName("aadhaarNumber")
        private String aadhaarNumber;

        @Expose
        @SerializedName("citizenshipCountryCode")
        private String citizenshipCountryCode;

        @Expose
        @SerializedName("citizenshipCountry")
        private String citizenshipCountry;

        @Expose
        @SerializedName("residentialStatus")
        private String residentialStatus;

        @Expose
        @SerializedName("occupationCode")
        private String occupationCode;

        @Expose
        @SerializedName("occupationDescription")
        private String occupationDescription;

        @Expose
        @SerializedName("countryCode")
        private int countryCode;

        @Expose
        @SerializedName("mobileNumber")
        private String mobileNumber;

        @Expose
        @SerializedName("permanentAddressCode")
        private String permanentAddressCode;

        @Expose
        @SerializedName("permanentAddressType")
        private String permanentAddressType;

        @Expose
        @SerializedName("communicationAddressCode")
        private String communicationAddressCode;

        @Expose
        @SerializedName("communicationAddressType")
        private String communicationAddressType;

        @Expose
        @SerializedName("applicationStatusCode")
        private String applicationStatusCode;

        @Expose
        @SerializedName("applicationStatusDescription")
        private String applicationStatusDescription;

        @Expose
        @SerializedName("kycAccountCode")
        private String kycAccountCode;

        @Expose
        @SerializedName("kycAccountDescription")
        private String kycAccountDescription;

        @Expose
        @SerializedName("placeOfBirth")
        private String placeOfBirth;

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setMaritalStatus(String maritalStatus) {
            this.maritalStatus = maritalStatus;
        }

        public void setEmailId(String emailId) {
            this.emailId = emailId;
        }

        public void setAnnualIncome(String annualIncome) {
            this.annualIncome = annualIncome;
        }

        public void setNomineeRelationShip(String nomineeRelationShip) {
            this.nomineeRelationShip = nomineeRelationShip;
        }

        public void setFatherName(String fatherName) {
            this.fatherName = fatherName;
        }

        public void setFatherTitle(String fatherTitle) {
            this.fatherTitle = fatherTitle;
        }

        public void setMaidenName(String maidenName) {
            this.maidenName = maidenName;
        }

        public void setMaidenTitle(String maidenTitle) {
            this.maidenTitle = maidenTitle;
        }

        public void setMotherName(String motherName) {
            this.motherName = motherName;
        }

        public void setMotherTitle(String motherTitle) {
            this.motherTitle = motherTitle;
        }

        public void setPanNumber(String panNumber) {
            this.panNumber = panNumber;
        }

        public void setAadhaarNumber(String aadhaarNumber) {
            this.aadhaarNumber = aadhaarNumber;
        }

        public void setCitizenshipCountryCode(String citizenshipCountryCode) {
            this.citizenshipCountryCode = citizenshipCountryCode;
        }

        public void setCitizenshipCountry(String citizenshipCountry) {
            this.citizenshipCountry = citizenshipCountry;
        }

        public void setResidentialStatus(String residentialStatus) {
            this.residentialStatus = residentialStatus;
        }

        public void setOccupationCode(String occupationCode) {
            this.occupationCode = occupationCode;
        }

        public void setOccupationDescription(String occupationDescription) {
            this.occupationDescription = occupationDescription;
        }

        public void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setPermanentAddressCode(String permanentAddressCode) {
            this.permanentAddressCode = permanentAddressCode;
        }

        public void setPermanentAddressType(String permanentAddressType) {
            this.permanentAddressType = permanentAddressType;
        }

        public void setCommunicationAddressCode(String communicationAddressCode) {
            this.communicationAddressCode = communicationAddressCode;
        }

        public void setCommunicationAddressType(String communicationAddressType) {
            this.communicationAddressType = communicationAddressType;
        }

        public void setApplicationStatusCode(String applicationStatusCode) {
            this.applicationStatusCode = applicationStatusCode;
        }

        public void setApplicationStatusDescription(String applicationStatusDescription) {
            this.applicationStatusDescription = applicationStatusDescription;
        }

        public void setKycAccountCode(String kycAccountCode) {
            this.kycAccountCode = kycAccountCode;
        }

        public void setKycAccountDescription(String kycAccountDescription) {
            this.kycAccountDescription = kycAccountDescription;
        }

        public void setPlaceOfBirth(String placeOfBirth) {
            this.placeOfBirth = placeOfBirth;
        }
    }
}
