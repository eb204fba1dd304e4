/*
 * Carries an account-registration payload as a flat set of JSON string properties that Gson maps
 * in both directions. Each field's @SerializedName equals its Java name, so the wire keys read
 * exactly like the fields. Every property is a String with a plain getter and setter. Nothing here
 * validates, trims, defaults or cross-checks values, so whatever text arrives is what the rest of
 * the program sees. Holder data is laid out per role (applicant, second and third applicant,
 * guardian), while bank and nominee details exist in a single numbered slot.
 */
package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The implicit no-argument constructor leaves every field null, and Gson fills only the keys
 * present in the JSON, so an omitted key stays null rather than becoming an empty string. No
 * equals or hashCode is defined, so two requests with identical content still compare unequal.
 */
public class BseAccountRequest {


    @Expose
    @SerializedName("userName")
    private String userName;

    /**
     * Stored and serialized like any other property, under the key "password", so writing this
     * object back out with Gson puts the value into the output JSON.
     */
    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Held as raw text with no URL parsing here, so a malformed value only surfaces in whatever
     * code later uses it.
     */
    @Expose
    @SerializedName("baseUrl")
    private String baseUrl;

    @Expose
    @SerializedName("clientCode")
    private String clientCode;

    /**
     * First and last names are separate keys, and nothing here joins them or requires either one,
     * so a request carrying only a last name still deserializes without error.
     */
    @Expose
    @SerializedName("applicantFirstName")
    private String applicantFirstName;

    @Expose
    @SerializedName("applicantLastName")
    private String applicantLastName;

    /**
     * An opaque code string that this class gives no meaning to; it accepts any value, including
     * null.
     */
    @Expose
    @SerializedName("taxStatus")
    private String taxStatus;

    @Expose
    @SerializedName("applicantGender")
    private String applicantGender;

    /**
     * No date format is enforced. Gson's String handling also accepts JSON numbers, so a numeric
     * 19900101 arrives as "19900101", and text such as "01/01/1990" arrives unchanged.
     */
    @Expose
    @SerializedName("applicantDob")
    private String applicantDob;

    @Expose
    @SerializedName("occupationCode")
    private String occupationCode;

    /**
     * Stored independently of the second and third applicant fields, so nothing here checks that
     * it agrees with how many holders are filled in.
     */
    @Expose
    @SerializedName("holdingNature")
    private String holdingNature;

    /**
     * When the JSON has no second applicant, these names and the other second-applicant fields
     * simply remain null.
     */
    @Expose
    @SerializedName("secondApplicantFirstName")
    private String secondApplicantFirstName;

    @Expose
    @SerializedName("secondApplicantLastName")
    private String secondApplicantLastName;

    /**
     * The third-applicant group mirrors the second, and no default is supplied, so any reader of
     * these fields must handle null.
     */
    @Expose
    @SerializedName("thirdApplicantFirstName")
    private String thirdApplicantFirstName;

    @Expose
    @SerializedName("thirdApplicantLastName")
    private String thirdApplicantLastName;

    /**
     * Keys are matched by name on input, so declaring the other holders' birth dates apart from
     * their names has no effect on reading.
     */
    @Expose
    @SerializedName("secondApplicantDob")
    private String secondApplicantDob;

    @Expose
    @SerializedName("thirdApplicantDob")
    private String thirdApplicantDob;

    /**
     * The guardian is a holder group of its own, with name, birth date, PAN, exemption and KYC
     * type spread across the class. Nothing links it to a minor applicant here.
     */
    @Expose
    @SerializedName("guardianFirstName")
    private String guardianFirstName;

    @Expose
    @SerializedName("guardianLastName")
    private String guardianLastName;

    @Expose
    @SerializedName("guardianDob")
    private String guardianDob;

    /**
     * The exemption marker is text, not a boolean, so whatever spelling the caller sends is kept.
     * A JSON true would be read as the string "true".
     */
    @Expose
    @SerializedName("applicantPanExempt")
    private String applicantPanExempt;

    @Expose
    @SerializedName("secondApplicantPanExempt")
    private String secondApplicantPanExempt;

    @Expose
    @SerializedName("thirdApplicantPanExempt")
    private String thirdApplicantPanExempt;

    @Expose
    @SerializedName("guardianPanExempt")
    private String guardianPanExempt;

