/*
 * Mutable, serializable holder for one scheme holding's figures and details, filled only through
 * setters and read back through getters, with no logic between them. Amounts and ids use boxed
 * Double and Integer, so a value that was never set reads back as null, and unboxing it into a
 * primitive throws NullPointerException. Dates, return figures and the text form of the NAV are
 * stored as strings exactly as given, with no parsing or checks. The isExpanded flag lives on the
 * same object as the data, so it travels with the bean wherever the bean is passed or serialized.
 */
package com.fenvora.finnsys.model;

import java.io.Serializable;

public class InvestmentBean implements Serializable {
    private String investorName;
    private String folioNumber;
    private Integer schemeId;
    private String schemeName;
    /**
     * Numeric NAV. currentNav below holds a separate text value, and nothing here keeps the two in
     * step.
     */
    private Double nav;
    private Double balanceUnits;
    /**
     * Return figures such as this one and cagr are plain strings, so any formatting or parsing has
     * to happen outside this class.
     */
    private String xirr;
    private Double currentValue;
    /**
     * Stored as given. Nothing here derives it from currentValue and costValue.
     */
    private Double profitLoss;
    private String lastTransactionDate;
    private String startDate;
    /**
     * These primitive flags default to false, unlike the boxed fields, so an unset SIP or STP flag
     * can't be told apart from an explicit false.
     */
    private boolean isSIP;
    private boolean isSTP;
    private String mappedGoalName;
    private String currentNavDate;
    private String changeFromYesterday;
    private String materialiseDate;
    private String schemeObjective;
    private String currentNav;
    private boolean isExpanded;
    private String schemeType;
    private String assetType;
    private String riskCategory;
    private String cagr;

    /**
     * High, low and cost are set independently and stay null until assigned; the class imposes no
     * ordering between them.
     */
    private Double highValue;
    private Double lowValue;
    private Double costValue;

    /**
     * These numeric ids sit alongside the schemeType and assetType names. Each setter updates only
     * one side, so an id and its name disagree if only one of them is set.
     */
    private Integer schemeTypeId;
    private Integer assetTypeId;

    /**
     * amcId is a string here, even though schemeId and the type ids are Integers.
     */
    private String amcId;
    /**
     * Kept separate from folioNumber; nothing here derives one from the other.
     */
    private String actualFolio;

    private String joint_name1;
    private String joint_name2;

    /**
     * Sets isExpanded to false explicitly, which matches the field default; every other field
     * starts as null or false.
     */
    public InvestmentBean() {
        isExpanded = false;
    }

    public String getInvestorName() {
        return investorName;
    }

    public void setInvestorName(String investorName) {
        this.investorName = investorName;
    }

    public String getFolioNumber() {
        return folioNumber;
    }

    public void setFolioNumber(String folioNumber) {
        this.folioNumber = folioNumber;
    }

    public Integer getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Integer schemeId) {
        this.schemeId = schemeId;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getSchemeType() {
        return schemeType;
    }

    public void setSchemeType(String schemeType) {
        this.schemeType = schemeType;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getRiskCategory() {
        return riskCategory;
    }

    public void setRiskCategory(String riskCategory) {
        this.riskCategory = riskCategory;
    }

    public Double getNav() {
        return nav;
    }

    public void setNav(Double nav) {
        this.nav = nav;
    }

    public Double getBalanceUnits() {
        return balanceUnits;
    }

    public void setBalanceUnits(Double balanceUnits) {
        this.balanceUnits = balanceUnits;
    }

    public String getXirr() {
        return xirr;
    }

    public void setXirr(String xirr) {
        this.xirr = xirr;
    }

    public Double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Double currentValue) {
        this.currentValue = currentValue;
    }

    public String getLastTransactionDate() {
        return lastTransactionDate;
    }

    public void setLastTransactionDate(String lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate;
    }

    public boolean isSIP() {
        return isSIP;
    }

    /**
     * Boolean accessors follow the isX/setX pattern, so the SIP flag is read with isSIP() and
     * written with setSIP.
     */
    public void setSIP(boolean SIP) {
        isSIP = SIP;
    }

    public boolean isSTP() {
        return isSTP;
    }

    public void setSTP(boolean STP) {
        isSTP = STP;
    }

    public String getMappedGoalName() {
        return mappedGoalName;
    }

    public void setMappedGoalName(String mappedGoalName) {
        this.mappedGoalName = mappedGoalName;
    }

    public Double getHighValue() {
        return highValue;
    }

    public void setHighValue(Double highValue) {
        this.highValue = highValue;
    }

    public Double getLowValue() {
        return lowValue;
    }

    public void setLowValue(Double lowValue) {
        this.lowValue = lowValue;
    }

    public Double getCostValue() {
        return costValue;
    }

    public void setCostValue(Double costValue) {
        this.costValue = costValue;
    }

    public Integer getSchemeTypeId() {
        return schemeTypeId;
    }

    public void setSchemeTypeId(Integer schemeTypeId) {
        this.schemeTypeId = schemeTypeId;
    }

    public Integer getAssetTypeId() {
        return assetTypeId;
    }

    public void setAssetTypeId(Integer assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public String getMaterialiseDate() {
        return materialiseDate;
    }

    public void setMaterialiseDate(String materialiseDate) {
        this.materialiseDate = materialiseDate;
    }

    public String getCurrentNavDate() {
        return currentNavDate;
    }

    public void setCurrentNavDate(String currentNavDate) {
        this.currentNavDate = currentNavDate;
    }

    public String getChangeFromYesterday() {
        return changeFromYesterday;
    }

    public void setChangeFromYesterday(String changeFromYesterday) {
        this.changeFromYesterday = changeFromYesterday;
    }

    public String getSchemeObjective() {
        return schemeObjective;
    }

    public void setSchemeObjective(String schemeObjective) {
        this.schemeObjective = schemeObjective;
    }

    public String getCurrentNav() {
        return currentNav;
    }

    public void setCurrentNav(String currentNav) {
        this.currentNav = currentNav;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Double getProfitLoss() {
        return profitLoss;
    }

    public void setProfitLoss(Double profitLoss) {
        this.profitLoss = profitLoss;
    }

    public String getAmcId() {
        return amcId;
    }

    public void setAmcId(String amcId) {
        this.amcId = amcId;
    }

    public String getActualFolio() {
        return actualFolio;
    }

    public void setActualFolio(String actualFolio) {
        this.actualFolio = actualFolio;
    }

    /**
     * Only this flag changes; no other field reacts to expanding or collapsing.
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getJoint_name1() {
        return joint_name1;
    }

    public void setJoint_name1(String joint_name1) {
        this.joint_name1 = joint_name1;
    }

    public String getJoint_name2() {
        return joint_name2;
    }

    public void setJoint_name2(String joint_name2) {
        this.joint_name2 = joint_name2;
    }

    public String getCagr() {
        return cagr;
    }

    public void setCagr(String cagr) {
        this.cagr = cagr;
    }
}
