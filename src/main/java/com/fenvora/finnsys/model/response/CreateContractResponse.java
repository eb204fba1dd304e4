/*
 * Holds the parsed reply to a contract-creation call as Gson-mapped JSON. The top-level "object"
 * key maps to the nested Object class, and its "result" key maps to Result. Gson fills the fields
 * by reflection, matching each @SerializedName key, so Java field names can change freely but the
 * key strings must match the JSON exactly. Keys missing from the JSON leave their fields null, and
 * extra keys are ignored. Callers walk getObject() and then getResult(), and either step can
 * return null.
 */
package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Only a wrapper with a single field under the JSON key "object". A body like {"object": {"id":
 * "c1"}} gives getObject().getId() equal to "c1".
 */
public class CreateContractResponse {

    /**
     * This type is the nested Object class, not java.lang.Object, because the nested declaration
     * shadows that name inside CreateContractResponse. Code outside must write
     * CreateContractResponse.Object.
     */
    @Expose
    @SerializedName("object")
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Non-static inner class, so every instance belongs to an enclosing CreateContractResponse. To
     * build one by hand, write outer.new Object().
     */
    public class Object {
        @Expose
        @SerializedName("id")
        private String id;

        /**
         * Gson builds this list from a JSON array of strings. An absent key leaves it null rather
         * than empty, so check before iterating.
         */
        @Expose
        @SerializedName("createSignatureOptions")
        private List<String> createSignatureOptions;

        @Expose
        @SerializedName("customerId")
        private String customerId;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("inputFile")
        private String inputFile;

        @Expose
        @SerializedName("name")
        private String name;

        /**
         * A boxed Boolean, so it stays null when the key is absent. Unboxing it directly in a
         * condition then throws NullPointerException.
         */
        @Expose
        @SerializedName("multiPages")
        private Boolean multiPages;

        /**
         * Result repeats several key names used here, such as inputFile, email and name. Gson
         * fills each level only from its own JSON object, so the two values can differ, or one can
         * be null.
         */
        @Expose
        @SerializedName("result")
        private Result result;

        @Expose
        @SerializedName("showSignatureConsent")
        private String showSignatureConsent;

        @Expose
        @SerializedName("signatureType")
        private String signatureType;

        @Expose
        @SerializedName("task")
        private String task;

        public String getTask() {
            return task;
        }

        public void setTask(String task) {
            this.task = task;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getInputFile() {
            return inputFile;
        }

        public void setInputFile(String inputFile) {
            this.inputFile = inputFile;
        }

        public String getSignatureType() {
            return signatureType;
        }

        public void setSignatureType(String signatureType) {
            this.signatureType = signatureType;
        }

        public Boolean getMultiPages() {
            return multiPages;
        }

        public void setMultiPages(Boolean multiPages) {
            this.multiPages = multiPages;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShowSignatureConsent() {
            return showSignatureConsent;
        }

        public void setShowSignatureConsent(String showSignatureConsent) {
            this.showSignatureConsent = showSignatureConsent;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public List<String> getCreateSignatureOptions() {
            return createSignatureOptions;
        }

        public void setCreateSignatureOptions(List<String> createSignatureOptions) {
            this.createSignatureOptions = createSignatureOptions;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

    }
    /**
     * Mapped from the "result" key inside "object" and reached through getObject().getResult(). It
     * is also an inner class, so creating one by hand needs an enclosing instance.
     */
    public class Result {
        @Expose
        @SerializedName("token")
        private String token;

        /**
         * Declared as String even where the JSON may send a boolean. Gson's string adapter turns
         * JSON true into "true", so compare with "true".equals(getIsUsed()), which also returns
         * false for null.
         */
        @Expose
        @SerializedName("isUsed")
        private String isUsed;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("uid")
        private String uid;

        @Expose
        @SerializedName("inputFile")
        private String inputFile;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("createSignatureOptions")
        private List<String> createSignatureOptions;

        @Expose
        @SerializedName("signatureType")
        private String signatureType;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("showSignatureConsent")
        private String showSignatureConsent;

        @Expose
        @SerializedName("scaleSignature")
        private String scaleSignature;

        @Expose
        @SerializedName("selectPage")
        private String selectPage;

        @Expose
        @SerializedName("signaturePosition")
        private String signaturePosition;

        /**
         * Kept as text. A JSON number 5 arrives as "5", so arithmetic needs Integer.parseInt,
         * which throws on null or non-numeric text.
         */
        @Expose
        @SerializedName("pageNo")
        private String pageNo;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getIsUsed() {
            return isUsed;
        }

        public void setIsUsed(String isUsed) {
            this.isUsed = isUsed;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getInputFile() {
            return inputFile;
        }

        public void setInputFile(String inputFile) {
            this.inputFile = inputFile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public List<String> getCreateSignatureOptions() {
            return createSignatureOptions;
        }

        public void setCreateSignatureOptions(List<String> createSignatureOptions) {
            this.createSignatureOptions = createSignatureOptions;
        }

        public String getSignatureType() {
            return signatureType;
        }

        public void setSignatureType(String signatureType) {
            this.signatureType = signatureType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShowSignatureConsent() {
            return showSignatureConsent;
        }

        public void setShowSignatureConsent(String showSignatureConsent) {
            this.showSignatureConsent = showSignatureConsent;
        }

        public String getScaleSignature() {
            return scaleSignature;
        }

        public void setScaleSignature(String scaleSignature) {
            this.scaleSignature = scaleSignature;
        }

        public String getSelectPage() {
            return selectPage;
        }

        public void setSelectPage(String selectPage) {
            this.selectPage = selectPage;
        }

        public String getSignaturePosition() {
            return signaturePosition;
        }

        public void setSignaturePosition(String signaturePosition) {
            this.signaturePosition = signaturePosition;
        }

        public String getPageNo() {
            return pageNo;
        }

        /**
         * Setters only assign and do no checks. With Gson's default settings, a field set to null
         * is left out when the object is serialized.
         */
        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }
    }

}
