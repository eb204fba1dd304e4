/*
 * Runs the first step of client creation, the investor-details form. On view creation it wires the
 * pickers, fills fields from the session and from a getinvestordetails call, and branches on the
 * session gateway name. With "NSE" it shows single full-name fields and loads the NSE masters;
 * otherwise it shows first/last name fields, requests a client code and loads the BSE masters.
 * Both master paths fill index-aligned code and description lists that the pick dialogs read.
 * Choosing a tax status or holding nature reshapes the form and sets the minor and nomineeRequired
 * flags that validation reads. Proceed validates every field, optionally checks KYC for the 2nd
 * and 3rd applicants' PANs, and only after both slots settle hands every value to the
 * contact-details fragment in a Bundle.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.KycStatusEnum;
import com.fenvora.finnsys.model.response.CheckKycResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in member fields rather than views. isValidData copies the views into those
 * fields, and moveToContactDetails forwards them, so the second relies on the first having run on
 * the same tap.
 */
public class CreateClientInvestorDetailsFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Read once from the session in init. Any-case "NSE" selects the NSE masters, single name
     * fields and a code-valued country. Every other value takes the BSE path, but the
     * gateway-specific checks in isValidData fire only for an explicit "BSE" or "NSE".
     */
    private String gwName;
    private LinearLayout llApplicant2;
    private LinearLayout llApplicant3;
    private LinearLayout llGuardianDetails;
    private TextView tvNomineeLabel;
    private EditText holding_nature;
    private EditText tax_status;
    private EditText name_1;
    private TextInputLayout inputPan;
    private TextInputLayout inputPlaceOfBirth;
    private TextInputLayout inputAnnualIncome;

    /**
     * Code and description lists are filled in pairs by the XML readers, so index i in one list
     * matches index i in the other. The pick dialogs show the descriptions and store the code
     * found at the chosen index.
     */
    private List<String> occupationCodeList;
    private List<String> occupationDescriptionList;

    private List<String> taxStatusCodeList;
    private List<String> taxStatusDescriptionList;

    private List<String> holdingNatureCodeList;
    private List<String> holdingNatureDescriptionList;

    /**
     * Unlike the other pickers, the country dialog stores a value that depends on the gateway: the
     * code at the chosen index for NSE, the name for every other gateway.
     */
    private List<String> countryCodeList;
    private List<String> countryNameList;

    /**
     * Each holds the text of the service_return_code element from its master response, and stays
     * null if no such element was parsed. The zip subscribers treat loading as successful only
     * when all four equal "0".
     */
    private String taxStatusApiCode;
    private String holdingNatureApiCode;
    private String occupationApiCode;
    private String countryApiCode;

    /**
     * Rebuilt every time the annual-income dialog opens. The labels must match the switch cases in
     * that dialog's click handler word for word.
     */
    private List<String> annualIncomeList;

    /**
     * Filled only by generateClientCode, which runs on the non-NSE path. It stays null under NSE
     * or when that call fails, and is forwarded as null.
     */
    private String clientCode;
    /**
     * Codes, not labels. holdingNature "SI" is single holding; null or empty means nothing chosen,
     * and isValidData rejects that.
     */
    private String taxStatus;
    private String holdingNature;
    private String applicantFirstName;
    private String applicantLastName;
    private String applicantName1;
    /**
     * Primary PAN field value. isValidData overwrites it, and most of the string fields below,
     * from the views before any check runs.
     */
    private String pan1 = "";
    private String dob;
    private String gender;

    private String secondApplicantFirstName = "";
    private String secondApplicantLastName = "";
    private String applicantName2 = "";
    private String pan2 = "";
    /**
     * dob2, dob3 and guardianDob are never reread from the views. Their "" default is what
     * validation sees and what gets forwarded until the matching date picker sets them.
     */
    private String dob2 = "";
    private String email2 = "";
    private String mobile2 = "";
    /**
     * Income code "31" to "36", set by the annual-income dialog or taken from the investor details
     * response. Null means no income chosen yet.
     */
    private String annualIncome;

    private String thirdApplicantFirstName = "";
    private String thirdApplicantLastName = "";
    private String applicantName3 = "";
    private String pan3 = "";
    private String dob3 = "";
    private String email3 = "";
    private String mobile3 = "";
    private String occupation;

    private String guardianFirstName = "";
    private String guardianLastName = "";
    private String guardianName = "";
    private String guardianPan = "";
    private String guardianDob = "";

    private String nomineeName = "";
    private String nomineeRelation = "";

    /**
     * Both flags are set by updateScreenForTaxStatus, and nomineeRequired also by
     * updateScreenForHoldingNature. isValidData reads them to decide which nominee, PAN and
     * guardian checks apply.
     */
    private boolean nomineeRequired = true;
    private boolean minor = false;
    private String placeOfBirth;
    private String countryOfBirth;

    /**
     * First element of the getinvestordetails "results" array. It stays null until a response with
     * code 1 and at least one result arrives.
     */
    private JSONObject jsonObject;

    /**
     * Handshake for the KYC step. The proceed handler resets all three fields, then each of the
     * two applicant slots settles by adding one to panResponseCount. panCardsValidated acts once
     * the count reaches 2, reading the two flags to decide what happens next.
     */
    private boolean isSecondApplicantPanValid = false;
    private boolean isThirdApplicantPanValid = false;
    private int panResponseCount = 0;

    /**
     * No arguments are set here; everything the form needs comes from the session and from network
     * calls made in init.
     */
    public static CreateClientInvestorDetailsFragment newInstance() {
        return new CreateClientInvestorDetailsFragment();
    }

    /**
     * Either Config flag selects the common layout. init looks up the same view IDs in whichever
     * layout is inflated and calls methods on them without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_client_investor_details, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_client_investor_details, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it reads everything through
        // getView(), which is non-null only after onCreateView has returned.
        init();
    }

    private void init() {
        inputPan = getView().findViewById(R.id.inputPAN);
        name_1 = getView().findViewById(R.id.name_1);
        holding_nature = getView().findViewById(R.id.holding_nature);
        tax_status = getView().findViewById(R.id.tax_status);

        llApplicant2 = getView().findViewById(R.id.llApplicant2);
        llApplicant3 = getView().findViewById(R.id.llApplicant3);
        llGuardianDetails = getView().findViewById(R.id.llGuardianDetails);
        tvNomineeLabel = getView().findViewById(R.id.tvNomineeLabel);

        inputPlaceOfBirth = getView().findViewById(R.id.inputPlaceOfBirth);
        inputAnnualIncome = getView().findViewById(R.id.inputAnnualIncome);

        // gwName is read before any branching below; the dialogs and validation also consult it
        // later.
        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");
        taxStatusCodeList = new ArrayList<>();
        taxStatusDescriptionList = new ArrayList<>();

        holdingNatureCodeList = new ArrayList<>();
        holdingNatureDescriptionList = new ArrayList<>();

        occupationCodeList = new ArrayList<>();
        occupationDescriptionList = new ArrayList<>();

        countryCodeList = new ArrayList<>();
        countryNameList = new ArrayList<>();

        // When the session already holds a PAN, it is shown in the field and the field is made
        // unclickable and unfocusable, so the user cannot edit it.
        if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "pan"))) {
            inputPan.getEditText().setText(SessionUtil.getValueForKey(getActivity(), "pan"));
            inputPan.getEditText().setClickable(false);
            inputPan.getEditText().setFocusableInTouchMode(false);
            inputPan.getEditText().setFocusable(false);
        }

        getView().findViewById(R.id.tax_status).setOnClickListener(v -> showTaxStatusDialog());

        // This listener is replaced or removed whenever a tax status is picked, because
        // updateScreenForTaxStatus decides whether holding nature stays selectable.
        holding_nature.setOnClickListener(v -> showHoldingNatureDialog());

        // Each picker keeps its own Calendar, so reopening a picker starts at the date picked
        // there last. Every picker starts at today, except that myCalendar may be moved to the
        // stored investor date of birth.
        Calendar myCalendar = Calendar.getInstance();
        Calendar myCalendar1 = Calendar.getInstance();
        Calendar myCalendar2 = Calendar.getInstance();
        // The stored date is parsed as "dd-MMM-yyyy". On ParseException the stack trace is printed
        // and the picker simply opens at today.
        if (SessionUtil.hasKey(getActivity(), "investorDob")) {
            DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                myCalendar.setTime(df.parse(SessionUtil.getValueForKey(getActivity(), "investorDob")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // DatePickerDialog reports months zero-based, and Calendar.set takes the same zero-based
        // month. Picking 5 March 1990 gives monthOfYear 2, and the field shows "05/03/1990".
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear,
                                                   dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            // This listener only writes the view. The primary dob is read back from that view in
            // isValidData.
            myCalendar.set(year, monthOfYear, dayOfMonth);
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.dob)).setText(df.format(c.getTime()));

        };

        getView().findViewById(R.id.dob).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show());

        // Unlike the primary listener, this one also stores dob2, because isValidData never
        // rereads dob2 from its view.
        DatePickerDialog.OnDateSetListener date1 = (view, year, monthOfYear,
                                                    dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            myCalendar1.set(year, monthOfYear, dayOfMonth);
            Date picked = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.dob2)).setText(df.format(picked));

            dob2 = df.format(picked);
        };

        getView().findViewById(R.id.dob2).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), date1,
                        myCalendar1.get(Calendar.YEAR),
                        myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show());

        // Same pattern for the third applicant: dob3 must be set here since validation uses only
        // the field value.
        DatePickerDialog.OnDateSetListener date2 = (view, year, monthOfYear,
                                                    dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            myCalendar2.set(year, monthOfYear, dayOfMonth);
            Date picked = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.dob3)).setText(df.format(picked));

            dob3 = df.format(picked);
        };

        getView().findViewById(R.id.dob3).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), date2,
                        myCalendar2.get(Calendar.YEAR),
                        myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show());

        Calendar myCalendarGuardian = Calendar.getInstance();

        // The guardian date is kept in guardianDob for the same reason. isValidData demands it
        // only for a BSE minor.
        DatePickerDialog.OnDateSetListener dateGuardian = (view, year, monthOfYear,
                                                           dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            myCalendarGuardian.set(year, monthOfYear, dayOfMonth);
            Date picked = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.etGuardianDob)).setText(df.format(picked));

            guardianDob = df.format(picked);
        };

        getView().findViewById(R.id.etGuardianDob).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), dateGuardian,
                        myCalendarGuardian.get(Calendar.YEAR),
                        myCalendarGuardian.get(Calendar.MONTH),
                        myCalendarGuardian.get(Calendar.DAY_OF_MONTH)).show());

        getView().findViewById(R.id.occupation).setOnClickListener(v -> showOccupationDialog());

        getView().findViewById(R.id.countryOfBirth).setOnClickListener(v -> showCountryOfBirthDialog());

        // The annual-income field opens a fixed list instead of taking typed text, so annualIncome
        // always holds one of the six codes.
        inputAnnualIncome.getEditText().setOnClickListener(v -> showAnnualIncomeDialog());

        // Proceed runs the whole validation first. Only a fully valid form reaches the KYC
        // handshake, and the next step opens from panCardsValidated or from the dialog shown
        // there.
        getView().findViewById(R.id.rlProceed).setOnClickListener(view -> {
            if (isValidData()) {
                // Reset on every tap, so a previous attempt's count or flags cannot carry over
                // into this one.
                panResponseCount = 0;
                isSecondApplicantPanValid = false;
                isThirdApplicantPanValid = false;

                // Example: applicant 2 visible with a PAN, applicant 3 hidden. The count becomes 1
                // here from the third slot, the call at the end sees 1 and does nothing, and the
                // KYC response for applicant 2 raises it to 2 and decides.
                if (llApplicant2.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(pan2)) {
                        // arePanCardsValid checks both PANs at once, so an invalid third PAN stops
                        // the attempt before any request goes out for the second.
                        if (arePanCardsValid()) {
                            Utility.showProgressDialog(getActivity());
                            checkKYCStatus(2, pan2);
                        } else {
                            return;
                        }
                    } else {
                        // A visible applicant with no PAN counts as settled and valid without a
                        // request.
                        isSecondApplicantPanValid = true;
                        ++panResponseCount;
                    }
                } else {
                    isSecondApplicantPanValid = true;
                    ++panResponseCount;
                }

                if (llApplicant3.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(pan3)) {
                        if (arePanCardsValid()) {
                            Utility.showProgressDialog(getActivity());
                            checkKYCStatus(3, pan3);
                        } else {
                            // Returning here leaves the count below 2, so nothing proceeds and the
                            // user stays on the form after the toast.
                            return;
                        }
                    } else {
                        isThirdApplicantPanValid = true;
                        ++panResponseCount;
                    }
                } else {
                    isThirdApplicantPanValid = true;
                    ++panResponseCount;
                }

                // Covers the case where neither slot needed a request: both were counted
                // synchronously and the count is already 2. After an issued request, this call
                // sees a lower count and does nothing.
                panCardsValidated();
            }
        });

        // The investor-details call runs alongside the master loads below; its response fills
        // fields independently of them.
        getInvestorDetails();
        if ("NSE".equalsIgnoreCase(gwName)) {
            ((TextView) getView().findViewById(R.id.name_1)).setText(SessionUtil.getValueForKey(getActivity(), "investorName"));
            getView().findViewById(R.id.tilApplicantFirstName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilApplicantLastName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilSecondApplicantFirstName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilSecondApplicantLastName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilThirdApplicantFirstName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilThirdApplicantLastName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilGuardianFirstName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilGuardianLastName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilGuardianDob).setVisibility(View.GONE);
            // NSE stores country codes, so the default is a code. The non-NSE branch defaults to a
            // name instead.
            countryOfBirth = "IND";
            fetchNSEMasters();
        } else {
            // The first word becomes the first name and each later word is appended after a space.
            // "A B C" gives first "A" and last " B C", with a leading space. An empty name splits
            // to one empty word, giving empty first and last names.
            String[] investorNames = SessionUtil.getValueForKey(getActivity(), "investorName").split(" ");
            if (investorNames.length > 0) {
                ((TextView) getView().findViewById(R.id.etApplicantFirstName)).setText(investorNames[0]);
                String lastName = "";
                for (int i = 1; i < investorNames.length; i++) {
                    lastName += " " + investorNames[i];
                }
                ((TextView) getView().findViewById(R.id.etApplicantLastName)).setText(lastName);
            }

            // The non-NSE layout uses first/last name fields, so the single-name inputs and the
            // email and mobile inputs of applicants 2 and 3 are hidden.
            getView().findViewById(R.id.tilApplicantName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilSecondApplicantName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilThirdApplicantName).setVisibility(View.GONE);
            getView().findViewById(R.id.tilGuardianName).setVisibility(View.GONE);

            getView().findViewById(R.id.inputEmail2).setVisibility(View.GONE);
            getView().findViewById(R.id.inputEmail3).setVisibility(View.GONE);
            getView().findViewById(R.id.inputMobile2).setVisibility(View.GONE);
            getView().findViewById(R.id.inputMobile3).setVisibility(View.GONE);

            countryOfBirth = "India";
            // The client code is requested before the masters; the two calls are independent and
            // nothing waits for the code.
            generateClientCode();
            fetchBseMasters();
        }
    }

    /**
     * Empty PANs pass, since those applicants are treated as valid without a check. The second PAN
     * is checked first, so at most one toast appears.
     */
    private boolean arePanCardsValid() {
        if (!TextUtils.isEmpty(pan2) && !Utility.isValidPanNumber(pan2)) {
            Toast.makeText(getActivity(), "2nd Applicant Pan is invalid", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!TextUtils.isEmpty(pan3) && !Utility.isValidPanNumber(pan3)) {
            Toast.makeText(getActivity(), "3rd Applicant Pan is invalid", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Every path below, whether response, failure or no network, adds exactly one to
     * panResponseCount and then calls panCardsValidated. That keeps the count reaching 2 no matter
     * how the request ends.
     */
    private void checkKYCStatus(int applicantNo, String pan) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            RestClient.checkKYCStatus(Config.getArn(getActivity()), SessionUtil.getValueForKey(getActivity(), "investorId"), pan, new Callback<CheckKycResponse>() {
                @Override
                public void onResponse(Call<CheckKycResponse> call, Response<CheckKycResponse> response) {
                    panResponseCount++;
                    CheckKycResponse checkKycResponse = response.body();
                    // A null body or a non-success response leaves the flag at the false set on
                    // proceed, so that applicant is reported as not KYC-compliant.
                    if (checkKycResponse != null && checkKycResponse.isSuccess()) {
                        String kycStatus = checkKycResponse.getData().getKycStatus();
                        // UNKNOWN, FAILED and REJECTED, compared without regard to case, mark the
                        // applicant invalid; any other status marks it valid.
                        if (kycStatus.equalsIgnoreCase(KycStatusEnum.UNKNOWN.name()) || kycStatus.equalsIgnoreCase(KycStatusEnum.FAILED.name()) || kycStatus.equalsIgnoreCase(KycStatusEnum.REJECTED.name())) {
                            if (applicantNo == 2) {
                                isSecondApplicantPanValid = false;
                            } else if (applicantNo == 3) {
                                isThirdApplicantPanValid = false;
                            }
                        } else {
                            if (applicantNo == 2) {
                                isSecondApplicantPanValid = true;
                            } else if (applicantNo == 3) {
                                isThirdApplicantPanValid = true;
                            }
                        }
                    }
                    panCardsValidated();
                }

                @Override
                public void onFailure(Call<CheckKycResponse> call, Throwable t) {
                    // The error dialog comes first, but the slot still counts as settled, so the
                    // flow goes on to the invalid-PAN dialog with this applicant's flag false.
                    String errorMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                    panResponseCount++;
                    panCardsValidated();
                }
            });
        } else {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            panResponseCount++;
            panCardsValidated();
        }
    }

    /**
     * Does nothing below a count of 2. At 2 it either opens the contact step directly or asks the
     * user first.
     */
    private void panCardsValidated() {
        if (panResponseCount == 2) {
            // Dismissed only once both slots settle, so one dialog covers one or two requests in
            // flight.
            Utility.dismissProgressDialog();
            if ((isSecondApplicantPanValid && isThirdApplicantPanValid)) {
                moveToContactDetails();
            } else {
                showPanInvalidDialog();
            }
        }
    }

    /**
     * Chooses the text from which flags are false. With the second valid and the third not, the
     * second branch applies. Continue still opens the contact step, so a failed KYC check warns
     * but does not block.
     */
    private void showPanInvalidDialog() {
        String message = "";
        if (!isSecondApplicantPanValid && !isThirdApplicantPanValid) {
            message = "2nd and 3rd applicants are not KYC complaint. KYC & FATCA of additional applicant are mandatory for account to be approved";
        } else if (!isThirdApplicantPanValid) {
            message = "3rd applicant is not KYC complaint. KYC & FATCA of additional applicant are mandatory for account to be approved";
        } else if (!isSecondApplicantPanValid) {
            message = "2nd applicant is not KYC complaint. KYC & FATCA of additional applicant are mandatory for account to be approved";
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Proceeding here forwards the same field values as the all-valid path.
                        moveToContactDetails();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Keys and values here are what the contact-details fragment reads, so renaming a key breaks
     * that step. jsonObject comes from getInvestorDetails; without it the next step is left
     * unfilled.
     */
    private void moveToContactDetails() {
        Bundle bundle = new Bundle();
        bundle.putString("clientCode", clientCode);
        bundle.putString("taxStatus", taxStatus);
        bundle.putString("holdingNature", holdingNature);
        // The label currently shown in the holding nature field is sent alongside the
        // holdingNature code.
        bundle.putString("holdingNature_text", holding_nature.getText().toString());
        bundle.putString("gender", gender);
        bundle.putString("occupation", occupation);
        bundle.putString("applicantFirstName", applicantFirstName);
        bundle.putString("applicantLastName", applicantLastName);
        bundle.putString("applicantName1", applicantName1);
        bundle.putString("pan1", pan1);
        bundle.putString("dob", dob);
        bundle.putString("secondApplicantFirstName", secondApplicantFirstName);
        bundle.putString("secondApplicantLastName", secondApplicantLastName);
        bundle.putString("applicantName2", applicantName2);
        bundle.putString("pan2", pan2);
        bundle.putString("email2", email2);
        bundle.putString("mobile2", mobile2);
        bundle.putString("thirdApplicantFirstName", thirdApplicantFirstName);
        bundle.putString("thirdApplicantLastName", thirdApplicantLastName);
        bundle.putString("applicantName3", applicantName3);
        bundle.putString("pan3", pan3);
        bundle.putString("email3", email3);
        bundle.putString("mobile3", mobile3);
        bundle.putString("guardianFirstName", guardianFirstName);
        bundle.putString("guardianLastName", guardianLastName);
        bundle.putString("guardianName", guardianName);
        bundle.putString("guardianPan", guardianPan);
        bundle.putString("guardianDob", guardianDob);
        bundle.putString("nomineeName", nomineeName);
        bundle.putString("nomineeRelation", nomineeRelation);
        bundle.putBoolean("nomineeRequired", nomineeRequired);
        bundle.putBoolean("minor", minor);
        bundle.putString("placeOfBirth", placeOfBirth);
        bundle.putString("countryOfBirth", countryOfBirth);
        bundle.putString("annualIncome", annualIncome);
        // Depends on getInvestorDetails having returned at least one result. Before that,
        // jsonObject is null and an empty userInfo is sent.
        bundle.putString("userInfo", jsonObject != null ? jsonObject.toString() : "");
        // Both descriptions are taken from the view text, so they reflect whatever the field
        // shows, including text set by getInvestorDetails.
        bundle.putString("occupationDesc", ((TextView) getView().findViewById(R.id.occupation)).getText().toString());
        bundle.putString("taxStatusDesc", ((TextView) getView().findViewById(R.id.tax_status)).getText().toString());
        // These come from the date-picker listeners, not from the views, so an unpicked date is
        // forwarded as "".
        bundle.putString("secondApplicantDob", dob2);
        bundle.putString("thirdApplicantDob", dob3);

        CreateClientContactDetailsFragment createClientContactDetailsFragment = CreateClientContactDetailsFragment.newInstance();
        createClientContactDetailsFragment.setArguments(bundle);
        // add rather than replace keeps this fragment in the container beneath the new one. The
        // back-stack entry lets Back return here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, createClientContactDetailsFragment)
                .addToBackStack(CreateClientContactDetailsFragment.class.getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Fetches the logged-in investor's stored details and prefills name, date of birth, place of
     * birth, income and gender. It also sets default tax status and holding nature, and keeps the
     * first result for the next step.
     */
    private void getInvestorDetails() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            // Credentials are sent only if present in the session; without them the request still
            // goes out, without log or pwd.
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }
            params.put("svc", "getinvestordetails");
            params.put("tojson", 1);
            // With the individual-portfolio flag "true", a missing or non-numeric
            // currentInvestorId makes Long.parseLong throw NumberFormatException before the
            // request is made.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView"))) {
                params.put("invid", Long.parseLong(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")));
            }
            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(
                    getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // Only code 1 with a non-empty results array is used. Any other reply,
                            // or a JSONException, changes nothing and shows no message.
                            if (object.getInt("code") == 1) {
                                JSONArray results = object.getJSONArray("results");
                                if (results.length() > 0) {
                                    jsonObject = results.getJSONObject(0);
                                    // The response can arrive after the view is gone; the null
                                    // check keeps the field updates from running then, though
                                    // jsonObject is still stored.
                                    if (getView() != null) {
                                        if (!TextUtils.isEmpty(jsonObject.optString("name"))) {
                                            // Under NSE the server-side name fills the single name
                                            // field and locks it. Otherwise it is split into first
                                            // and last name exactly as in init.
                                            if ("NSE".equalsIgnoreCase(gwName)) {
                                                ((EditText) getView().findViewById(R.id.name_1)).setText(jsonObject.optString("name"));
                                                getView().findViewById(R.id.name_1).setClickable(false);
                                                getView().findViewById(R.id.name_1).setFocusable(false);
                                                getView().findViewById(R.id.name_1).setFocusableInTouchMode(false);
                                            } else {
                                                String[] investorNames = jsonObject.optString("name").split(" ");
                                                if (investorNames.length > 0) {
                                                    ((TextView) getView().findViewById(R.id.etApplicantFirstName)).setText(investorNames[0]);
                                                    String lastName = "";
                                                    for (int i = 1; i < investorNames.length; i++) {
                                                        lastName += " " + investorNames[i];
                                                    }
                                                    ((TextView) getView().findViewById(R.id.etApplicantLastName)).setText(lastName);
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(jsonObject.optString("dob"))) {
                                            // The server date is converted from "dd-MMM-yyyy" to
                                            // "dd/MM/yyyy", for example "05-Mar-1990" to
                                            // "05/03/1990". The field is then locked and its click
                                            // listener removed, so the picker can no longer change
                                            // it.
                                            String dob = DateUtils.changeDateFormat(jsonObject.optString("dob"), "dd-MMM-yyyy", "dd/MM/yyyy");
                                            ((EditText) getView().findViewById(R.id.dob)).setText(dob);
                                            getView().findViewById(R.id.dob).setClickable(false);
                                            getView().findViewById(R.id.dob).setFocusable(false);
                                            getView().findViewById(R.id.dob).setFocusableInTouchMode(false);
                                            getView().findViewById(R.id.dob).setOnClickListener(null);
                                        }
                                        if (!TextUtils.isEmpty(jsonObject.optString("birth_place"))) {
                                            inputPlaceOfBirth.getEditText().setText(jsonObject.optString("birth_place"));
                                        }
                                        // The code is stored as given. Codes "31" to "36" map to
                                        // the same labels the income dialog uses; any other code
                                        // leaves the field text empty while annualIncome is still
                                        // set, so validation passes.
                                        if (!TextUtils.isEmpty(jsonObject.optString("income"))) {
                                            annualIncome = jsonObject.optString("income");
                                            String incomeText = "";
                                            switch (jsonObject.optString("income")) {
                                                case "31":
                                                    incomeText = "Below 1 Lakh";
                                                    break;
                                                case "32":
                                                    incomeText = "1 Lac to 5 Lacs";
                                                    break;
                                                case "33":
                                                    incomeText = "5 Lacs to 10 Lacs";
                                                    break;
                                                case "34":
                                                    incomeText = "10 Lacs to 25 Lacs";
                                                    break;
                                                case "35":
                                                    incomeText = "25 Lacs to 1 Crore";
                                                    break;
                                                case "36":
                                                    incomeText = "Above 1 Crore";
                                                    break;
                                            }
                                            inputAnnualIncome.getEditText().setText(incomeText);
                                        }
                                        ((EditText) getView().findViewById(R.id.countryOfBirth)).setText("India");

                                        // These defaults are set directly without running
                                        // updateScreenForTaxStatus, so the layout and the minor
                                        // and nominee flags are not recalculated. A response
                                        // arriving after the user picked values overwrites those
                                        // picks.
                                        tax_status.setText("Individual");
                                        taxStatus = "01";
                                        holdingNature = "SI";
                                        holding_nature.setText("Single");

                                        // "M" or "F" checks the matching radio button, looked up
                                        // through the activity. Any other value leaves the group
                                        // unchanged.
                                        if (jsonObject.has("gender")) {
                                            switch (jsonObject.optString("gender")) {
                                                case "M":
                                                    ((RadioButton) getActivity().findViewById(R.id.rdMale)).setChecked(true);
                                                    break;
                                                case "F":
                                                    ((RadioButton) getActivity().findViewById(R.id.rdFemale)).setChecked(true);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    // Only dismisses the progress dialog; no message is shown for this case.
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    String errorMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                }
            }));
        } else {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
        }
    }

    /**
     * Loads the four BSE masters in parallel. zip waits until all four emit, and one failure sends
     * the whole load to the error consumer.
     */
    private void fetchBseMasters() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            List<Observable<String>> observables = new ArrayList<>();
            observables.add(RestClient.getBseMaster("bse.tax.asp"));
            observables.add(RestClient.getBseMaster("bse.holding.asp"));
            observables.add(RestClient.getBseMaster("bse.occupation.asp"));
            observables.add(RestClient.getBseMaster("bse.country.asp"));
            // The zip function runs on the io scheduler and does the XML parsing there. The
            // returned Object only signals completion, and the outcome is read from the four
            // return-code fields.
            Observable<Object> observable = Observable.zip(observables, new Function<Object[], Object>() {
                @Override
                public Object apply(Object[] objects) throws Exception {
                    parseTax((String) objects[0]);
                    parseHoldingNature((String) objects[1]);
                    parseOccupation((String) objects[2]);
                    parseCountry((String) objects[3]);

                    return new Object();
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Requiring "0" from every master means one missing or non-zero
                            // service_return_code blocks the form. In that case the activity is
                            // finished after a toast.
                            if (taxStatusApiCode != null && holdingNatureApiCode != null && occupationApiCode != null && countryApiCode != null
                                    && "0".equals(taxStatusApiCode) && "0".equals(holdingNatureApiCode) && "0".equals(occupationApiCode) && "0".equals(countryApiCode)) {
                                Utility.dismissProgressDialog();
                                getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                getActivity().finish();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Shows an error dialog if still attached, but unlike the
                            // code-mismatch branch it does not finish the activity.
                            Utility.dismissProgressDialog();
                            if (getActivity() != null) {
                                String message = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                                DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), message);
                            }
                        }
                    });
        } else {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            // Without a network connection the activity is finished straight after the dialog is
            // requested.
            getActivity().finish();
        }
    }

    /**
     * Loads the same four masters through the NSE endpoint. It sends the session credentials and
     * the app's base URL, and the masters are told apart by apiName.
     */
    private void fetchNSEMasters() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // The "/finnsys/app/" suffix is stripped and the rest is percent-encoded, so slashes
            // and the colon travel as escapes inside a parameter value. Java guarantees UTF-8
            // support, so the catch below does not fire in practice.
            String baseUrl = URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", "");
            try {
                baseUrl = URLEncoder.encode(baseUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The four maps differ only in apiName. The list order TAX, HOLDING_NATURE,
            // OCCUPATION, COUNTRY must match indices 0 to 3 in the zip function.
            Map<String, Object> taxRequestMap = new HashMap<>();
            taxRequestMap.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            taxRequestMap.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            taxRequestMap.put("baseUrl", baseUrl);
            taxRequestMap.put("apiName", "TAX");

            List<Observable<String>> observables = new ArrayList<>();
            observables.add(RestClient.fetchNseMaster(taxRequestMap));

            Map<String, Object> holdingNatureRequestMap = new HashMap<>();
            holdingNatureRequestMap.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            holdingNatureRequestMap.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            holdingNatureRequestMap.put("baseUrl", baseUrl);
            holdingNatureRequestMap.put("apiName", "HOLDING_NATURE");
            observables.add(RestClient.fetchNseMaster(holdingNatureRequestMap));

            Map<String, Object> occupationRequestMap = new HashMap<>();
            occupationRequestMap.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            occupationRequestMap.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            occupationRequestMap.put("baseUrl", baseUrl);
            occupationRequestMap.put("apiName", "OCCUPATION");
            observables.add(RestClient.fetchNseMaster(occupationRequestMap));

            Map<String, Object> countryRequestMap = new HashMap<>();
            countryRequestMap.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            countryRequestMap.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            countryRequestMap.put("baseUrl", baseUrl);
            countryRequestMap.put("apiName", "COUNTRY");
            observables.add(RestClient.fetchNseMaster(countryRequestMap));

            Observable<Object> observable = Observable.zip(observables, new Function<Object[], Object>() {
                @Override
                public Object apply(Object[] objects) throws Exception {
                    parseTax((String) objects[0]);
                    parseHoldingNature((String) objects[1]);
                    parseOccupation((String) objects[2]);
                    parseCountry((String) objects[3]);

                    return new Object();
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // The success check matches the BSE path, but a null view only skips
                            // the visibility change here.
                            if (taxStatusApiCode != null && holdingNatureApiCode != null && occupationApiCode != null && countryApiCode != null
                                    && "0".equals(taxStatusApiCode) && "0".equals(holdingNatureApiCode) && "0".equals(occupationApiCode) && "0".equals(countryApiCode)) {
                                Utility.dismissProgressDialog();
                                if (getView() != null) {
                                    getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                                }
                            } else {
                                // If any master returned "1", "Invalid NSE credentials" is
                                // appended directly to the base message. Otherwise all four codes
                                // are listed, for example tax "0" and holding "2". The activity
                                // stays open and the progress dialog is not dismissed in this
                                // branch.
                                String message = getString(R.string.error_nse_masters_with_error_code);
                                if (!("1".equals(taxStatusApiCode) || "1".equals(holdingNatureApiCode) || "1".equals(occupationApiCode) || "1".equals(countryApiCode))) {
                                    message += "\nTax Status Response Code: " + taxStatusApiCode
                                            + "\nHolding Nature Response Code: " + holdingNatureApiCode
                                            + "\nOccupation Response Code: " + occupationApiCode
                                            + "\nCountry Response Code: " + countryApiCode;
                                } else {
                                    message += "Invalid NSE credentials";
                                }

                                DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), message);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Utility.dismissProgressDialog();
                            if (getActivity() != null) {
                                String message = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                                DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), message);
                            }
                        }
                    });
        } else {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            getActivity().finish();
        }
    }

    /**
     * Shared entry for the tax master; the other three parse methods follow the same steps with
     * their own reader.
     */
    private void parseTax(String response) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // With namespace processing off, tag names come back exactly as written, prefixes
            // included, and are compared literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            // nextTag moves to the root's start tag, so the reader's loop begins inside the root.
            // Any parse error is printed and swallowed, leaving taxStatusApiCode null, which fails
            // the subscriber's check.
            parser.nextTag();

            readTaxResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every event to the end of the document. It takes the return code from
     * service_return_code and builds one pair from each tax_master record.
     */
    private void readTaxResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            // getName is null for text events, so comparing against the literal handles that. Two
            // next calls move onto the element's text and then onto its end tag.
            if ("service_return_code".equals(name)) {
                parser.next();
                taxStatusApiCode = parser.getText();
                parser.next();
            } else if ("tax_master".equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
                String taxCode = null;
                String taxDescription = null;
                // Reads child elements until this record's own end tag. Any other child element is
                // passed over.
                while (parser.next() != XmlPullParser.END_TAG || !"tax_master".equalsIgnoreCase(parser.getName())) {
                    name = parser.getName();
                    if ("tax_status_code".equalsIgnoreCase(name)) {
                        taxCode = getText(parser);
                    } else if ("tax_status_desc".equalsIgnoreCase(name)) {
                        taxDescription = getText(parser);
                    }
                }

                // A pair is added only when both code and description were found. This keeps the
                // two lists index-aligned for the dialog.
                if (taxCode != null && taxDescription != null) {
                    taxStatusCodeList.add(taxCode);
                    taxStatusDescriptionList.add(taxDescription);
                }
            }
        }
    }

    /**
     * Same steps as parseTax, feeding the holding nature reader and its return code.
     */
    private void parseHoldingNature(String response) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();

            readHoldingNatureResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as readTaxResponse, using holding_nature records with hold_nature_code and
     * hold_nature_desc children.
     */
    private void readHoldingNatureResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if ("service_return_code".equals(name)) {
                parser.next();
                holdingNatureApiCode = parser.getText();
                parser.next();
            } else if ("holding_nature".equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
                String holdingNatureCode = null;
                String holdingNatureDescription = null;
                while (parser.next() != XmlPullParser.END_TAG || !"holding_nature".equalsIgnoreCase(parser.getName())) {
                    name = parser.getName();
                    if ("hold_nature_code".equalsIgnoreCase(name)) {
                        holdingNatureCode = getText(parser);
                    } else if ("hold_nature_desc".equalsIgnoreCase(name)) {
                        holdingNatureDescription = getText(parser);
                    }
                }

                if (holdingNatureCode != null && holdingNatureDescription != null) {
                    holdingNatureCodeList.add(holdingNatureCode);
                    holdingNatureDescriptionList.add(holdingNatureDescription);
                }
            }
        }
    }

    /**
     * Same steps as parseTax, feeding the occupation reader.
     */
    private void parseOccupation(String response) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            readOccupationResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as readTaxResponse, using occupation_master records with occupation_code and
     * occupation_desc.
     */
    private void readOccupationResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if ("service_return_code".equals(name)) {
                parser.next();
                occupationApiCode = parser.getText();
                parser.next();
            } else if ("occupation_master".equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
                String occupationCode = null;
                String occupationDescription = null;
                while (parser.next() != XmlPullParser.END_TAG || !"occupation_master".equalsIgnoreCase(parser.getName())) {
                    name = parser.getName();
                    if ("occupation_code".equalsIgnoreCase(name)) {
                        occupationCode = getText(parser);
                    } else if ("occupation_desc".equalsIgnoreCase(name)) {
                        occupationDescription = getText(parser);
                    }
                }

                if (occupationCode != null && occupationDescription != null) {
                    occupationCodeList.add(occupationCode);
                    occupationDescriptionList.add(occupationDescription);
                }
            }
        }
    }

    /**
     * Same steps as parseTax, feeding the country reader.
     */
    private void parseCountry(String response) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            readCountryResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as readTaxResponse, using country_master records with country_code and
     * country_name. Both are kept because the dialog stores one or the other by gateway.
     */
    private void readCountryResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if ("service_return_code".equals(name)) {
                parser.next();
                countryApiCode = parser.getText();
                parser.next();
            } else if ("country_master".equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
                String countryCode = null;
                String countryName = null;
                while (parser.next() != XmlPullParser.END_TAG || !"country_master".equalsIgnoreCase(parser.getName())) {
                    name = parser.getName();
                    if ("country_code".equalsIgnoreCase(name)) {
                        countryCode = getText(parser);
                    } else if ("country_name".equalsIgnoreCase(name)) {
                        countryName = getText(parser);
                    }
                }

                if (countryCode != null && countryName != null) {
                    countryCodeList.add(countryCode);
                    countryNameList.add(countryName);
                }
            }
        }
    }

    /**
     * Called on an element's start tag. For <tag>text</tag> it moves to the text, reads it, then
     * moves to the end tag. For an element with no text the first next lands on the end tag and
     * the method returns null.
     */
    private String getText(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        String text = parser.getText();
        parser.next();
        return text;
    }

    /**
     * Asks the server for a client code. Code 1 stores "bsecode"; any other code, a parse error, a
     * failure or an error response leaves clientCode unchanged and shows nothing.
     */
    private void generateClientCode() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }
            params.put("svc", "generatebseclientcode");
            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.body() != null) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (object.getInt("code") == 1) {
                                clientCode = object.getString("bsecode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }

                @Override
                public void onResponseError() {

                }
            }));
        } else {
            // This dialog does not stop init; the master load that follows checks connectivity
            // again.
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * The list comes from the tax master. Opened before the masters finish loading, it shows
     * whatever has been parsed so far, which may be nothing.
     */
    private void showTaxStatusDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        builderSingle.setTitle("Select Tax Status");
        arrayAdapter.addAll(taxStatusDescriptionList);

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code at the same index as the tapped description. updateScreenForTaxStatus
                // runs before the label is set, and may itself reset the holding nature field.
                taxStatus = taxStatusCodeList.get(which);
                updateScreenForTaxStatus();
                ((TextView) getView().findViewById(R.id.tax_status)).setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();

    }

    private void showHoldingNatureDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        builderSingle.setTitle("Select Holding Nature");
        arrayAdapter.addAll(holdingNatureDescriptionList);

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a non-"SI" holding shows applicants 2 and 3 and makes the nominee
                // optional; "SI" hides them and requires a nominee.
                holdingNature = holdingNatureCodeList.get(which);
                updateScreenForHoldingNature();
                holding_nature.setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();

    }

    private void showOccupationDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        builderSingle.setTitle("Select Occupation");
        arrayAdapter.addAll(occupationDescriptionList);

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The occupation code, not the label, is what validation checks and what is
                // forwarded.
                occupation = occupationCodeList.get(which);
                ((TextView) getView().findViewById(R.id.occupation)).setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();

    }

    private void showCountryOfBirthDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        builderSingle.setTitle("Select Country of Birth");
        arrayAdapter.addAll(countryNameList);

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NSE stores the country code and other gateways the name, matching the "IND" and
                // "India" defaults set in init.
                if ("NSE".equalsIgnoreCase(gwName)) {
                    countryOfBirth = countryCodeList.get(which);
                } else {
                    countryOfBirth = countryNameList.get(which);
                }
                ((TextView) getView().findViewById(R.id.countryOfBirth)).setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();

    }

    /**
     * Offers six fixed income bands and stores the matching code.
     */
    private void showAnnualIncomeDialog() {
        annualIncomeList = new ArrayList<>();
        annualIncomeList.add("Below 1 Lakh");
        annualIncomeList.add("1 Lac to 5 Lacs");
        annualIncomeList.add("5 Lacs to 10 Lacs");
        annualIncomeList.add("10 Lacs to 25 Lacs");
        annualIncomeList.add("25 Lacs to 1 Crore");
        annualIncomeList.add("Above 1 Crore");
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        builderSingle.setTitle("Select Annual Income");
        arrayAdapter.addAll(annualIncomeList);

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Maps the label back to a code. Index 2, "5 Lacs to 10 Lacs", stores "33". These
                // codes are the ones getInvestorDetails turns back into labels.
                String annualIncomeSelected = annualIncomeList.get(i);
                switch (annualIncomeSelected) {
                    case "Below 1 Lakh":
                        annualIncome = "31";
                        break;
                    case "1 Lac to 5 Lacs":
                        annualIncome = "32";
                        break;
                    case "5 Lacs to 10 Lacs":
                        annualIncome = "33";
                        break;
                    case "10 Lacs to 25 Lacs":
                        annualIncome = "34";
                        break;
                    case "25 Lacs to 1 Crore":
                        annualIncome = "35";
                        break;
                    case "Above 1 Crore":
                        annualIncome = "36";
                        break;
                }
                inputAnnualIncome.getEditText().setText(annualIncomeList.get(i));
                dialogInterface.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * Reshapes the form for the chosen tax status. It sets holding nature, name hint, PAN and
     * section visibility, and the minor and nomineeRequired flags.
     */
    private void updateScreenForTaxStatus() {
        // The listener is removed first, so only branches that re-add it leave holding nature
        // selectable. The others force "SI".
        holding_nature.setOnClickListener(null);

        // Minor
        if ("02".equalsIgnoreCase(taxStatus) || "26".equalsIgnoreCase(taxStatus) || "28".equalsIgnoreCase(taxStatus) || "42".equalsIgnoreCase(taxStatus)) {
            // Minor: PAN hidden, guardian shown, nominee optional. isValidData then skips the
            // primary PAN check and asks for guardian details.
            holdingNature = "SI";
            holding_nature.setText("Single");
            name_1.setHint("Minor Investor Name");
            inputPan.setVisibility(View.GONE);
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.VISIBLE);
            tvNomineeLabel.setText("Nominee Details (Optional)");
            nomineeRequired = false;
            minor = true;
        }
        else if ("03".equalsIgnoreCase(taxStatus)
                || "05".equalsIgnoreCase(taxStatus)
                || "12".equalsIgnoreCase(taxStatus)
                || "07".equalsIgnoreCase(taxStatus)
                || "04".equalsIgnoreCase(taxStatus)
                || "23".equalsIgnoreCase(taxStatus)
                || "38".equalsIgnoreCase(taxStatus)
                || "72".equalsIgnoreCase(taxStatus)
                || "33".equalsIgnoreCase(taxStatus)
                || "47".equalsIgnoreCase(taxStatus)
                || "35".equalsIgnoreCase(taxStatus)
                || "36".equalsIgnoreCase(taxStatus)
                || "37".equalsIgnoreCase(taxStatus)
                || "27".equalsIgnoreCase(taxStatus)
                || "48".equalsIgnoreCase(taxStatus)
                || "10".equalsIgnoreCase(taxStatus)
                || "22".equalsIgnoreCase(taxStatus)
                || "06".equalsIgnoreCase(taxStatus)
                || "34".equalsIgnoreCase(taxStatus)
                || "31".equalsIgnoreCase(taxStatus)
                || "43".equalsIgnoreCase(taxStatus)
                || "45".equalsIgnoreCase(taxStatus)
                || "46".equalsIgnoreCase(taxStatus)
                || "44".equalsIgnoreCase(taxStatus)
                || "09".equalsIgnoreCase(taxStatus)
                || "32".equalsIgnoreCase(taxStatus)
                || "08".equalsIgnoreCase(taxStatus)) {
            // These codes force single holding with PAN and no guardian, and make the nominee
            // optional.
            holdingNature = "SI";
            holding_nature.setText("Single");
            name_1.setHint("Full Name");
            inputPan.setVisibility(View.VISIBLE);
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.GONE);
            tvNomineeLabel.setText("Nominee Details (Optional)");
            nomineeRequired = false;
            minor = false;
        }
        else if ("13".equalsIgnoreCase(taxStatus)) {
            // The same single-holding layout, except that the nominee becomes required.
            holdingNature = "SI";
            holding_nature.setText("Single");
            name_1.setHint("Full Name");
            inputPan.setVisibility(View.VISIBLE);
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.GONE);
            tvNomineeLabel.setText("Nominee Details");
            nomineeRequired = true;
            minor = false;
        }
        else if ("41".equalsIgnoreCase(taxStatus)) {
            // Holding nature becomes selectable again and is cleared, so the user must choose one
            // before validation passes. The nominee is optional.
            holding_nature.setOnClickListener(v -> showHoldingNatureDialog());
            holdingNature = null;
            holding_nature.setText("Select Holding Nature");
            name_1.setHint("Full Name");
            inputPan.setVisibility(View.VISIBLE);
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.GONE);
            tvNomineeLabel.setText("Nominee Details (Optional)");
            nomineeRequired = false;
            minor = false;
        }
        // Others
        else {
            // Any other code also clears holding nature but leaves nomineeRequired as it was. For
            // example, after a minor code set it false, it stays false until a holding nature is
            // picked.
            holding_nature.setOnClickListener(v -> showHoldingNatureDialog());
            holdingNature = null;
            holding_nature.setText("Select Holding Nature");
            name_1.setHint("Full Name");
            inputPan.setVisibility(View.VISIBLE);
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.GONE);
            tvNomineeLabel.setText("Nominee Details");
            minor = false;
        }
    }

    /**
     * The guardian section is hidden in both branches. This is reached only from the holding
     * dialog, which minor tax statuses disable.
     */
    private void updateScreenForHoldingNature() {
        if ("SI".equalsIgnoreCase(holdingNature)) {
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.GONE);
            nomineeRequired = true;
        } else {
            llApplicant2.setVisibility(View.VISIBLE);
            llApplicant3.setVisibility(View.VISIBLE);
            llGuardianDetails.setVisibility(View.GONE);
            nomineeRequired = false;
        }
    }

    private boolean isValidData() {
        // A host started with single_user_present set cannot create another single-holding
        // account; this is checked before any field is read.
        if (getActivity() instanceof CreateClientActivity
                && getActivity().getIntent() != null
                && getActivity().getIntent().getBooleanExtra("single_user_present", false)
                && "SI".equalsIgnoreCase(holdingNature)) {
            DialogUtil.showDialog(getActivity(), "", "Multiple account with holding nature single cannot be created.");
            return false;
        }

        // Every view value is copied into the fields first. The checks below, and the later
        // bundle, use these copies.
        applicantFirstName = ((EditText) getView().findViewById(R.id.etApplicantFirstName)).getText().toString();
        applicantLastName = ((EditText) getView().findViewById(R.id.etApplicantLastName)).getText().toString();
        applicantName1 = ((EditText) getView().findViewById(R.id.name_1)).getText().toString();
        pan1 = ((EditText) getView().findViewById(R.id.pan_1)).getText().toString();
        dob = ((EditText) getView().findViewById(R.id.dob)).getText().toString();

        secondApplicantFirstName = ((EditText) getView().findViewById(R.id.etSecondApplicantFirstName)).getText().toString();
        secondApplicantLastName = ((EditText) getView().findViewById(R.id.etSecondApplicantLastName)).getText().toString();
        applicantName2 = ((EditText) getView().findViewById(R.id.name_2)).getText().toString();
        pan2 = ((EditText) getView().findViewById(R.id.pan_2)).getText().toString();
        email2 = ((EditText) getView().findViewById(R.id.email2)).getText().toString();
        mobile2 = ((EditText) getView().findViewById(R.id.mobile2)).getText().toString();

        thirdApplicantFirstName = ((EditText) getView().findViewById(R.id.etThirdApplicantFirstName)).getText().toString();
        thirdApplicantLastName = ((EditText) getView().findViewById(R.id.etThirdApplicantLastName)).getText().toString();
        applicantName3 = ((EditText) getView().findViewById(R.id.name_3)).getText().toString();
        pan3 = ((EditText) getView().findViewById(R.id.pan_3)).getText().toString();
        email3 = ((EditText) getView().findViewById(R.id.email3)).getText().toString();
        mobile3 = ((EditText) getView().findViewById(R.id.mobile3)).getText().toString();

        guardianFirstName = ((EditText) getView().findViewById(R.id.etGuardianFirstName)).getText().toString();
        guardianLastName = ((EditText) getView().findViewById(R.id.etGuardianLastName)).getText().toString();
        guardianName = ((EditText) getView().findViewById(R.id.guardian_name)).getText().toString();
        guardianPan = ((EditText) getView().findViewById(R.id.guardian_pan)).getText().toString();

        nomineeName = ((EditText) getView().findViewById(R.id.nominee_name)).getText().toString();
        nomineeRelation = ((EditText) getView().findViewById(R.id.relation)).getText().toString();

        placeOfBirth = inputPlaceOfBirth.getEditText().getText().toString();

        // Checks run in a fixed order and the first failure shows a dialog and returns. The user
        // sees one problem at a time.
        if (TextUtils.isEmpty(taxStatus)) {
            DialogUtil.showDialog(getActivity(), "", "Tax Status is required.");
            return false;
        }

        if (TextUtils.isEmpty(holdingNature)) {
            DialogUtil.showDialog(getActivity(), "", "Holding Nature is required.");
            return false;
        }

        // Only an explicit "BSE" or "NSE" triggers these name checks; any other gateway value
        // skips both.
        if ("BSE".equalsIgnoreCase(gwName)) {
            if (TextUtils.isEmpty(applicantFirstName)) {
                DialogUtil.showDialog(getActivity(), "", "Applicant First Name is required.");
                return false;
            }
        }

        if ("NSE".equalsIgnoreCase(gwName)) {
            if (TextUtils.isEmpty(applicantName1)) {
                DialogUtil.showDialog(getActivity(), "", "Applicant 1 Name is required.");
                return false;
            }
        }

        // For minors the primary PAN is optional, matching the hidden PAN field.
        if (!minor && TextUtils.isEmpty(pan1)) {
            DialogUtil.showDialog(getActivity(), "", "Applicant 1 PAN is required.");
            return false;
        }

        if (TextUtils.isEmpty(dob)) {
            DialogUtil.showDialog(getActivity(), "", "Date of Birth is required.");
            return false;
        }

        // getGender also updates the gender field that is forwarded later.
        if (TextUtils.isEmpty(getGender())) {
            DialogUtil.showDialog(getActivity(), "", "Gender is required.");
            return false;
        }

        if (TextUtils.isEmpty(occupation)) {
            DialogUtil.showDialog(getActivity(), "", "Occupation is required.");
            return false;
        }

        if (TextUtils.isEmpty(placeOfBirth)) {
            DialogUtil.showDialog(getActivity(), "", "City of Birth is required.");
            return false;
        }

        // BSE allows letters only, so "New Delhi" fails for the space, while the NSE pattern below
        // accepts it.
        if ("BSE".equalsIgnoreCase(gwName) && (!placeOfBirth.matches("[a-zA-Z]+"))) {
            DialogUtil.showDialog(getActivity(), "", "City of Birth can contain only alphabets without any numbers, spaces or special characters.");
            return false;
        }

        if ("NSE".equalsIgnoreCase(gwName) && (!placeOfBirth.matches("[a-zA-Z0-9 ]+"))) {
            DialogUtil.showDialog(getActivity(), "", "City of Birth can contain only alphabets, numbers and spaces without any special characters.");
            return false;
        }

        // countryOfBirth is set in init for both gateways, so this fails only if it was cleared.
        if (TextUtils.isEmpty(countryOfBirth)) {
            DialogUtil.showDialog(getActivity(), "", "Country of Birth is required.");
            return false;
        }

        if (TextUtils.isEmpty(annualIncome)) {
            DialogUtil.showDialog(getActivity(), "", "Annual Income is required.");
            return false;
        }

        // Joint-style holdings check both extra applicants; for other holdings their fields are
        // forwarded without checks.
        if (additionalApplicantRequired() && !secondApplicantDetailsValid()) {
            DialogUtil.showDialog(getActivity(), "", "Applicant 2 details are incomplete.");
            return false;
        }

        if (additionalApplicantRequired() && !thirdApplicantDetailsValid()) {
            DialogUtil.showDialog(getActivity(), "", "Applicant 3 details are incomplete.");
            return false;
        }

        if ("BSE".equalsIgnoreCase(gwName) && minor && TextUtils.isEmpty(guardianFirstName)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian First Name is required.");
            return false;
        }

        if ("NSE".equalsIgnoreCase(gwName) && minor && TextUtils.isEmpty(guardianName)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian Name is required.");
            return false;
        }

        // The guardian PAN is required for a minor under any gateway, unlike the name and date
        // checks.
        if (minor && TextUtils.isEmpty(guardianPan)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian PAN is required.");
            return false;
        }

        if ("BSE".equalsIgnoreCase(gwName) && minor && TextUtils.isEmpty(guardianDob)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian Date of Birth is required.");
            return false;
        }

        // Required when nomineeRequired is set. The check after this one applies even when the
        // nominee is optional.
        if (nomineeRequired && TextUtils.isEmpty(nomineeName)) {
            DialogUtil.showDialog(getActivity(), "", "Nominee name is required.");
            return false;
        }

        if (nomineeRequired && TextUtils.isEmpty(nomineeRelation)) {
            DialogUtil.showDialog(getActivity(), "", "Nominee relation is required.");
            return false;
        }

        // && binds tighter than ||, so this is true when exactly one of name and relation is
        // filled. A nominee must be given in full or left out entirely.
        if (!TextUtils.isEmpty(nomineeName) && TextUtils.isEmpty(nomineeRelation) || TextUtils.isEmpty(nomineeName) && !TextUtils.isEmpty(nomineeRelation)) {
            DialogUtil.showDialog(getActivity(), "", "Nominee details are incomplete.");
            return false;
        }

        return true;
    }


    /**
     * Codes "JO", "AS" and "ES", compared without regard to case, require applicant details; "SI"
     * and null do not.
     */
    private boolean additionalApplicantRequired() {
        return "JO".equalsIgnoreCase(holdingNature) || "AS".equalsIgnoreCase(holdingNature) || "ES".equalsIgnoreCase(holdingNature);
    }

    /**
     * Pan and date of birth are always needed. BSE also needs a first name; NSE also needs name,
     * email and mobile. Any other gateway needs only PAN and date.
     */
    private boolean secondApplicantDetailsValid() {
        return !TextUtils.isEmpty(pan2)
                && !TextUtils.isEmpty(dob2)
                && (!"BSE".equalsIgnoreCase(gwName) || !TextUtils.isEmpty(secondApplicantFirstName))
                && (!"NSE".equalsIgnoreCase(gwName) || (!TextUtils.isEmpty(applicantName2)
                && !TextUtils.isEmpty(email2) && !TextUtils.isEmpty(mobile2)));
    }

    // The third applicant is optional: valid when left unnamed or filled in completely.
    private boolean thirdApplicantDetailsValid() {
        // Parsed as (no name entered) || (PAN && date && NSE contact details). Under BSE an empty
        // first name passes even with a PAN filled. With a first name entered, pan3 and dob3
        // become required. A gateway that is neither value always passes.
        return (!"NSE".equalsIgnoreCase(gwName) || TextUtils.isEmpty(applicantName3))
                && (!"BSE".equalsIgnoreCase(gwName) || TextUtils.isEmpty(thirdApplicantFirstName))
                || !TextUtils.isEmpty(pan3)
                && !TextUtils.isEmpty(dob3)
                && (!"NSE".equalsIgnoreCase(gwName) || (!TextUtils.isEmpty(email3) && !TextUtils.isEmpty(mobile3)));
    }

    /**
     * Both this and onResume cast the host to CreateClientActivity, so hosting this fragment
     * elsewhere throws ClassCastException. Both mark step one on the progress bar.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((CreateClientActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    /**
     * With none checked, or for a label other than "Male" or "Female", the previous gender value
     * is returned unchanged.
     */
    private String getGender() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and looking up -1 yields
        // null, which triggers the early return.
        RadioButton rdGender = getView().findViewById(((RadioGroup) getView().findViewById(R.id.rgGender)).getCheckedRadioButtonId());
        if (rdGender == null) return gender;
        switch (rdGender.getText().toString()) {
            case "Male":
                gender = "M";
                break;

            case "Female":
                gender = "F";
                break;
        }

        return gender;
    }

    @Override
    public boolean backPressed() {
        return false;
    }
}
