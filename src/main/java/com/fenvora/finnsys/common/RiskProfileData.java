/*
 * Supplies the fixed answer options of a risk profile form, each as an ordered map from the
 * displayed label to a numeric string, plus the parameter names the answers go under. Every getter
 * builds a new map on each call, so a caller can change the result without affecting later calls.
 * The parameter-name holder is created on first request and reused after that.
 */
package com.fenvora.finnsys.common;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RiskProfileData {

    /**
     * Declared as HashMap but built as a LinkedHashMap, so iterating gives the options in the
     * order they are put here, with Undergraduate first and Others last. The values are strings,
     * not numbers.
     */
    public HashMap<String, String> getQualificationMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Undergraduate", "3");
        questionMap.put("Graduate", "6");
        questionMap.put("Post Graduate", "9");
        questionMap.put("Professional", "7");
        questionMap.put("Others", "5");

        return questionMap;
    }

    /**
     * The values do not follow key order: Student, the last option, has the highest value, 9.
     */
    public HashMap<String, String> getOccupationMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Housewife / Unemployed", "4");
        questionMap.put("Pvt. Ltd. Co. employee / Retired", "6");
        questionMap.put("Public Ltd. Co. employee / Govt. employee", "7");
        questionMap.put("Business / Self-employed / Professional", "8");
        questionMap.put("Student", "9");

        return questionMap;
    }

    public HashMap<String, String> getEmploymentLevelMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("None / Others (no fixed income source)", "4");
        questionMap.put("Junior Level (executives, trainess etc)", "6");
        questionMap.put("Middle Level (Managers, Asst. Managers etc)", "8");
        questionMap.put("Senior Level (Directors, CEO, Proprietor, Partner, Doctors, CAs, etc)", "10");

        return questionMap;
    }

    /**
     * The keys are displayed labels, so "1" here is text, not a count.
     */
    public HashMap<String, String> getEarningMembersMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("1", "5");
        questionMap.put("more than 1", "9");

        return questionMap;
    }

    /**
     * The value falls as the count rises: "0" gives "10", "1-2" gives "5", "3-4" gives "3" and
     * "more than 4" gives "2".
     */
    public HashMap<String, String> getDependentMembersMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("0", "10");
        questionMap.put("1-2", "5");
        questionMap.put("3-4", "3");
        questionMap.put("more than 4", "2");

        return questionMap;
    }

    public HashMap<String, String> getIsHavingOwnHomeMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Yes", "7");
        questionMap.put("No", "4");

        return questionMap;
    }

    public HashMap<String, String> getHowMuchSaveMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Less than 10%", "2");
        questionMap.put("10% to 25%", "4");
        questionMap.put("25% to 50%", "6");
        questionMap.put("More than 50%", "7");

        return questionMap;
    }

    public HashMap<String, String> getHowMuchSavingsMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("No assets", "2");
        questionMap.put("Moderate asset level", "4");
        questionMap.put("Satisfactory asset level", "6");
        questionMap.put("High asset level", "9");

        return questionMap;
    }

    public HashMap<String, String> getExpectationsMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Regular income flow", "3");
        questionMap.put("Appreciation / Growth", "9");

        return questionMap;
    }

    public HashMap<String, String> getInvestmentDecisionsMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Based on primary information only", "2");
        questionMap.put("Only after thoroughly checking the primary info thru other sources", "8");

        return questionMap;
    }

    public HashMap<String, String> getDefineRiskMap() {
        HashMap<String, String> questionMap = new LinkedHashMap<>();
        questionMap.put("Opportunity to make more money", "8");
        questionMap.put("Uncertainty", "5");
        questionMap.put("Danger - Stay away", "2");

        return questionMap;
    }

    /**
     * A non-static inner class, so it can only be created through a RiskProfileData instance. Its
     * fields are instance constants naming the key for each answer: the employment level goes
     * under emp_level and the saving percentage under saving_perc.
     */
    public class RequestParams {
        public final String qualification = "qualification";
        public final String occupation = "occupation";
        public final String employmentLevel = "emp_level";
        public final String earningMembers = "earning_members";
        public final String dependentMembers = "dependent_members";
        public final String haveHome = "have_home";
        public final String savingPercentage = "saving_perc";
        public final String savingAssets = "savings_acc";
        public final String expectations = "investment_exp";
        public final String decisions = "investment_dec";
        public final String riskDefinition = "define_risk";
    }

    /**
     * Public and null until getRequestParams first runs, so code that reads the field directly may
     * see null.
     */
    public RequestParams requestParams;

    /**
     * Creates the holder on the first call and returns that same instance on every later call.
     */
    public RequestParams getRequestParams() {
        if (requestParams == null)
            requestParams = new RequestParams();

        return requestParams;
    }
}