    /**
     * PAN values are not checked for length or pattern here, and their case is kept exactly as
     * received.
     */
    @Expose
    @SerializedName("applicantPan")
    private String applicantPan;

    @Expose
    @SerializedName("secondApplicantPan")
    private String secondApplicantPan;

    @Expose
    @SerializedName("thirdApplicantPan")
    private String thirdApplicantPan;

    @Expose
    @SerializedName("guardianPan")
    private String guardianPan;

    /**
     * Each holder's exemption category sits beside that holder's exemption flag and PAN. The class
     * does not require a category when the flag is set, nor a PAN when it is not.
     */
    @Expose
    @SerializedName("applicantPanExemptCategory")
    private String applicantPanExemptCategory;

    @Expose
    @SerializedName("secondApplicantPanExemptCategory")
    private String secondApplicantPanExemptCategory;

    @Expose
    @SerializedName("thirdApplicantPanExemptCategory")
    private String thirdApplicantPanExemptCategory;

    @Expose
    @SerializedName("guardianPanExemptCategory")
    private String guardianPanExemptCategory;

    @Expose
    @SerializedName("clientType")
    private String clientType;

    /**
     * The code and its display text are separate keys, and setting one never updates the other.
     * They can therefore disagree if a caller changes only one of them.
     */
    @Expose
    @SerializedName("accountType1")
    private String accountType1;

    @Expose
    @SerializedName("accountTypeText1")
    private String accountTypeText1;

    /**
     * Kept as text, so a JSON string such as "000123456" keeps its leading zeros, which a numeric
     * field would drop.
     */
    @Expose
    @SerializedName("accountNo1")
    private String accountNo1;

    /**
     * Passed through verbatim, with upper and lower case left as sent.
     */
    @Expose
    @SerializedName("ifscCode1")
    private String ifscCode1;

    /**
     * The default marker belongs to slot 1. With only that slot declared, this class cannot
     * express a second bank account.
     */
    @Expose
    @SerializedName("defaultBankFlag1")
    private String defaultBankFlag1;

    @Expose
    @SerializedName("divPayMode")
    private String divPayMode;

    /**
     * Three free-text address lines; any of them may be null, and none is length-limited here.
     */
    @Expose
    @SerializedName("applicantAddLine1")
    private String applicantAddLine1;

    @Expose
    @SerializedName("applicantAddLine2")
    private String applicantAddLine2;

    @Expose
    @SerializedName("applicantAddLine3")
    private String applicantAddLine3;

    @Expose
    @SerializedName("applicantCity")
    private String applicantCity;

    /**
     * Like the account type, the state is held as a code plus separate text, and this class has no
     * mapping between the two.
     */
    @Expose
    @SerializedName("applicantState")
    private String applicantState;

    @Expose
    @SerializedName("applicantStateText")
    private String applicantStateText;

    /**
     * Held as text, so a JSON number such as 560001 is read as "560001", and a JSON string keeps
     * any leading zeros.
     */
    @Expose
    @SerializedName("applicantPinCode")
    private String applicantPinCode;

    @Expose
    @SerializedName("applicantEmail")
    private String applicantEmail;

    @Expose
    @SerializedName("applicantCommunicationMode")
    private String applicantCommunicationMode;

    /**
     * This address block is separate from the applicant address. Both can be filled at once, and
     * the class gives neither precedence.
     */
    @Expose
    @SerializedName("nriAddLine1")
    private String nriAddLine1;

    @Expose
    @SerializedName("nriAddLine2")
    private String nriAddLine2;

    @Expose
    @SerializedName("nriAddLine3")
    private String nriAddLine3;

    @Expose
    @SerializedName("nriCity")
    private String nriCity;

    @Expose
    @SerializedName("nriPinCode")
    private String nriPinCode;

    @Expose
    @SerializedName("nriState")
    private String nriState;

    /**
     * Only this block has a country key; the applicant address has none.
     */
    @Expose
    @SerializedName("nriCountry")
    private String nriCountry;

    /**
     * Text keeps a leading plus sign or leading zeros that a numeric type would lose.
     */
    @Expose
    @SerializedName("applicantMobile")
    private String applicantMobile;

