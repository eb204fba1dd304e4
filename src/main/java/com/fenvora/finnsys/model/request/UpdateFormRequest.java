package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of onboardings/updateForm: one form (kycdata, fatca or signature) of a merchant.
 */
public class UpdateFormRequest {

    @Expose
    @SerializedName("merchantId")
    private String merchantId;

    @Expose
    @SerializedName("save")
    private String save;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("arn")
    private String arn;

    @Expose
    @SerializedName("investorId")
    private String investorId;

    @Expose
    @SerializedName("data")
    private Object data;

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }

    public void setData(KYCFormData data) {
        this.data = data;
    }

    public void setData(KycFatcaData data) {
        this.data = data;
    }

    public void setData(SignatureFormData data) {
        this.data = data;
    }
}
