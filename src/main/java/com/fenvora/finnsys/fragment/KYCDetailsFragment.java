/*
 * Collects an investor's personal KYC details on a form, checks that each required field is
 * filled, and sends them in two chained form-update calls: first the KYC data, then a fixed FATCA
 * declaration. Several values come from the session store (PAN, email, mobile, merchant and
 * investor ids, token). When the host is VideoKYCActivity, more values come from that activity's
 * kycData, and some are written back to it once both calls succeed. Occupation and income are
 * picked from label-to-code maps through a dialog, and the label shown in the field is later
 * turned back into its code. A tap on proceed runs isValidForm, then updateForm; updateForm's
 * success calls updateFatcaForm, whose success adds SignatureFragment. While a call runs, the
 * proceed view is hidden and the progress bar shown, and each error path swaps them back.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.model.request.KYCFormData;
import com.fenvora.finnsys.model.request.KycFatcaData;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references looked up in init and a gender code carried from the KYC request to
 * the FATCA success handler; onResume and onFragmentVisible cast the host to VideoKYCActivity, so
 * this fragment expects that host.
 */
public class KYCDetailsFragment extends Fragment implements IFragmentVisibleListener {

    private RadioGroup rgGender, rgMaritalStatus;
    /**
     * Each layout wraps an EditText, and all reads and writes go through getEditText();
     * inputFathersName and inputMobile are bound in init but never read.
     */
    private TextInputLayout inputFathersName, inputMotherName, inputPAN,inputAnnualIncome,inputOccupation, inputEmailID, inputMobile ,inputPlaceOfBirth,inputLast4DigitsOfAadhaar;
    private RelativeLayout rlProceed;
    private ProgressBar progressBar;
    /**
     * Starts as "M"; updateForm replaces it with the code it built, and the FATCA success handler
     * copies it to the host's kycData.
     */
    private String gender ="M";

    /**
     * No arguments Bundle is set, so every value the form uses comes from the session store or the
     * host activity.
     */
    public static KYCDetailsFragment newInstance() {
        return new KYCDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The common layout is used when either Config flag is set, the custom one otherwise; both
        // must define every id that init looks up.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_kyc_details, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_kyc_details, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it reads through getView(), which
        // returns non-null only after onCreateView has returned the view.
        init();
    }