    /**
     * Only one nominee slot exists. A JSON key such as nomineeName2 has no matching field, and
     * Gson ignores unknown keys, so it is dropped without error.
     */
    @Expose
    @SerializedName("nomineeName1")
    private String nomineeName1;

    @Expose
    @SerializedName("nomineeRelation1")
    private String nomineeRelation1;

    /**
     * The share is held as text and never parsed. JSON 50 and "50" both become "50", while 50.0
     * becomes "50.0", so callers that compare or sum shares must parse the value themselves.
     */
    @Expose
    @SerializedName("nomineePercent1")
    private String nomineePercent1;

    /**
     * The minor flag, nominee birth date and nominee guardian are independent strings. The class
     * does not require a guardian when the flag marks a minor.
     */
    @Expose
    @SerializedName("nomineeMinorFlag1")
    private String nomineeMinorFlag1;

    @Expose
    @SerializedName("nomineeDob1")
    private String nomineeDob1;

    @Expose
    @SerializedName("nomineeGuardian1")
    private String nomineeGuardian1;

    /**
     * There is one KYC type per holder role, following the same four-way split used for the PAN
     * fields.
     */
    @Expose
    @SerializedName("applicantKycType")
    private String applicantKycType;

    @Expose
    @SerializedName("secondApplicantKycType")
    private String secondApplicantKycType;

    @Expose
    @SerializedName("thirdApplicantKycType")
    private String thirdApplicantKycType;

    @Expose
    @SerializedName("guardianKycType")
    private String guardianKycType;

    /**
     * Birth place, country of birth, source of wealth, income slab and occupation type are single
     * values for the whole request, not per holder.
     */
    @Expose
    @SerializedName("placeOfBirth")
    private String placeOfBirth;

    @Expose
    @SerializedName("countryOfBirth")
    private String countryOfBirth;

    @Expose
    @SerializedName("sourceOfWealth")
    private String sourceOfWealth;

    @Expose
    @SerializedName("incomeSlab")
    private String incomeSlab;

    @Expose
    @SerializedName("occupationType")
    private String occupationType;

    /**
     * Bank name and branch have no slot suffix, unlike the account fields, and each is set
     * independently of them.
     */
    @Expose
    @SerializedName("bankName")
    private String bankName;

    @Expose
    @SerializedName("bankBranch")
    private String bankBranch;

    /**
     * Signature content is one string in whatever encoding the caller used. When writing, Gson
     * escapes quotes and control characters, so embedded data passes through intact, but large
     * values enlarge every serialized payload.
     */
    @Expose
    @SerializedName("applicantSignature")
    private String applicantSignature;

    @Expose
    @SerializedName("secondApplicantSignature")
    private String secondApplicantSignature;

    @Expose
    @SerializedName("thirdApplicantSignature")
    private String thirdApplicantSignature;

    /**
     * Like the signatures, this is a single string with no size limit imposed here.
     */
    @Expose
    @SerializedName("cancelledChequeImage")
    private String cancelledChequeImage;





    /**
     * These accessors and mutators only read and assign. Gson's reflective handling works on the
     * fields directly, so logic added to these methods would not run during JSON conversion.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Setters accept null and perform no checks. A field left null is omitted from Gson output
     * unless the Gson instance enables serializeNulls.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * No trailing slash is added or removed, so code that joins paths onto this value must handle
     * both forms.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getApplicantFirstName() {
        return applicantFirstName;
    }

    public void setApplicantFirstName(String applicantFirstName) {
        this.applicantFirstName = applicantFirstName;
    }

    public String getApplicantLastName() {
        return applicantLastName;
    }

    public void setApplicantLastName(String applicantLastName) {
        this.applicantLastName = applicantLastName;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    /**
     * Each setter changes only its own field; replacing the tax status, for instance, leaves the
     * exemption and address fields as they were.
     */
    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getApplicantGender() {
        return applicantGender;
    }

    public void setApplicantGender(String applicantGender) {
        this.applicantGender = applicantGender;
    }

    public String getApplicantDob() {
        return applicantDob;
    }

    /**
     * Stored verbatim, so any date arithmetic must parse the value at the point of use.
     */
    public void setApplicantDob(String applicantDob) {
        this.applicantDob = applicantDob;
    }

    public String getOccupationCode() {
        return occupationCode;
    }

    public void setOccupationCode(String occupationCode) {
        this.occupationCode = occupationCode;
    }

