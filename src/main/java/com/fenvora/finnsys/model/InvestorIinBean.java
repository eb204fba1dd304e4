/*
 * Holds one investor's account code and profile details, built from a JSON record whose layout
 * depends on the provider string. The constructor reads the base fields, and for the non-NSE
 * layout it also reads bank account and PAN. setAdditionalData can later fill holding, tax status,
 * nominee and branch city from a string map, and it overwrites PAN and bank account. A JSON error
 * during construction is printed and swallowed, which leaves any field not yet assigned at null or
 * false.
 */
package com.fenvora.finnsys.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestorIinBean {
    private Long investorId;
    private String investorName;
    private String iin;
    /**
     * The constructor sets this true only when IS_IIN_ACTIVE is exactly "Y" (case-sensitive) in
     * the NSE layout, and sets it true outright for any other provider.
     */
    private boolean isIinActive;
    private boolean isExpanded;

    private String holding;
    private String pan;
    private String taxStatus;
    private String nominee;
    private String bankAccount;
    private String branchCity;

    private String iinTag;
    private String codeTag;


    public InvestorIinBean (String provider, JSONObject json) {
        try {
            // INV_ID is read first, so a missing or non-numeric INV_ID stops construction before
            // any other field is set.
            this.investorId = json.getLong("INV_ID");
            this.investorName = json.getString("INV_NAME");
            // The provider match ignores case. A null provider, or any other value, takes the CODE
            // branch.
            if ("NSE".equalsIgnoreCase(provider)) {
                this.iin = json.getString("IIN");
                this.isIinActive = "Y".equals(json.getString("IS_IIN_ACTIVE"));
            } else {
                // Bank account and PAN are set before CODE is read, so they stay set even if CODE
                // is missing. optString puts in an empty string for absent keys.
                this.setBankAccount(json.optString("BANK_AC_NO", ""));
                this.setPan(json.optString("INV_PAN", ""));
                this.iin = json.getString("CODE");
                this.isIinActive = true;
            }
            this.iinTag = json.optString("IIN_TAG", "");
            this.codeTag = json.optString("CODE_TAG", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This assignment sits outside the try, so the flag is set even when parsing fails.
        this.isExpanded = false;
    }

    public Long getInvestorId() {
        return investorId;
    }

    public void setInvestorId(Long investorId) {
        this.investorId = investorId;
    }

    public String getInvestorName() {
        return investorName;
    }

    public void setInvestorName(String investorName) {
        this.investorName = investorName;
    }

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    public boolean isIinActive() {
        return isIinActive;
    }

    public void setIinActive(boolean iinActive) {
        isIinActive = iinActive;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getHolding() {
        return holding;
    }

    public void setHolding(String holding) {
        this.holding = holding;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getNominee() {
        return nominee;
    }

    public void setNominee(String nominee) {
        this.nominee = nominee;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public String getIinTag() {
        return iinTag;
    }

    public void setIinTag(String iinTag) {
        this.iinTag = iinTag;
    }

    public String getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(String codeTag) {
        this.codeTag = codeTag;
    }

    /**
     * Map lookups give null for absent keys, so each simple field becomes null when its key is
     * missing, replacing what the constructor stored.
     */
    public void setAdditionalData(Map<String, String> additionalData) {
        this.setHolding(additionalData.get("HOLD_NATURE_DESC"));
        this.setPan(additionalData.get("FH_PAN_NO"));
        this.setTaxStatus(additionalData.get("TAX_STATUS_DESC"));
        // Joins bank name and account number with " - ". For example, "Alpha" and "1234" give
        // "Alpha - 1234"; a missing key appears as the text null.
        this.setBankAccount(additionalData.get("BANK_NAME") + " - " + additionalData.get("AC_NO"));
        this.setBranchCity(additionalData.get("BRANCH_CITY"));

        // Only key presence is checked, from the highest number down. A NOM3_NAME key yields "3
        // (Multiple)" even without NOM2_NAME; otherwise the first nominee's name, possibly null,
        // is stored.
        if (additionalData.containsKey("NOM3_NAME")) {
            this.setNominee("3 (Multiple)");
        } else if (additionalData.containsKey("NOM2_NAME")) {
            this.setNominee("2 (Multiple)");
        } else {
            this.setNominee(additionalData.get("NOM1_NAME"));
        }
    }
}