    /**
     * Binds the views, wires the proceed, occupation and income taps, and prefills PAN and email
     * from the session and the Aadhaar digits from the host activity.
     */
    private void init() {
        rgGender = getView().findViewById(R.id.rgGender);
        rgMaritalStatus = getView().findViewById(R.id.rgMaritalStatus);
        inputFathersName = getView().findViewById(R.id.inputFathersName);
        inputMotherName = getView().findViewById(R.id.inputMotherName);
        inputPAN = getView().findViewById(R.id.inputPAN);
        inputEmailID = getView().findViewById(R.id.inputEmailID);
        inputMobile = getView().findViewById(R.id.inputMobile);
        rlProceed = getView().findViewById(R.id.rlProceed);
        progressBar = getView().findViewById(R.id.progress_bar);
        inputOccupation = getView().findViewById(R.id.inputOccupation);
        inputAnnualIncome = getView().findViewById(R.id.inputAnnualIncome);
        inputPlaceOfBirth = getView().findViewById(R.id.inputPlaceOfBirth);
        inputLast4DigitsOfAadhaar = getView().findViewById(R.id.inputLast4DigitsOfAadhaar);
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first, so updateForm can assume a gender radio and a marital
                // status radio are checked and no required text field is empty.
                if (isValidForm()) {
                    updateForm();
                }
            }
        });

        // Each tap opens a list dialog over the map's labels, and the chosen label becomes the
        // field text.
        setClickListener(inputOccupation, getOccupationMap());
        setClickListener(inputAnnualIncome, getAnnualIncomeMap());

        // The PAN shown comes from session key "pan"; updateForm also takes PAN from that session
        // key, not from this field, so edits to the field are not sent.
        inputPAN.getEditText().setText(SessionUtil.getValueForKey(getActivity(), "pan"));

        // Consumes clicks so they don't reach views underneath
        getView().findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // When the host is VideoKYCActivity with stored digits, they are prefilled and visibility
        // is left as the layout declares it; in every other case the field is made visible for
        // input.
        if(getActivity() instanceof VideoKYCActivity && !TextUtils.isEmpty(((VideoKYCActivity) getActivity()).kycData.invLast4DigitsOfAadhaar)){
            inputLast4DigitsOfAadhaar.getEditText().setText(((VideoKYCActivity) getActivity()).kycData.invLast4DigitsOfAadhaar);
        }
        else{
            inputLast4DigitsOfAadhaar.setVisibility(View.VISIBLE);
        }
        // Unlike PAN, email is sent from the field's text, so this session value is only a
        // starting point the user may change.
        inputEmailID.getEditText().setText(SessionUtil.getValueForKey(getActivity(), "investorEmail"));
    }

    /**
     * Builds the KYC request from the form, session values and fixed codes, then posts it. When
     * offline only a toast is shown; proceed has not been hidden yet at that point, so nothing
     * needs restoring.
     */
    private void updateForm() {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest updateFormRequest = new UpdateFormRequest();
            updateFormRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            updateFormRequest.setSave("formData");
            updateFormRequest.setType("kycdata");
            KYCFormData data = new KYCFormData();
            KYCFormData.KycData kyc = data.getKycData();
            // getCheckedRadioButtonId gives the id of the checked radio in this layout;
            // isValidForm has already stopped the case where none is checked.
            RadioButton selectedRadioButton = getView().findViewById(rgGender.getCheckedRadioButtonId());
            // The radio's label picks the code, e.g. "Female" gives "F". A label other than these
            // three leaves whatever gender the new KycData already had.
            switch (selectedRadioButton.getText().toString()){
                case "Transgender":
                    kyc.setGender("T");
                    break;
                case "Male":
                    kyc.setGender("M");
                    break;
                case "Female":
                    kyc.setGender("F");
                    break;
            }

            // Kept in the field so the FATCA success handler, which runs after this method has
            // returned, can hand it to the activity.
            gender = kyc.getGender();

            selectedRadioButton = getView().findViewById(rgMaritalStatus.getCheckedRadioButtonId());
            // The label is upper-cased, so "Married" is sent as "MARRIED".
            kyc.setMaritalStatus(selectedRadioButton.getText().toString().toUpperCase());

            kyc.setEmailId(inputEmailID.getEditText().getText().toString());
            // The field holds a label such as "5-10 Lacs", which the map turns into "33"; text not
            // found in the map gives null.
            kyc.setAnnualIncome(getAnnualIncomeMap().get(inputAnnualIncome.getEditText().getText().toString()));
            kyc.setNomineeRelationShip("FATHER");

            // Father's name comes from the host activity, not from inputFathersName; with any
            // other host an empty name is sent.
            if(getActivity() instanceof VideoKYCActivity)
            kyc.setFatherName(((VideoKYCActivity) getActivity()).kycData.invFathersName);
            else
            kyc.setFatherName("");
            kyc.setFatherTitle("Mr.");

            // Only for "F": the maiden name is the session's investor name, titled "Mrs." when the
            // marital radio reads "Married" (case ignored) and "Ms." otherwise.
            if ("F".equalsIgnoreCase(kyc.getGender())) {
                kyc.setMaidenName(SessionUtil.getValueForKey(getActivity(), "investorName"));
                selectedRadioButton = getView().findViewById(rgMaritalStatus.getCheckedRadioButtonId());
                if ("Married".equalsIgnoreCase(selectedRadioButton.getText().toString())) {
                    kyc.setMaidenTitle("Mrs.");
                } else {
                    kyc.setMaidenTitle("Ms.");
                }
            }

            kyc.setMotherName(inputMotherName.getEditText().getText().toString());
            kyc.setMotherTitle("Mrs.");
            // PAN is read from the same session key that init displayed.
            kyc.setPanNumber(SessionUtil.getValueForKey(getActivity(), "pan"));

            // Eight zeros are put before the typed text, so the digits 1234 are sent as
            // 000000001234; an empty field sends an empty string.
            if(!TextUtils.isEmpty(inputLast4DigitsOfAadhaar.getEditText().getText().toString()))
                kyc.setAadhaarNumber("00000000"+inputLast4DigitsOfAadhaar.getEditText().getText().toString());
            else
                kyc.setAadhaarNumber("");

            kyc.setCitizenshipCountryCode("101");
            kyc.setCitizenshipCountry("India");
            kyc.setResidentialStatus("Resident Individual");

            // The code is looked up by label as for income, e.g. "Retired" gives "06", while the
            // label itself is sent as the description.
            kyc.setOccupationCode(getOccupationMap().get(inputOccupation.getEditText().getText().toString()));
            kyc.setOccupationDescription(inputOccupation.getEditText().getText().toString());
            kyc.setCountryCode(91);
            // Mobile number comes from the session key; the inputMobile field is not read.
            kyc.setMobileNumber(SessionUtil.getValueForKey(getActivity(), "mobile"));

            kyc.setPermanentAddressCode("02");
            kyc.setPermanentAddressType("Residential");

            kyc.setCommunicationAddressCode("02");
            kyc.setCommunicationAddressType("Residential");

            kyc.setApplicationStatusCode("R");
            kyc.setApplicationStatusDescription("Resident Indian");
            kyc.setKycAccountCode("01");
            kyc.setKycAccountDescription("New");
            kyc.setPlaceOfBirth(inputPlaceOfBirth.getEditText().getText().toString());
            // Both the data object and the request carry the type "kycdata".
            data.setType("kycdata");
            updateFormRequest.setData(data);
            updateFormRequest.setArn(Config.getArn(getActivity()));
            updateFormRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            // Proceed is hidden before the call is made, so it can't be tapped again while this
            // request runs.
            rlProceed.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Retrofit delivers the callback later, and the fragment may be detached by then,
            // which is why getActivity() is checked before UI work.
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), updateFormRequest,
                    new Callback<UpdateFormResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<UpdateFormResponse> call, @NonNull Response<UpdateFormResponse> response) {
                            // A non-empty object in the body counts as success and chains straight
                            // to the FATCA call, leaving the progress bar showing; an empty one
                            // restores proceed and shows the generic error. If the fragment was
                            // detached, nothing is done.
                            if (response.body() != null) {
                                if (getActivity() != null)
                                    if (!TextUtils.isEmpty(response.body().getObject()))
                                        updateFatcaForm();
                                    else {
                                        progressBar.setVisibility(View.GONE);
                                        rlProceed.setVisibility(View.VISIBLE);
                                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                            }
                            else {
                                // Retrofit leaves the body null for an unsuccessful HTTP status,
                                // so error replies arrive on this branch.
                                if (response.errorBody() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                        // The message is read from the first entry of
                                        // error.details. If the error body does not have that
                                        // shape, the generic error is shown instead, and the
                                        // buttons are still restored below.
                                        String errorMessage = jsonObject.getJSONObject("error").optJSONArray("details")
                                                .optJSONObject(0).optString("message");
                                        DialogUtil.showDialog(getActivity(), "", errorMessage);
                                    } catch (Exception e) {
                                        if (getActivity() != null)
                                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                                // Proceed comes back on every error reply, whether a dialog, a
                                // toast or no message was shown.
                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<UpdateFormResponse> call, @NonNull Throwable t) {
                            // Covers network and conversion failures; the UI is restored only
                            // while the fragment is still attached.
                            if (getActivity() != null) {
                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        else
            Toast.makeText(getActivity(),getString(R.string.internet_connection_error),Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the FATCA declaration under type "fatca". It is only called from updateForm's success
     * path, so on entry proceed is already hidden and the progress bar shown.
     */
    private void updateFatcaForm() {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest updateFormRequest = new UpdateFormRequest();
            updateFormRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            updateFormRequest.setSave("formData");
            updateFormRequest.setType("fatca");

            KycFatcaData data = new KycFatcaData();
            data.setType("fatca");
            KycFatcaData.KycData kyc = data.getKycData();
            // All four declaration values are fixed to "NO"; the form offers no input for any of
            // them.
            kyc.setPep("NO");
            kyc.setRpep("NO");
            kyc.setResidentForTaxInIndia("NO");
            kyc.setRelatedPerson("NO");
            data.setKycData(kyc);
            updateFormRequest.setData(data);
            updateFormRequest.setArn(Config.getArn(getActivity()));
            updateFormRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            rlProceed.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), updateFormRequest,
                    new Callback<UpdateFormResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<UpdateFormResponse> call, @NonNull Response<UpdateFormResponse> response) {
                            // With a body, proceed is restored before the object is checked, so
                            // the form is usable again whether or not the next screen is added.
                            if (response.body() != null) {
                                if (getActivity() != null) {
                                    rlProceed.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    if (!TextUtils.isEmpty(response.body().getObject())) {
                                        SignatureFragment signatureFragment = SignatureFragment.newInstance();
                                        // The signature screen is added on top of this fragment
                                        // and put on the back stack, so pressing back returns to
                                        // this form. The answer may come after the app went to
                                        // the background; the step is then shown on return.
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .add(R.id.fragment_container, signatureFragment)
                                                .addToBackStack(SignatureFragment.class.getName())
                                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                .commitAllowingStateLoss();
                                        // After the signature step is added, place of birth, the
                                        // income code and the gender code from updateForm are
                                        // stored on the host's kycData; the income is looked up
                                        // again from the field's label.
                                        if(getActivity() instanceof VideoKYCActivity) {

                                            ((VideoKYCActivity) getActivity()).kycData.invBirthPlace = inputPlaceOfBirth.getEditText().getText().toString();
                                            ((VideoKYCActivity) getActivity()).kycData.invIncome = getAnnualIncomeMap().get(inputAnnualIncome.getEditText().getText().toString());
                                            ((VideoKYCActivity) getActivity()).kycData.invGender = gender;
                                        }
                                    }
                                }
                            }
                            else {
                                // Error replies are parsed the same way as in updateForm: first
                                // entry of error.details, with the generic toast if the shape
                                // differs.
                                if (response.errorBody() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                        String errorMessage = jsonObject.getJSONObject("error").optJSONArray("details")
                                                .optJSONObject(0).optString("message");
                                        DialogUtil.showDialog(getActivity(), "", errorMessage);
                                    } catch (Exception e) {
                                        if (getActivity() != null)
                                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<UpdateFormResponse> call, @NonNull Throwable t) {
                            if (getActivity() != null) {
                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        else {
            // Needed because updateForm left proceed hidden and the progress bar shown before
            // calling here; without this the screen would stay on the spinner.
            progressBar.setVisibility(View.GONE);
            rlProceed.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(),getString(R.string.internet_connection_error),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks step two on the host's state progress bar and shows that bar; onResume does the same.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((VideoKYCActivity) getActivity()).showHideState(true);
        // The host's state bar is updated before the super call.
        super.onResume();
    }

    /**
     * Checks fields in screen order and stops at the first empty one with a dialog naming it. Only
     * emptiness is tested, so a single Aadhaar digit or any email text passes.
     */
    private boolean isValidForm() {
        RadioButton selectedRadioButton = getView().findViewById(rgGender.getCheckedRadioButtonId());
        // A missing selection becomes an empty string so the emptiness check below catches it;
        // this local gender does not touch the field.
        String gender = selectedRadioButton != null ? selectedRadioButton.getText().toString() : "";
        selectedRadioButton = getView().findViewById(rgMaritalStatus.getCheckedRadioButtonId());
        String maritalStatus = selectedRadioButton != null ? selectedRadioButton.getText().toString().toUpperCase() : "";
        String motherName = inputMotherName.getEditText().getText().toString();
        String last4DigitsOfAadhaar = inputLast4DigitsOfAadhaar.getEditText().getText().toString();
        String email = inputEmailID.getEditText().getText().toString();
        String occupation = inputOccupation.getEditText().getText().toString();
        String income = inputAnnualIncome.getEditText().getText().toString();
        String placeOfBirth = inputPlaceOfBirth.getEditText().getText().toString();

        if (TextUtils.isEmpty(gender)) {
            DialogUtil.showDialog(getActivity(), "Error", "Please select a gender.");
            return false;
        }
        if (TextUtils.isEmpty(maritalStatus)) {
            DialogUtil.showDialog(getActivity(), "Error", "Please select a marital status.");
            return false;
        }
        if (TextUtils.isEmpty(motherName)) {
            DialogUtil.showDialog(getActivity(), "Error", "Mother's Name is required.");
            return false;
        }
        if (TextUtils.isEmpty(last4DigitsOfAadhaar)) {
            DialogUtil.showDialog(getActivity(), "Error", "Last four digits of Aadhaar is required.");
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            DialogUtil.showDialog(getActivity(), "Error", "Email is required.");
            return false;
        }
        if (TextUtils.isEmpty(occupation)) {
            DialogUtil.showDialog(getActivity(), "Error", "Occupation is required.");
            return false;
        }
        if (TextUtils.isEmpty(income)) {
            DialogUtil.showDialog(getActivity(), "Error", "Annual Income is required.");
            return false;
        }
        if (TextUtils.isEmpty(placeOfBirth)) {
            DialogUtil.showDialog(getActivity(), "Error", "Place of Birth is required.");
            return false;
        }
        return true;
    }

    /**
     * Built anew on each call, with labels as keys and codes as values. LinkedHashMap keeps
     * insertion order, so iteration yields labels as put here, "Others" before "Self Employed". A
     * label that differs even in case finds no code.
     */
    public HashMap<String, String> getOccupationMap() {
        HashMap<String, String> data = new LinkedHashMap<>();
        data.put("Private Sector", "01");
        data.put("Public Sector", "02");
        data.put("Business", "03");
        data.put("Professional", "04");
        data.put("Retired", "06");
        data.put("Housewife", "07");
        data.put("Student", "08");
        data.put("Government Sector", "10");
        data.put("Others", "99");
        data.put("Self Employed", "11");
        data.put("Not Categorized", "12");
        return data;
    }

    /**
     * Same shape as the occupation map: label to code in insertion order, e.g. "10-25 Lacs" maps
     * to "34".
     */
    public HashMap<String, String> getAnnualIncomeMap() {
        HashMap<String, String> data = new LinkedHashMap<>();
        data.put("Below 1 Lac", "31");
        data.put("1-5 Lacs", "32");
        data.put("5-10 Lacs", "33");
        data.put("10-25 Lacs", "34");
        data.put("25 Lacs-1 crore", "35");
        data.put("1 crore", "36");
        return data;
    }

    /**
     * The listener is set on both the layout and its EditText, so a tap on either opens the
     * dialog. The field's hint serves as the dialog title, and the given map supplies the list.
     */
    private void setClickListener(TextInputLayout inputLayout, HashMap<String, String> data) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapDialogFragment mapDialogFragment = MapDialogFragment.newInstance(inputLayout.getHint().toString(), "");
                mapDialogFragment.setData(data);
                mapDialogFragment.setListDialogListener(new MapDialogFragment.ListDialogListener() {
                    @Override
                    public void onItemSelected(String label) {
                        // The label is written, as updateForm looks its code up by the field's
                        // text.
                        inputLayout.getEditText().setText(label);
                    }
                });
                mapDialogFragment.show(getActivity().getFragmentManager(), "MapDialog");
            }
        };

        inputLayout.setOnClickListener(listener);
        inputLayout.getEditText().setOnClickListener(listener);
    }
}