    public String getHoldingNature() {
        return holdingNature;
    }

    public void setHoldingNature(String holdingNature) {
        this.holdingNature = holdingNature;
    }

    public String getSecondApplicantFirstName() {
        return secondApplicantFirstName;
    }

    public void setSecondApplicantFirstName(String secondApplicantFirstName) {
        this.secondApplicantFirstName = secondApplicantFirstName;
    }

    public String getSecondApplicantLastName() {
        return secondApplicantLastName;
    }

    public void setSecondApplicantLastName(String secondApplicantLastName) {
        this.secondApplicantLastName = secondApplicantLastName;
    }

    public String getThirdApplicantFirstName() {
        return thirdApplicantFirstName;
    }

    public void setThirdApplicantFirstName(String thirdApplicantFirstName) {
        this.thirdApplicantFirstName = thirdApplicantFirstName;
    }

    public String getThirdApplicantLastName() {
        return thirdApplicantLastName;
    }

    public void setThirdApplicantLastName(String thirdApplicantLastName) {
        this.thirdApplicantLastName = thirdApplicantLastName;
    }

    public String getSecondApplicantDob() {
        return secondApplicantDob;
    }

    public void setSecondApplicantDob(String secondApplicantDob) {
        this.secondApplicantDob = secondApplicantDob;
    }

    public String getThirdApplicantDob() {
        return thirdApplicantDob;
    }

    public void setThirdApplicantDob(String thirdApplicantDob) {
        this.thirdApplicantDob = thirdApplicantDob;
    }

    public String getGuardianFirstName() {
        return guardianFirstName;
    }

    public void setGuardianFirstName(String guardianFirstName) {
        this.guardianFirstName = guardianFirstName;
    }

    public String getGuardianLastName() {
        return guardianLastName;
    }

    public void setGuardianLastName(String guardianLastName) {
        this.guardianLastName = guardianLastName;
    }

    public String getGuardianDob() {
        return guardianDob;
    }

    public void setGuardianDob(String guardianDob) {
        this.guardianDob = guardianDob;
    }

    public String getApplicantPanExempt() {
        return applicantPanExempt;
    }

    /**
     * Marking the applicant exempt does not clear applicantPan; both values are kept side by side.
     */
    public void setApplicantPanExempt(String applicantPanExempt) {
        this.applicantPanExempt = applicantPanExempt;
    }

    public String getSecondApplicantPanExempt() {
        return secondApplicantPanExempt;
    }

    public void setSecondApplicantPanExempt(String secondApplicantPanExempt) {
        this.secondApplicantPanExempt = secondApplicantPanExempt;
    }

    public String getThirdApplicantPanExempt() {
        return thirdApplicantPanExempt;
    }

    public void setThirdApplicantPanExempt(String thirdApplicantPanExempt) {
        this.thirdApplicantPanExempt = thirdApplicantPanExempt;
    }

    public String getGuardianPanExempt() {
        return guardianPanExempt;
    }

    public void setGuardianPanExempt(String guardianPanExempt) {
        this.guardianPanExempt = guardianPanExempt;
    }

    public String getApplicantPan() {
        return applicantPan;
    }

    public void setApplicantPan(String applicantPan) {
        this.applicantPan = applicantPan;
    }

    public String getSecondApplicantPan() {
        return secondApplicantPan;
    }

    public void setSecondApplicantPan(String secondApplicantPan) {
        this.secondApplicantPan = secondApplicantPan;
    }

    public String getThirdApplicantPan() {
        return thirdApplicantPan;
    }

    public void setThirdApplicantPan(String thirdApplicantPan) {
        this.thirdApplicantPan = thirdApplicantPan;
    }

    public String getGuardianPan() {
        return guardianPan;
    }

    public void setGuardianPan(String guardianPan) {
        this.guardianPan = guardianPan;
    }

    public String getApplicantPanExemptCategory() {
        return applicantPanExemptCategory;
    }

    public void setApplicantPanExemptCategory(String applicantPanExemptCategory) {
        this.applicantPanExemptCategory = applicantPanExemptCategory;
    }

    public String getSecondApplicantPanExemptCategory() {
        return secondApplicantPanExemptCategory;
    }

    public void setSecondApplicantPanExemptCategory(String secondApplicantPanExemptCategory) {
        this.secondApplicantPanExemptCategory = secondApplicantPanExemptCategory;
    }

