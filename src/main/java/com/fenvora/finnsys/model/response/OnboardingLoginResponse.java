/*
 * Holds the parsed reply to an onboarding login as Gson-mapped JSON. It has id and userId at the
 * top level and a "grants" object whose many keys become String fields in the inner Grants class.
 * Every grant value is kept as a String, including those named like switches, so callers compare
 * text instead of testing booleans. Keys missing from the JSON leave their fields null. Callers
 * reach each grant through getGrants(), which returns null when the key is absent.
 */
package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnboardingLoginResponse {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("userId")
    private String userId;

    @SerializedName("grants")
    private Grants grants;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Grants getGrants() {
        return grants;
    }

    public void setGrants(Grants grants) {
        this.grants = grants;
    }

    /**
     * Non-static inner class, so instances need an enclosing OnboardingLoginResponse. Outside
     * Gson, create one with response.new Grants().
     */
    public class Grants {

        @Expose
        @SerializedName("aadhaarField")
        private String aadhaarField;

        @Expose
        @SerializedName("signzySignatureConsent")
        private String signzySignatureConsent;

        /**
         * The *SectionEnabled values are Strings. Gson stores a JSON true as "true" and a JSON 1
         * as "1", so a check like "true".equals(getDataDocsSectionEnabled()) is false for both "1"
         * and null, and does not throw.
         */
        @Expose
        @SerializedName("dataDocsSectionEnabled")
        private String dataDocsSectionEnabled;

        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("dueDiligenceSectionEnabled")
        private String dueDiligenceSectionEnabled;

        @Expose
        @SerializedName("forensicsSectionEnabled")
        private String forensicsSectionEnabled;

        @Expose
        @SerializedName("formsSectionEnabled")
        private String formsSectionEnabled;

        @Expose
        @SerializedName("contractSectionEnabled")
        private String contractSectionEnabled;

        @Expose
        @SerializedName("institutionName")
        private String institutionName;

        @Expose
        @SerializedName("crosscheckSectionEnabled")
        private String crosscheckSectionEnabled;

        @Expose
        @SerializedName("notesSectionEnabled")
        private String notesSectionEnabled;

        /**
         * A separate key from aadhaarField above. Each field is filled only from its own key, so
         * one can be set while the other is null.
         */
        @Expose
        @SerializedName("aadhaarFieldVisible")
        private String aadhaarFieldVisible;

        @Expose
        @SerializedName("autopush")
        private String autopush;

        @Expose
        @SerializedName("captchaEnable")
        private String captchaEnable;

        @Expose
        @SerializedName("poi")
        private String poi;

        @Expose
        @SerializedName("poa")
        private String poa;

        @Expose
        @SerializedName("bankaccount")
        private String bankaccount;

        @Expose
        @SerializedName("documents")
        private String documents;

        @Expose
        @SerializedName("fatca")
        private String fatca;

        @Expose
        @SerializedName("video")
        private String video;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("contract")
        private String contract;

        @Expose
        @SerializedName("bankaccountverify")
        private String bankaccountverify;

        @Expose
        @SerializedName("esign")
        private String esign;

        @Expose
        @SerializedName("skip")
        private String skip;

        @Expose
        @SerializedName("aadhaaresign")
        private String aadhaaresign;

        /**
         * Gson matches JSON keys by name, not position. The order of the fields here need not
         * follow the order of the keys in the response.
         */
        @Expose
        @SerializedName("institutionCode")
        private String institutionCode;

        /**
         * Getters return the stored string unchanged, with no default, trimming or conversion. A
         * grant absent from the JSON comes back as null.
         */
        public String getPoi() {
            return poi;
        }

        public void setPoi(String poi) {
            this.poi = poi;
        }

        public String getPoa() {
            return poa;
        }

        public void setPoa(String poa) {
            this.poa = poa;
        }

        public String getBankaccount() {
            return bankaccount;
        }

        public void setBankaccount(String bankaccount) {
            this.bankaccount = bankaccount;
        }

        public String getDocuments() {
            return documents;
        }

        public void setDocuments(String documents) {
            this.documents = documents;
        }

        public String getFatca() {
            return fatca;
        }

        public void setFatca(String fatca) {
            this.fatca = fatca;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getContract() {
            return contract;
        }

        public void setContract(String contract) {
            this.contract = contract;
        }

        public String getBankaccountverify() {
            return bankaccountverify;
        }

        public void setBankaccountverify(String bankaccountverify) {
            this.bankaccountverify = bankaccountverify;
        }

        public String getAadhaaresign() {
            return aadhaaresign;
        }

        public void setAadhaaresign(String aadhaaresign) {
            this.aadhaaresign = aadhaaresign;
        }

        public String getEsign() {
            return esign;
        }

        /**
         * Setters assign without validation. A value set here is what Gson writes back on
         * serialization, and with Gson's defaults a null value drops that key from the output.
         */
        public void setEsign(String esign) {
            this.esign = esign;
        }

        public String getSkip() {
            return skip;
        }

        public void setSkip(String skip) {
            this.skip = skip;
        }

        public String getAadhaarField() {
            return aadhaarField;
        }

        public void setAadhaarField(String aadhaarField) {
            this.aadhaarField = aadhaarField;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getSignzySignatureConsent() {
            return signzySignatureConsent;
        }

        public void setSignzySignatureConsent(String signzySignatureConsent) {
            this.signzySignatureConsent = signzySignatureConsent;
        }

        public String getDataDocsSectionEnabled() {
            return dataDocsSectionEnabled;
        }

        public void setDataDocsSectionEnabled(String dataDocsSectionEnabled) {
            this.dataDocsSectionEnabled = dataDocsSectionEnabled;
        }

        public String getDueDiligenceSectionEnabled() {
            return dueDiligenceSectionEnabled;
        }

        public void setDueDiligenceSectionEnabled(String dueDiligenceSectionEnabled) {
            this.dueDiligenceSectionEnabled = dueDiligenceSectionEnabled;
        }

        public String getForensicsSectionEnabled() {
            return forensicsSectionEnabled;
        }

        public void setForensicsSectionEnabled(String forensicsSectionEnabled) {
            this.forensicsSectionEnabled = forensicsSectionEnabled;
        }

        public String getFormsSectionEnabled() {
            return formsSectionEnabled;
        }

        public void setFormsSectionEnabled(String formsSectionEnabled) {
            this.formsSectionEnabled = formsSectionEnabled;
        }

        public String getContractSectionEnabled() {
            return contractSectionEnabled;
        }

        public void setContractSectionEnabled(String contractSectionEnabled) {
            this.contractSectionEnabled = contractSectionEnabled;
        }

        public String getInstitutionCode() {
            return institutionCode;
        }

        public void setInstitutionCode(String institutionCode) {
            this.institutionCode = institutionCode;
        }

        public String getInstitutionName() {
            return institutionName;
        }

        public void setInstitutionName(String institutionName) {
            this.institutionName = institutionName;
        }

        public String getCrosscheckSectionEnabled() {
            return crosscheckSectionEnabled;
        }

        public void setCrosscheckSectionEnabled(String crosscheckSectionEnabled) {
            this.crosscheckSectionEnabled = crosscheckSectionEnabled;
        }

        public String getNotesSectionEnabled() {
            return notesSectionEnabled;
        }

        public void setNotesSectionEnabled(String notesSectionEnabled) {
            this.notesSectionEnabled = notesSectionEnabled;
        }

        public String getAadhaarFieldVisible() {
            return aadhaarFieldVisible;
        }

        public void setAadhaarFieldVisible(String aadhaarFieldVisible) {
            this.aadhaarFieldVisible = aadhaarFieldVisible;
        }

        public String getCaptchaEnable() {
            return captchaEnable;
        }

        public void setCaptchaEnable(String captchaEnable) {
            this.captchaEnable = captchaEnable;
        }

        /**
         * Like every other grant, the value is returned as raw text. Callers decide what counts as
         * enabled, for example whether "true", "1" or "yes" should be accepted.
         */
        public String getAutopush() {
            return autopush;
        }

        public void setAutopush(String autopush) {
            this.autopush = autopush;
        }
    }

}
