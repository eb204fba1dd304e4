package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KycFatcaData {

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

    public void setKycData(KycData kycData) {
        this.kycData = kycData;
    }

    public static class KycData {

        @Expose
        @SerializedName("pep")
        private String pep;

        @Expose
        @SerializedName("rpep")
        private String rpep;

        @Expose
        @SerializedName("residentForTaxInIndia")
        private String residentForTaxInIndia;

        @Expose
        @SerializedName("relatedPerson")
        private String relatedPerson;

        public void setPep(String pep) {
            this.pep = pep;
        }

        public void setRpep(String rpep) {
            this.rpep = rpep;
        }

        public void setResidentForTaxInIndia(String residentForTaxInIndia) {
            this.residentForTaxInIndia = residentForTaxInIndia;
        }

        public void setRelatedPerson(String relatedPerson) {
            this.relatedPerson = relatedPerson;
        }
    }
}
