/*
 * Collects a two-step risk profile questionnaire and submits each step to the server. Each answer
 * field opens a MapDialogFragment picker; the picked label is shown in the field while its mapped
 * value goes into basicRequest for the first five fields or detailedRequest for the other six. The
 * proceed button's text is the only record of which step is showing: "NEXT" validates and posts
 * the basic map, and a success code swaps llFirst for llSecond and relabels the button, after
 * which a tap validates and posts the detailed map. backPressed reverses that swap, and a detailed
 * success opens EditProfileActivity and finishes the host activity.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.EditProfileActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.RiskProfileData;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RiskProfileCalculatorFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {
    /**
     * Supplies the label-to-value map for every picker; a fresh instance is built on each init
     * call.
     */
    private RiskProfileData riskProfileData;
    private RiskProfileData.RequestParams requestParams;
    private TextInputLayout inputQualification, inputOccupation, inputEmploymentLevel,
            inputEarningMembers, inputDependentMembers, inputOwnHome, inputSavings, inputAssets, inputExpectation,
            inputDecisions, inputDefineRisk;
    private RelativeLayout rlProceed;
    private TextView tvProceed;
    /**
     * Panels for the two steps, swapped only by the basic success handler and by backPressed.
     */
    private LinearLayout llFirst, llSecond;

    /**
     * Request bodies for the two steps, created empty in init, so a recreated view starts with no
     * answers; within one view, a retry after a failure overwrites the same keys rather than
     * adding new ones.
     */
    private Map<String, Object> basicRequest, detailedRequest;

    public RiskProfileCalculatorFragment() {
    }

    public static RiskProfileCalculatorFragment newInstance() {
        return new RiskProfileCalculatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both Config flags false selects the custom layout, and either flag true selects the
        // shared one; both layouts must contain every id looked up in init.
        if(!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.custom_fragment_risk_profile_calculator, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_risk_profile_calculator, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init reads every view through getView(), which returns the inflated view only after
        // onCreateView has returned, so setup runs here and not during inflation.
        init();
    }

    private void init() {
        basicRequest = new HashMap<>();
        detailedRequest = new HashMap<>();
        riskProfileData = new RiskProfileData();
        requestParams = riskProfileData.getRequestParams();
        inputQualification = getView().findViewById(R.id.inputQualification);
        inputOccupation = getView().findViewById(R.id.inputOccupation);
        inputEmploymentLevel = getView().findViewById(R.id.inputEmploymentLevel);
        inputEarningMembers = getView().findViewById(R.id.inputEarningMembers);
        inputDependentMembers = getView().findViewById(R.id.inputDependentMembers);
        inputOwnHome = getView().findViewById(R.id.inputOwnHome);
        inputSavings = getView().findViewById(R.id.inputSavings);
        inputAssets = getView().findViewById(R.id.inputAssets);
        inputExpectation = getView().findViewById(R.id.inputExpectation);
        inputDecisions = getView().findViewById(R.id.inputDecisions);
        inputDefineRisk = getView().findViewById(R.id.inputDefineRisk);
        rlProceed = getView().findViewById(R.id.rlProceed);
        tvProceed = getView().findViewById(R.id.tvProceed);
        llFirst = getView().findViewById(R.id.llFirst);
        llSecond = getView().findViewById(R.id.llSecond);

        // The last argument decides which request a picker fills: these first five fields feed the
        // basic call and the remaining six feed the detailed call, matching the fields each
        // validator checks.
        setClickListener(inputQualification, riskProfileData.getQualificationMap(), "qualification",
                basicRequest);
        setClickListener(inputOccupation, riskProfileData.getOccupationMap(), "occupation",
                basicRequest);
        setClickListener(inputEmploymentLevel, riskProfileData.getEmploymentLevelMap(), "emp_level",
                basicRequest);
        setClickListener(inputEarningMembers, riskProfileData.getEarningMembersMap(), "earning_members",
                basicRequest);
        setClickListener(inputDependentMembers, riskProfileData.getDependentMembersMap(), "dependent_members",
                basicRequest);
        setClickListener(inputOwnHome, riskProfileData.getIsHavingOwnHomeMap(), "have_home",
                detailedRequest);
        setClickListener(inputSavings, riskProfileData.getHowMuchSaveMap(), "saving_perc",
                detailedRequest);
        setClickListener(inputAssets, riskProfileData.getHowMuchSavingsMap(),
                "savings_acc", detailedRequest);
        setClickListener(inputExpectation, riskProfileData.getExpectationsMap(), "investment_exp",
                detailedRequest);
        setClickListener(inputDecisions, riskProfileData.getInvestmentDecisionsMap(), "investment_dec",
                detailedRequest);
        setClickListener(inputDefineRisk, riskProfileData.getDefineRiskMap(), "define_risk",
                detailedRequest);
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text tells which step of the two-step form is shown
                switch (tvProceed.getText().toString()) {
                    // Any other button text does nothing, so the labels set in backPressed and in
                    // the basic success handler must match these two cases exactly.
                    case "NEXT":
                        if (isValidBasicRiskProfile()) {
                            calculateRiskProfileBasic();
                        }
                        break;
                    case "CALCULATE RISK PROFILE":
                        if (isValidDetailedRiskProfile()) {
                            calculateRiskProfileDetailed();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public boolean backPressed() {
        // Consumes the back press only while the second step is showing, restoring the first panel
        // and the "NEXT" label so the proceed switch routes to the basic call again; returning
        // false lets the host handle the press. Answers already picked on either step are kept.
        if (llSecond.getVisibility() == View.VISIBLE) {
            llSecond.setVisibility(View.GONE);
            llFirst.setVisibility(View.VISIBLE);
            tvProceed.setText("NEXT");
            return true;
        } else
            return false;
    }

    @Override
    public void onFragmentVisible() {
        // The title is set both when the host reports this fragment visible and on every resume.
        getActivity().setTitle("RISK PROFILE CALCULATOR");
    }

    @Override
    public void onResume() {
        getActivity().setTitle("RISK PROFILE CALCULATOR");
        super.onResume();
    }

    private void setClickListener(final TextInputLayout inputLayout,
                                  final HashMap<String, String> hashMap,
                                  final String requestParam,
                                  final Map<String, Object> requestMap) {
        // One listener serves both the layout and its EditText, so a tap on either the frame or
        // the text box opens the same picker.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapDialogFragment fragment =
                        MapDialogFragment.newInstance(inputLayout.getHint().toString(),
                                "");
                // The same map is used in the selection callback to turn the picked key back into
                // the value that is sent.
                fragment.setData(hashMap);
                fragment.setListDialogListener(
                        new MapDialogFragment.ListDialogListener() {
                            @Override
                            public void onItemSelected(String key) {
                                // The field shows the map key while the request carries its mapped
                                // value; for example, picking a label whose entry maps to "3" puts
                                // "3" under requestParam and shows the label. A later pick
                                // replaces both.
                                requestMap.put(requestParam, hashMap.get(key));
                                inputLayout.getEditText().setText(key);
                            }
                        });
                // Shown through the activity's framework fragment manager, not through this
                // fragment's own manager.
                fragment.show(getActivity().getFragmentManager(), "MapDialog");
            }
        };
        inputLayout.setOnClickListener(clickListener);
        inputLayout.getEditText().setOnClickListener(clickListener);
    }

    /**
     * Sends the basic answers and, on a response whose JSON "code" is 1, moves to the second step;
     * with no connection it only shows a toast and nothing is sent.
     */
    private void calculateRiskProfileBasic() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // Session credentials are copied in only when their keys exist; a missing key leaves
            // any value from an earlier put in place.
            if (SessionUtil.hasKey(getActivity(), "username")) {
                basicRequest.put("log",
                        SessionUtil.getValueForKey(getActivity(), "username"));
            }

            if (SessionUtil.hasKey(getActivity(), "password")) {
                basicRequest.put("pwd",
                        SessionUtil.getValueForKey(getActivity(), "password"));
            }

            // svc selects the basic service, and tojson and proceed.x are fixed fields sent on
            // every call.
            basicRequest.put("svc", "riskprofiling.basic");

            basicRequest.put("tojson", "1");

            basicRequest.put("proceed.x", "1");

            // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
            // different value leaves investor_id out.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView"))) {
                basicRequest.put("investor_id", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            }

            // Every callback path dismisses this dialog first, even when the fragment has already
            // detached.
            Utility.showProgressDialog(getActivity());

            RestClient.callService(getActivity(), basicRequest,
                    new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            Utility.dismissProgressDialog();
                            // After a detach getActivity() is null and getString or a Toast would
                            // fail, so the response is dropped once the dialog is closed.
                            if (getActivity() == null) return;

                            // A null body shows nothing and leaves the form on the first step.
                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    int code = jsonObject.getInt("code");
                                    // Any code other than 1, or a body that is not JSON or lacks
                                    // an integer "code", ends in the generic error toast and keeps
                                    // step one on screen.
                                    if (code == 1) {
                                        llFirst.setVisibility(View.GONE);
                                        llSecond.setVisibility(View.VISIBLE);
                                        // Relabelling the button is what makes the next tap run
                                        // the detailed step.
                                        tvProceed.setText("CALCULATE RISK PROFILE");
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onResponseError() {
                            Utility.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Network and conversion failures end here; the toast is skipped if
                            // the fragment has detached.
                            Utility.dismissProgressDialog();
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }));

        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the basic call but with the detail service, sending the six second-step answers
     * together with the session and fixed fields.
     */
    private void calculateRiskProfileDetailed() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            if (SessionUtil.hasKey(getActivity(), "username")) {
                detailedRequest.put("log",
                        SessionUtil.getValueForKey(getActivity(), "username"));
            }

            if (SessionUtil.hasKey(getActivity(), "password")) {
                detailedRequest.put("pwd",
                        SessionUtil.getValueForKey(getActivity(), "password"));
            }

            detailedRequest.put("svc", "riskprofiling.detail");

            detailedRequest.put("tojson", "1");

            detailedRequest.put("proceed.x", "1");

            // Same investor_id rule as the basic step.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView"))) {
                detailedRequest.put("investor_id", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            }

            Utility.showProgressDialog(getActivity());

            RestClient.callService(getActivity(), detailedRequest,
                    new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            Utility.dismissProgressDialog();
                            if (getActivity() == null) return;

                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    int code = jsonObject.getInt("code");
                                    if (code == 1) {
                                        // Success leaves this screen: EditProfileActivity is
                                        // started and the host activity is finished, which removes
                                        // this fragment with it.
                                        startActivity(new Intent(getActivity(), EditProfileActivity.class));
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onResponseError() {
                            Utility.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Utility.dismissProgressDialog();
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }));
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the five first-step fields in the order listed and stops at the first empty one, so
     * one toast names one missing field built from its hint, e.g. a field hinted "Occupation"
     * gives "Occupation is required.". In this class, field text is set only by a picker
     * selection, together with its request entry.
     */
    private boolean isValidBasicRiskProfile() {
        if (TextUtils.isEmpty(inputQualification.getEditText().getText())) {
            Toast.makeText(getActivity(), inputQualification.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputOccupation.getEditText().getText())) {
            Toast.makeText(getActivity(), inputOccupation.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputEmploymentLevel.getEditText().getText())) {
            Toast.makeText(getActivity(), inputEmploymentLevel.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputEarningMembers.getEditText().getText())) {
            Toast.makeText(getActivity(), inputEarningMembers.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputDependentMembers.getEditText().getText())) {
            Toast.makeText(getActivity(), inputDependentMembers.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Same rule for the six second-step fields, in the order listed; only when all are filled does
     * the detailed call run.
     */
    private boolean isValidDetailedRiskProfile() {
        if (TextUtils.isEmpty(inputOwnHome.getEditText().getText())) {
            Toast.makeText(getActivity(), inputOwnHome.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputSavings.getEditText().getText())) {
            Toast.makeText(getActivity(), inputSavings.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputAssets.getEditText().getText())) {
            Toast.makeText(getActivity(), inputAssets.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputExpectation.getEditText().getText())) {
            Toast.makeText(getActivity(), inputExpectation.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputDecisions.getEditText().getText())) {
            Toast.makeText(getActivity(), inputDecisions.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(inputDefineRisk.getEditText().getText())) {
            Toast.makeText(getActivity(), inputDefineRisk.getHint() + " is required.",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
