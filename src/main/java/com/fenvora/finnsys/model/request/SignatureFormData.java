/*
 * Holds a signature submission as three JSON string properties that Gson maps by their
 * @SerializedName keys, storing and returning each value unchanged.
 */
package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignatureFormData {


    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("signatureImageUrl")
    private String signatureImageUrl;

    /**
     * Consent is text, not a boolean, so a JSON true is read as "true", and nothing here requires
     * it before a signature is set.
     */
    @Expose
    @SerializedName("consent")
    private String consent;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSignatureImageUrl() {
        return signatureImageUrl;
    }

    public void setSignatureImageUrl(String signatureImageUrl) {
        this.signatureImageUrl = signatureImageUrl;
    }

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }
}