    public String getThirdApplicantPanExemptCategory() {
        return thirdApplicantPanExemptCategory;
    }

    public void setThirdApplicantPanExemptCategory(String thirdApplicantPanExemptCategory) {
        this.thirdApplicantPanExemptCategory = thirdApplicantPanExemptCategory;
    }

    public String getGuardianPanExemptCategory() {
        return guardianPanExemptCategory;
    }

    public void setGuardianPanExemptCategory(String guardianPanExemptCategory) {
        this.guardianPanExemptCategory = guardianPanExemptCategory;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getAccountType1() {
        return accountType1;
    }

    /**
     * Does not touch accountTypeText1, so a caller changing the code must set the matching text
     * itself.
     */
    public void setAccountType1(String accountType1) {
        this.accountType1 = accountType1;
    }

    public String getAccountTypeText1() {
        return accountTypeText1;
    }

    public void setAccountTypeText1(String accountTypeText1) {
        this.accountTypeText1 = accountTypeText1;
    }

    public String getAccountNo1() {
        return accountNo1;
    }

    public void setAccountNo1(String accountNo1) {
        this.accountNo1 = accountNo1;
    }

    public String getIfscCode1() {
        return ifscCode1;
    }

    public void setIfscCode1(String ifscCode1) {
        this.ifscCode1 = ifscCode1;
    }

    public String getDefaultBankFlag1() {
        return defaultBankFlag1;
    }

    public void setDefaultBankFlag1(String defaultBankFlag1) {
        this.defaultBankFlag1 = defaultBankFlag1;
    }

    public String getDivPayMode() {
        return divPayMode;
    }

    public void setDivPayMode(String divPayMode) {
        this.divPayMode = divPayMode;
    }

    public String getApplicantAddLine1() {
        return applicantAddLine1;
    }

    public void setApplicantAddLine1(String applicantAddLine1) {
        this.applicantAddLine1 = applicantAddLine1;
    }

    public String getApplicantAddLine2() {
        return applicantAddLine2;
    }

    public void setApplicantAddLine2(String applicantAddLine2) {
        this.applicantAddLine2 = applicantAddLine2;
    }

    public String getApplicantAddLine3() {
        return applicantAddLine3;
    }

    public void setApplicantAddLine3(String applicantAddLine3) {
        this.applicantAddLine3 = applicantAddLine3;
    }

    public String getApplicantCity() {
        return applicantCity;
    }

    public void setApplicantCity(String applicantCity) {
        this.applicantCity = applicantCity;
    }

    public String getApplicantState() {
        return applicantState;
    }

    /**
     * Does not touch applicantStateText, so the code and the text are updated separately.
     */
    public void setApplicantState(String applicantState) {
        this.applicantState = applicantState;
    }

    public String getApplicantStateText() {
        return applicantStateText;
    }

    public void setApplicantStateText(String applicantStateText) {
        this.applicantStateText = applicantStateText;
    }

    public String getApplicantPinCode() {
        return applicantPinCode;
    }

    public void setApplicantPinCode(String applicantPinCode) {
        this.applicantPinCode = applicantPinCode;
    }

    public String getApplicantEmail() {
        return applicantEmail;
    }

    public void setApplicantEmail(String applicantEmail) {
        this.applicantEmail = applicantEmail;
    }

    public String getApplicantCommunicationMode() {
        return applicantCommunicationMode;
    }

    public void setApplicantCommunicationMode(String applicantCommunicationMode) {
        this.applicantCommunicationMode = applicantCommunicationMode;
    }

    public String getNriAddLine1() {
        return nriAddLine1;
    }

    public void setNriAddLine1(String nriAddLine1) {
        this.nriAddLine1 = nriAddLine1;
    }

    public String getNriAddLine2() {
        return nriAddLine2;
    }

    public void setNriAddLine2(String nriAddLine2) {
        this.nriAddLine2 = nriAddLine2;
    }

    public String getNriAddLine3() {
        return nriAddLine3;
    }

    public void setNriAddLine3(String nriAddLine3) {
        this.nriAddLine3 = nriAddLine3;
    }

    public String getNriCity() {
        return nriCity;
    }

    public void setNriCity(String nriCity) {
        this.nriCity = nriCity;
    }

    public String getNriPinCode() {
        return nriPinCode;
    }

    public void setNriPinCode(String nriPinCode) {
        this.nriPinCode = nriPinCode;
    }

    public String getNriState() {
        return nriState;
    }

    public void setNriState(String nriState) {
        this.nriState = nriState;
    }

    public String getNriCountry() {
        return nriCountry;
    }

    public void setNriCountry(String nriCountry) {
        this.nriCountry = nriCountry;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    public void setApplicantMobile(String applicantMobile) {
        this.applicantMobile = applicantMobile;
    }

    public String getNomineeName1() {
        return nomineeName1;
    }

    public void setNomineeName1(String nomineeName1) {
        this.nomineeName1 = nomineeName1;
    }

    public String getNomineeRelation1() {
        return nomineeRelation1;
    }

    public void setNomineeRelation1(String nomineeRelation1) {
        this.nomineeRelation1 = nomineeRelation1;
    }

    public String getNomineePercent1() {
        return nomineePercent1;
    }

    /**
     * Accepts any text, including a non-numeric value such as "abc", without complaint.
     */
    public void setNomineePercent1(String nomineePercent1) {
        this.nomineePercent1 = nomineePercent1;
    }

    public String getNomineeMinorFlag1() {
        return nomineeMinorFlag1;
    }

    public void setNomineeMinorFlag1(String nomineeMinorFlag1) {
        this.nomineeMinorFlag1 = nomineeMinorFlag1;
    }

    public String getNomineeDob1() {
        return nomineeDob1;
    }

    public void setNomineeDob1(String nomineeDob1) {
        this.nomineeDob1 = nomineeDob1;
    }

    public String getNomineeGuardian1() {
        return nomineeGuardian1;
    }

    public void setNomineeGuardian1(String nomineeGuardian1) {
        this.nomineeGuardian1 = nomineeGuardian1;
    }

    public String getApplicantKycType() {
        return applicantKycType;
    }

    public void setApplicantKycType(String applicantKycType) {
        this.applicantKycType = applicantKycType;
    }

    public String getSecondApplicantKycType() {
        return secondApplicantKycType;
    }

    public void setSecondApplicantKycType(String secondApplicantKycType) {
        this.secondApplicantKycType = secondApplicantKycType;
    }

    public String getThirdApplicantKycType() {
        return thirdApplicantKycType;
    }

    public void setThirdApplicantKycType(String thirdApplicantKycType) {
        this.thirdApplicantKycType = thirdApplicantKycType;
    }

    public String getGuardianKycType() {
        return guardianKycType;
    }

    public void setGuardianKycType(String guardianKycType) {
        this.guardianKycType = guardianKycType;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public void setCountryOfBirth(String countryOfBirth) {
        this.countryOfBirth = countryOfBirth;
    }

    public String getSourceOfWealth() {
        return sourceOfWealth;
    }

    public void setSourceOfWealth(String sourceOfWealth) {
        this.sourceOfWealth = sourceOfWealth;
    }

    public String getIncomeSlab() {
        return incomeSlab;
    }

    public void setIncomeSlab(String incomeSlab) {
        this.incomeSlab = incomeSlab;
    }

    public String getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(String occupationType) {
        this.occupationType = occupationType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getApplicantSignature() {
        return applicantSignature;
    }

    /**
     * Replaces the whole stored string; this class has no way to append to it or edit part of it.
     */
    public void setApplicantSignature(String applicantSignature) {
        this.applicantSignature = applicantSignature;
    }

    public String getSecondApplicantSignature() {
        return secondApplicantSignature;
    }

    public void setSecondApplicantSignature(String secondApplicantSignature) {
        this.secondApplicantSignature = secondApplicantSignature;
    }

    public String getThirdApplicantSignature() {
        return thirdApplicantSignature;
    }

    public void setThirdApplicantSignature(String thirdApplicantSignature) {
        this.thirdApplicantSignature = thirdApplicantSignature;
    }

    public String getCancelledChequeImage() {
        return cancelledChequeImage;
    }

    /**
     * Like every other setter here, assigns the reference as given, so passing null clears the
     * image.
     */
    public void setCancelledChequeImage(String cancelledChequeImage) {
        this.cancelledChequeImage = cancelledChequeImage;
    }
}
