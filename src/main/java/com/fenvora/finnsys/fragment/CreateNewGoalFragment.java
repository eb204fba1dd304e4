/*
 * Builds the screen where the user creates a savings goal or edits an existing one, and sends it
 * to the server. Goals can be education, marriage, retirement, or a target amount, and the target
 * amount has a separate "crorepati" variant chosen through the "goal" argument. When a goal id is
 * passed in, the stored goal is fetched first, the screen is configured, and then the fields are
 * filled in. Otherwise the screen is configured with defaults, and the risk profile service
 * supplies a default inflation rate. Seek bars and the amount field recompute an
 * inflation-adjusted future value as they change. Proceed validates the fields into the instance
 * state, posts "setgoal", and then moves to the goal list or the result screen.
 */
package com.fenvora.finnsys.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IDialogCallback;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host activity must supply arguments containing "goalType". getArguments() is dereferenced
 * without a null check in init, setTitle, and setupScreenForGoalType.
 */
public class CreateNewGoalFragment extends Fragment implements IFragmentVisibleListener {

    private static final int GOAL_ID_RESULT = 1;

    // 1 : education
    // 2 : marriage
    // 3 : retirement
    // 4 : goal - target amount
    private int goalType;
    // crorepati : goal - crorepati
    private String goal;
    /**
     * Stays null for a new goal. When set, it is sent as "gid", selects the "updated" message, and
     * sends the user back to the goal list instead of the result screen.
     */
    private Integer goalId;

    /**
     * Whole years of age calculated from the stored date of birth. It is only set when the
     * retirement screen is configured, and stays 0 for the other goal types.
     */
    private int age;

    /**
     * Copied from the form by validateData just before submission. For crorepati goals,
     * currentCost is instead kept in step with the crores seek bar and holds a rupee amount as a
     * digit string.
     */
    private String goalName, childName, childAge, currentCost;

    /**
     * The years bar always holds an offset from a minimum that depends on goal type: 0 for most
     * types, and 40 or the current age for retirement. Any value read from it must add that
     * minimum back.
     */
    private SeekBar yearsSeekBar, inflationSeekBar;

    /**
     * Sent as C_RET_1 and C_RET_POST_1. The defaults of 12 and 4 are used unless displayGoalData
     * replaces them with the stored goal's values.
     */
    private int roi = 12, retirementRoi = 4;

    /**
     * Arguments have to be set on the returned instance before it is attached, because init reads
     * them unconditionally.
     */
    public static CreateNewGoalFragment newInstance() {
        return new CreateNewGoalFragment();
    }

    /**
     * Strings start empty rather than null, so the TextUtils.isEmpty and trim checks in
     * validateData and createGoal work even before any field has been read.
     */
    public CreateNewGoalFragment() {
        goal = "";
        goalName = "";
        childName = "";
        childAge = "";
        currentCost = "";
    }

    /**
     * init looks up the same view ids whichever of the two layouts the Config flags select.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_new_goal,
                    container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_new_goal,
                    container, false);
        }
    }

    /**
     * The setup runs here because every helper uses getView(), which is null until onCreateView
     * has returned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Configures the screen for either the edit flow or the new-goal flow. The seek bar references
     * are taken first, because both flows configure them.
     */
    private void init() {
        yearsSeekBar = getView().findViewById(R.id.years_seekbar);
        inflationSeekBar = getView().findViewById(R.id.inflation_seekbar);

        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        // Clicking Proceed only starts validation and submission. Nothing is sent if validateData
        // rejects the form.
        View rlProceed = getView().findViewById(R.id.rlProceed);
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGoal();
            }
        });

        // goalType falls back to 0 when missing. Type 0 matches no setup case, so only the amount
        // watcher is attached and the scroll view is shown.
        goalType = getArguments().getInt("goalType", 0);
        // Edit mode defers screen setup until the stored goal arrives, so the defaults are applied
        // and then overwritten in one pass. A new goal is configured immediately, and its
        // inflation default is then refined by the risk profile.
        if (getArguments().containsKey("goalId")) {
            goalId = getArguments().getInt("goalId", 0);
            getGoalData();
        } else {
            setupScreenForGoalType(goalType);
            getRiskProfile();
        }
    }

    /**
     * Does the same as onResume: resets the title and clears any subtitle left by another screen
     * of GoalsActivity.
     */
    @Override
    public void onFragmentVisible() {
        setTitle();
        if (getActivity() instanceof GoalsActivity) {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle(
                    "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        if (getActivity() instanceof GoalsActivity) {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle(
                    "");
        }
    }

    /**
     * Besides setting the title, the type 4 branch also records "crorepati" in goal. This lets
     * later checks work without reading the arguments again.
     */
    private void setTitle() {
        switch (goalType) {
            case 1:
                getActivity().setTitle("Education Funds");
                break;
            case 2:
                getActivity().setTitle("Marriage Funds");
                break;
            case 3:
                getActivity().setTitle("Retirement Funds");
                break;
            case 4:
                if (getArguments().containsKey("goal")
                        && "crorepati".equals(getArguments().getString("goal"))) {
                    goal = "crorepati";
                    getActivity().setTitle("Big Wealth");
                } else {
                    getActivity().setTitle("Miscellaneous Funds");
                }
                break;
        }
    }

    /**
     * Loads the goal identified by the "goalId" argument. On success it configures the screen for
     * goalType and fills the fields from the first entry of "results". The scroll view is made
     * visible whatever the outcome.
     */
    private void getGoalData() {

        // Offline, the method returns right after the toast. The progress dialog is never shown,
        // and the scroll view is left as the layout defines it.
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            Toast.makeText(getActivity(),
                    getString(R.string.internet_connection_error), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The session username and password are added only when stored. The other parameters are
        // always sent.
        Map<String, Object> parameters = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            parameters.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            parameters.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        parameters.put("svc", "getgoal");
        parameters.put("tojson", "1");
        parameters.put("gid", getArguments().getInt("goalId", 0));
        parameters.put("investor_id", Utility.getCurrentInvestorId(getActivity()));

        Utility.showProgressDialog(getActivity());

        // The callbacks run after the network call, so each one first dismisses the dialog and
        // then checks getView(). This covers the case where the fragment's view was destroyed
        // while the request was in flight.
        RestClient.callService(getActivity(), parameters, new GenericCallBackWrapper(getActivity(),
                new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Utility.dismissProgressDialog();
                        if (getView() == null) return;

                        if (response.body() != null) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response.body().toString());
                                // Only code 1 is handled. Any other code leaves the screen
                                // unconfigured, apart from making the scroll view visible below.
                                if (jsonResponse.getInt("code") == 1) {
                                    SessionUtil.saveValueForKey(getActivity(), "goalCount", jsonResponse.getString("gtot"));
                                    // The setup must come before displayGoalData. For retirement
                                    // it calculates age, which the seek bar position depends on,
                                    // and it attaches the listeners that update the labels and the
                                    // future value when the stored values are set.
                                    setupScreenForGoalType(goalType);
                                    displayGoalData(jsonResponse.getJSONArray("results").getJSONObject(0));
                                }
                            } catch (JSONException | ParseException exp) {
                                exp.printStackTrace();
                            }
                        }
                        // This line runs even when the body is null or parsing failed, so the user
                        // always gets the form back.
                        getView().findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponseError() {
                        Utility.dismissProgressDialog();
                        if (getView() == null) return;
                        getView().findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Utility.dismissProgressDialog();
                        if (getView() == null) return;
                        Toast.makeText(getActivity(), getString(R.string.generic_error),
                                Toast.LENGTH_LONG).show();
                        getView().findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * Fills the configured form from one stored goal. The JSON keys read depend on goalType.
     * Setting seek bar progress and field text fires the listeners, which refresh the dependent
     * labels.
     */
    private void displayGoalData(JSONObject result) throws JSONException, ParseException {

        ((EditText) getView().findViewById(R.id.goal_name)).setText(
                result.getString("goal_name"));

        // The stored expected return replaces the default of 12, so saving an edited goal sends
        // back the same C_RET_1.
        roi = result.getInt("roi");

        if (goalType == 3) {
            int retirementAge = result.getInt("ret_age");
            ((TextView) getView().findViewById(R.id.years_value)).setText(
                    retirementAge + " years");

            // This reverses the offset used by setupScreenForRetirement. With age 30 and a stored
            // retirement age of 60, progress is 60 - 40 = 20. With age 50 and a stored age of 65,
            // progress is 65 - 50 = 15.
            if (age < 40) {
                yearsSeekBar.setProgress(retirementAge - 40);
            } else {
                yearsSeekBar.setProgress(retirementAge - age);
            }

            retirementRoi = result.getInt("roi_post_retirement");

        } else {
            // For non-retirement goals the progress is simply the number of years, because the
            // minimum is 0.
            int years = result.getInt("goal_years");
            yearsSeekBar.setProgress(years);
            ((TextView) getView().findViewById(R.id.years_value)).setText(
                    years + " years");
        }

        // The crorepati branch appends five zeros to the stored "net_future_value" to get rupees.
        // Its bar shows crores starting at 1 at progress 0. For example, 300 becomes "30000000"
        // and progress 300 / 100 - 1 = 2, which the listener shows as "3 Crore".
        if (goalType == 4 && getArguments().containsKey("goal")
                && "crorepati".equals(getArguments().getString("goal"))) {
            currentCost = result.getString("net_future_value") + "00000";

            SeekBar crores_seekbar = getView().findViewById(R.id.crores_seekbar);
            int progress = (result.getInt("net_future_value") / 100);
            crores_seekbar.setProgress(progress - 1);
        } else {
            // Retirement stores a monthly amount that is shown as it is. Other goals store
            // "goal_cost" in lakhs, which is multiplied by Utility.ONE_LAKH and truncated to a
            // long to give rupees.
            if (goalType == 3) {
                ((EditText) getView().findViewById(R.id.value_today)).setText(
                        "" + result.getDouble("monthly_spending"));
            } else {
                long goalCost = (long) (result.getDouble("goal_cost") * Utility.ONE_LAKH);
                ((EditText) getView().findViewById(R.id.value_today)).setText(
                        "" + goalCost);
            }

            // Inflation comes from the stored goal here. For new goals it comes from the risk
            // profile instead.
            int inflationRate = result.getInt("inflation_rate");
            inflationSeekBar.setProgress(inflationRate);
            ((TextView) getView().findViewById(R.id.inflation_value)).setText(inflationRate + " %");

            // Child fields exist in both layouts, but they are filled only for the education and
            // marriage types, the ones whose setup makes them visible.
            if (goalType == 1 || goalType == 2) {
                ((EditText) getView().findViewById(R.id.child_name)).setText(
                        result.getString("child_name"));
                ((EditText) getView().findViewById(R.id.child_age)).setText(
                        result.getString("child_age"));
            }

            // Setting value_today's text already triggers the watcher. This call makes sure the
            // future value also reflects the restored years and inflation.
            updateFutureValue();
        }
    }

    /**
     * Dispatches to the per-type setup and then attaches the amount watcher. Every call adds one
     * more watcher to value_today. In the edit flow this happens once per successful load.
     */
    private void setupScreenForGoalType(int goalType) {
        // Type 4 is split by the "goal" argument. Only "crorepati" selects the crores layout, and
        // any other value or a missing argument gives the miscellaneous goal.
        switch (goalType) {
            case 1:
                setupScreenForEducation();
                break;
            case 2:
                setupScreenForMarriage();
                break;
            case 3:
                setupScreenForRetirement();
                break;
            case 4:
                if (getArguments().containsKey("goal")
                        && "crorepati".equals(getArguments().getString("goal"))) {
                    goal = "crorepati";
                    setupScreenForCrorepati();
                } else {
                    setupScreenForMiscGoal();
                }
                break;
        }

        ((EditText) getView().findViewById(R.id.value_today)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Each edit of the amount recomputes both formatted values. An empty or blank
                // field shows "-" in both.
                @Override
                public void afterTextChanged(Editable s) {
                    updateFutureValue();
                }
        });

        // Making the form visible here covers the new-goal path. In the edit path, getGoalData
        // also does this.
        getView().findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the child fields and sets defaults of 10 years on a 0–30 year bar. The 0 offset means
     * the bar position equals the number of years.
     */
    private void setupScreenForEducation() {
        getView().findViewById(R.id.child_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.child_details).setVisibility(View.VISIBLE);

        ((EditText) getView().findViewById(R.id.goal_name)).setText("Education Plan");

        ((TextView) getView().findViewById(R.id.years_title)).setText("In How Many Years Do You Need This Fund?");
        ((TextView) getView().findViewById(R.id.years_value)).setText("10 years");
        // setMax is called before setProgress, so the default of 10 is not clamped by a smaller
        // previous maximum.
        yearsSeekBar.setMax(30);
        yearsSeekBar.setProgress(10);
        // The listener is attached after the default progress is set, so this initial setProgress
        // does not trigger a label or future value update.
        setupYearsSeekBar(0);

        // This also resets inflation to its 4 % default, possibly after the stored or risk-profile
        // value has been applied. The order depends on which callback runs first.
        setupInflationSeekBar();

        ((TextView) getView().findViewById(R.id.years_seekbar_min_label)).setText("0");
        ((TextView) getView().findViewById(R.id.years_seekbar_max_label)).setText("30");

        ((TextView) getView().findViewById(R.id.value_today_label)).setText("Current Cost Of Education");
        ((EditText) getView().findViewById(R.id.value_today)).setHint("Enter Education Cost (in Rs)");

        ((TextView) getView().findViewById(R.id.future_value_label)).setText("Future Cost Of Education");
    }

    /**
     * Identical to the education setup except for the default name and the labels, so both types
     * share the child fields and the 0–30 year range.
     */
    private void setupScreenForMarriage() {
        getView().findViewById(R.id.child_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.child_details).setVisibility(View.VISIBLE);

        ((EditText) getView().findViewById(R.id.goal_name)).setText("Marriage Plan");

        ((TextView) getView().findViewById(R.id.years_title)).setText("In How Many Years Do You Need This Fund?");
        ((TextView) getView().findViewById(R.id.years_value)).setText("10 years");
        yearsSeekBar.setMax(30);
        yearsSeekBar.setProgress(10);
        setupYearsSeekBar(0);

        setupInflationSeekBar();

        ((TextView) getView().findViewById(R.id.years_seekbar_min_label)).setText("0");
        ((TextView) getView().findViewById(R.id.years_seekbar_max_label)).setText("30");

        ((TextView) getView().findViewById(R.id.value_today_label)).setText("Current Cost Of Child's Marriage");
        ((EditText) getView().findViewById(R.id.value_today)).setHint("Enter Marriage Cost (in Rs)");

        ((TextView) getView().findViewById(R.id.future_value_label)).setText("Future Cost Of Child's Marriage");
    }

    /**
     * The bar covers retirement ages up to 80. Its lower end is 40 for investors under 40, and
     * otherwise their current age.
     */
    private void setupScreenForRetirement() {
        // Age must be known before the bar is sized, and later before updateFutureValue or
        // createGoal convert the bar position.
        calculateInvestorAge();

        ((EditText) getView().findViewById(R.id.goal_name)).setText("Retirement Plan");

        ((TextView) getView().findViewById(R.id.years_title)).setText("Preferred Age To Retire");
        // Under 40 the bar holds ages 40–80, with a default of 40 + 20 = 60.
        if (age < 40) {
            yearsSeekBar.setMax(40);
            yearsSeekBar.setProgress(20);
            setupYearsSeekBar(40);
            ((TextView) getView().findViewById(R.id.years_seekbar_min_label)).setText("40");
            ((TextView) getView().findViewById(R.id.years_value)).setText("60 years");
        } else {
            // At 40 or older the bar runs from the current age to 80 and defaults to the midpoint.
            // For age 50 the maximum is 30, progress is 15, and the label reads 65. For age 80 or
            // more, the computed maximum is zero or less.
            yearsSeekBar.setMax(80 - age);
            yearsSeekBar.setProgress((80 - age) / 2);
            setupYearsSeekBar(age);
            ((TextView) getView().findViewById(R.id.years_seekbar_min_label)).setText("" + age);
            ((TextView) getView().findViewById(R.id.years_value)).setText((((80 - age) / 2) + age) + " years");
        }

        setupInflationSeekBar();

        ((TextView) getView().findViewById(R.id.years_seekbar_max_label)).setText("80");

        ((TextView) getView().findViewById(R.id.value_today_label)).setText("Monthly Requirement (If Retiring Today)");
        ((EditText) getView().findViewById(R.id.value_today)).setHint("Enter Monthly Requirement (in Rs)");

        ((TextView) getView().findViewById(R.id.future_value_label)).setText("Inflation Adjusted Monthly Requirement At Retirement");
    }

    /**
     * Reads the session "investorDob" in a day-month-name-year format with English month names.
     * The result is stored in age as completed years.
     */
    private void calculateInvestorAge() {
        String investorDob = SessionUtil.getValueForKey(getActivity(), "investorDob");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar dobCal = Calendar.getInstance();
        // If parsing fails, dobCal keeps the current time. The year difference is then 0, so age
        // works out to 0.
        try {
            dobCal.setTime(dateFormat.parse(investorDob));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar now = Calendar.getInstance();
        // The year difference is lowered by one when this year's birthday is still ahead. For a
        // birth date of 15 Aug 1990 checked on 10 Mar 2025, the result is 35 - 1 = 34.
        int diff = now.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR);
        if (dobCal.get(Calendar.MONTH) > now.get(Calendar.MONTH)
                || (dobCal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && dobCal.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        age = diff;
    }

    /**
     * Compounds today's amount by the chosen inflation over the years until the goal, and shows it
     * rounded to the nearest thousand rupees.
     */
    private void updateFutureValue() {
        String value = ((EditText) getView().findViewById(R.id.value_today)).getText().toString();

        // The check trims the text, but the untrimmed text is parsed. The field content is
        // expected to be numeric.
        if (!TextUtils.isEmpty(value.trim())) {
            double presentValue = Double.parseDouble(value);
            // Crorepati goals have no inflation input, so growth is 0 and the future value equals
            // the present value.
            double inflation = 0;
            if (!(goalType == 4 && "crorepati".equals(goal))) {
                inflation = inflationSeekBar.getProgress();
            }

            double years;
            // For retirement under 40 the bar position counts years past 40, so the years until 40
            // are added back. With age 30 and progress 20, years is 20 + 10 = 30, meaning
            // retirement at 60. At 40 or older the position already equals the years remaining.
            if (goalType == 3 && age < 40) {
                years = yearsSeekBar.getProgress() + (40 - age);
            } else {
                years = yearsSeekBar.getProgress();
            }

            // Example: 500000 at 4 % for 10 years gives 500000 × 1.04^10 ≈ 740122.
            double futureValue = presentValue * Math.pow(1 + inflation / 100, years);
            // Dividing by 1000, rounding, and multiplying back turns 740122 into 740000.
            futureValue = Math.round(futureValue / 1000) * 1000;
            ((TextView) getView().findViewById(R.id.future_value)).setText("Rs " + Utility.currencySuffixFormat(futureValue));
            ((TextView) getView().findViewById(R.id.formatted_value_today)).setText("Rs " + Utility.currencySuffixFormat(presentValue));
        } else {
            ((TextView) getView().findViewById(R.id.formatted_value_today)).setText("-");
            ((TextView) getView().findViewById(R.id.future_value)).setText("-");
        }
    }

    /**
     * Shows the goal name and detail views with a 0–50 year bar that defaults to 15. The inflation
     * bar is shared with the other non-crorepati types.
     */
    private void setupScreenForMiscGoal() {
        getView().findViewById(R.id.goal_name_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.goal_details).setVisibility(View.VISIBLE);

        ((TextView) getView().findViewById(R.id.years_title)).setText("When Do You Need This Fund?");
        ((TextView) getView().findViewById(R.id.years_value)).setText("15 years");
        yearsSeekBar.setMax(50);
        yearsSeekBar.setProgress(15);
        setupYearsSeekBar(0);

        setupInflationSeekBar();

        ((TextView) getView().findViewById(R.id.years_seekbar_min_label)).setText("0");
        ((TextView) getView().findViewById(R.id.years_seekbar_max_label)).setText("50");

        ((TextView) getView().findViewById(R.id.value_today_label)).setText("Target Amount Without Inflation");
        ((EditText) getView().findViewById(R.id.value_today)).setHint("Enter Present value of your target (in Rs)");

        ((TextView) getView().findViewById(R.id.future_value_label)).setText("Future Value (Inflation Adjusted)");
    }

    /**
     * Hides the amount, inflation and future value views and shows a crores bar, so the target
     * comes only from that bar. Inflation is not set up, and the submission sends 0.
     */
    private void setupScreenForCrorepati() {
        ((EditText) getView().findViewById(R.id.goal_name)).setText("Crorepati Plan");

        ((TextView) getView().findViewById(R.id.years_title)).setText("Target Tenure (Years)");
        ((TextView) getView().findViewById(R.id.years_value)).setText("15 years");
        yearsSeekBar.setMax(50);
        yearsSeekBar.setProgress(15);
        setupYearsSeekBar(0);

        ((TextView) getView().findViewById(R.id.years_seekbar_min_label)).setText("0");
        ((TextView) getView().findViewById(R.id.years_seekbar_max_label)).setText("50");

        // value_today stays hidden for this type. validateData therefore skips reading it while
        // goal is non-empty, and currentCost comes from the crores bar.
        getView().findViewById(R.id.value_today_label).setVisibility(View.GONE);
        getView().findViewById(R.id.value_today_container).setVisibility(View.GONE);

        getView().findViewById(R.id.inflation_label).setVisibility(View.GONE);
        getView().findViewById(R.id.inflation_container).setVisibility(View.GONE);

        getView().findViewById(R.id.future_value_label).setVisibility(View.GONE);
        getView().findViewById(R.id.future_value).setVisibility(View.GONE);

        // In edit mode displayGoalData later moves the bar to the stored number of crores,
        // overriding the default set here.
        getView().findViewById(R.id.crores_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.crores_title).setVisibility(View.VISIBLE);

        // This default of one crore matches crores bar progress 0, so submitting without moving
        // the bar sends 1 crore.
        currentCost = "10000000";
        SeekBar crores_seekbar = getView().findViewById(R.id.crores_seekbar);
        // Progress p means p + 1 crores. Seven zeros are appended, so progress 2 gives "30000000"
        // and the label "3 Crore".
        crores_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ((TextView) getView().findViewById(R.id.crores_value)).setText((progress + 1) + " Crore");
                currentCost = (progress + 1) + "0000000";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The years label shows minValue plus the bar position, so the same bar can represent years
     * from now or a retirement age. For example, minValue 40 and progress 20 show "60 years".
     */
    private void setupYearsSeekBar(final int minValue) {
        yearsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ((TextView) getView().findViewById(R.id.years_value)).setText((minValue + progress) + " years");
                updateFutureValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Inflation is a whole percentage from 0 to 20 with a default of 4. Any change updates the
     * percentage label and the future value.
     */
    private void setupInflationSeekBar() {
        inflationSeekBar.setMax(20);
        inflationSeekBar.setProgress(4);

        inflationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ((TextView) getView().findViewById(R.id.inflation_value)).setText(progress + " %");
                updateFutureValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Asks the "riskrating" service for a default inflation rate and, if one is returned, moves
     * the inflation bar to it. It is only called for new goals.
     */
    private void getRiskProfile() {
        // Session values are strings, so the flag is parsed here. A missing or unrecognised value
        // counts as false, and then no investor id is sent.
        boolean isIndividualPortfolioView = Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView"));
        // Offline, the request is silently skipped and the inflation default of 4 stays in place.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            Map<String, Object> parameters = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                parameters.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                parameters.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }

            parameters.put("svc", "riskrating");
            // The investor id is only sent in individual portfolio view. Long.parseLong needs
            // "currentInvestorId" to be stored as a number.
            if (isIndividualPortfolioView) {
                parameters.put("investor_id", Long.parseLong(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")));
            }
            Utility.showProgressDialog(getActivity());

            RestClient.callService(getActivity(), parameters, new GenericCallBackWrapper(getActivity(),
                    new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            Utility.dismissProgressDialog();

                            if (response.body() != null) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response.body());
                                    int responseCode = jsonResponse.getInt("code");
                                    if (responseCode == 1) {
                                        JSONObject resultObject = jsonResponse.getJSONObject("results");
                                        // Unlike the other callbacks, this one checks the view
                                        // only here, after parsing. A "def_inf" value that is
                                        // present but not an integer makes getInt throw, which the
                                        // catch below absorbs.
                                        if (!TextUtils.isEmpty(resultObject.optString("def_inf")) && getView() != null) {
                                            ((TextView) getView().findViewById(R.id.inflation_value)).setText(resultObject.optString("def_inf") + " %");
                                            // Setting progress fires the inflation listener, which
                                            // rewrites the label and recomputes the future value.
                                            inflationSeekBar.setProgress(resultObject.getInt("def_inf"));
                                        }
                                    }
                                } catch (JSONException exp) {
                                    exp.printStackTrace();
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
                        }
                    }));
        }
    }

    /**
     * Validates the form, builds the form-style "setgoal" parameter map from the instance state
     * and the seek bars, and posts it. On success it shows a confirmation dialog, then replaces
     * every fragment with the goal list or the result screen.
     */
    private void createGoal() {
        // validateData also copies the form text into goalName, childName, childAge and, outside
        // crorepati, currentCost. The parameter building below depends on that.
        if (!validateData()) {
            return;
        }

        Map<String, Object> parameters = new HashMap<>();

        if (SessionUtil.hasKey(getActivity(), "username")) {
            parameters.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            parameters.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        parameters.put("svc", "setgoal");
        parameters.put("tojson", "1");
        parameters.put("PROCEED.x", 1);
        parameters.put("investor_id", Utility.getCurrentInvestorId(getActivity()));

        // With gid present the server updates that goal. Without it a new goal is created.
        if (goalId != null) {
            parameters.put("gid", goalId);
        }
        // goalType goes straight through as "gtp", using the 1–4 numbering given on the field.
        parameters.put("gtp", goalType);

        if (!TextUtils.isEmpty(goalName.trim())) {
            parameters.put("GOAL_NAME_1", goalName);
        }

        if (goalType == 4) {
            // special item value for target amount
            parameters.put("GOAL_ITEM_1", 5);
        }

        // The child fields are read directly from the views, not from the childName and childAge
        // copies.
        if (goalType == 1 || goalType == 2) {
            parameters.put("C_NAME_1", ((TextView) getView().findViewById(R.id.child_name)).getText().toString());
            parameters.put("C_AGE_1", ((TextView) getView().findViewById(R.id.child_age)).getText().toString());
        }

        // goal years
        if (goalType == 1 || goalType == 2 || goalType == 4) {
            // The years bar has a 0 minimum for these types, so its position is the number of
            // years. C_COST_1 is currentCost converted from rupees to lakhs by dividing by
            // Utility.ONE_LAKH.
            parameters.put("C_YEAR_1", yearsSeekBar.getProgress());
            double lacs = Double.parseDouble(currentCost) / Utility.ONE_LAKH;
            parameters.put("C_COST_1", lacs);
        }

        // Crorepati sends zero inflation to match the zero growth shown in updateFutureValue. The
        // other types send the whole-percent bar position.
        if (goalType == 4 && "crorepati".equals(goal)) {
            parameters.put("C_INF_1", 0);
        } else {
            parameters.put("C_INF_1", inflationSeekBar.getProgress());
        }

        parameters.put("C_RET_1", roi);

        // No existing savings are ever submitted from this screen, so C_SAVING_1 is always 0.
        parameters.put("C_SAVING_1", 0);

        // Retirement sends age-based fields instead of C_YEAR_1 and C_COST_1, and the typed amount
        // goes as the monthly spending.
        if (goalType == 3) {
            parameters.put("H_CURR_AGE_1", age);

            // This reverses the bar offset. Under 40 the age is position + 40, for example 20 + 40
            // = 60. Otherwise it is position + current age.
            if (age < 40) {
                parameters.put("C_RET_AGE_1", yearsSeekBar.getProgress() + 40);
            } else {
                parameters.put("C_RET_AGE_1", yearsSeekBar.getProgress() + age);
            }

            // Life expectancy is fixed at 80, the same upper bound as the retirement age bar.
            parameters.put("C_LIFE_EXP_1", 80);
            parameters.put("C_MONTHLY_SPENDING_1", Double.parseDouble(currentCost));
            parameters.put("C_RET_POST_1", retirementRoi);
        }

        // The callbacks check getActivity() rather than getView(). The success path needs only the
        // activity to save the count, show the dialog and swap fragments.
        Utility.showProgressDialog(getActivity());

        RestClient.callService(getActivity(), parameters, new GenericCallBackWrapper(getActivity(),
                new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Utility.dismissProgressDialog();
                        // The parameters map is captured here and may still change below. It is
                        // then handed to the result screen together with the server-assigned gid.
                        if (getActivity() == null) return;

                        if (response.body() != null) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response.body().toString());
                                if (jsonResponse.getInt("code") == 1) {
                                    SessionUtil.saveValueForKey(getActivity(), "goalCount", jsonResponse.getString("gtot"));
                                    if (goalId == null) {
                                        // the result screen recomputes this goal, so it sends back the gid it was given
                                        parameters.put("gid", jsonResponse.getJSONArray("results").getJSONObject(0).getString("gid"));
                                    }

                                    // goalId still shows the mode the request was sent in. It is
                                    // never assigned after a create, so a create and an update get
                                    // different messages and destinations.
                                    String message;
                                    if(goalId != null){
                                        message = "Target updated successfully";
                                    }else{
                                        message = "Target created successfully";
                                    }
                                    // All navigation waits for the user to close the dialog. Until
                                    // then, the form stays in place behind it.
                                    DialogUtil.dialogOKWithCallback(
                                            getActivity(), "", message,
                                            new IDialogCallback() {
                                                @Override
                                                public void dialogResponse(String title,
                                                                           String message) {
                                                    // Every fragment the manager holds is removed, each
                                                    // in its own transaction, so no goal screen stays
                                                    // behind the one shown next.
                                                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                                        if (fragment != null) {
                                                            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                                                        }
                                                    }

                                                    // In GoalsActivity the add icon is enabled again and
                                                    // the options menu is rebuilt so that it appears.
                                                    if (getActivity() instanceof GoalsActivity) {
                                                        ((GoalsActivity) getActivity()).showAddIcon = true;
                                                        getActivity().invalidateOptionsMenu();
                                                    }

                                                    // After an update the goal list is shown. A new goal
                                                    // instead goes to GoalResultFragment with the
                                                    // submitted parameters.
                                                    Fragment fragment = GoalListFragment.newInstance();
                                                    if (goalId == null) {
                                                        // a new goal: what it needs, with the assumptions to change
                                                        fragment = GoalResultFragment.newInstance();
                                                        Bundle args = new Bundle();
                                                        // The cast works because parameters was created as a
                                                        // HashMap. putSerializable needs the values,
                                                        // including the gid string, to be serializable.
                                                        args.putSerializable("params", (HashMap<String, Object>) parameters);
                                                        args.putInt("goalType", goalType);
                                                        // C_RET_AGE_1 was put only for type 3, as an
                                                        // autoboxed int, so this cast reads it back as an
                                                        // Integer.
                                                        if (goalType == 3) args.putInt("retirementAge", (Integer) parameters.get("C_RET_AGE_1"));
                                                        fragment.setArguments(args);
                                                    }
                                                    getActivity().getSupportFragmentManager()
                                                            .beginTransaction()
                                                            .replace(R.id.fragment_container, fragment)
                                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                                                }
                                            });
                                } else if (jsonResponse.getInt("code") == 0) {
                                    // For code 0 the whole "errmsg" array is shown in its JSON
                                    // text form. Other codes are ignored.
                                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("errmsg").toString(), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException exp) {
                                exp.printStackTrace();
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
                        // The failure path shows a generic error but keeps the form and its input,
                        // so the user can press Proceed again.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Copies the form into the instance fields and checks the required ones in this order: goal
     * name for type 4, then child name and age for types 1 and 2, then the amount. The first
     * missing field shows a toast and returns false.
     */
    private boolean validateData() {
        // The child fields are read for every type, including ones where they are hidden. They are
        // only checked for education and marriage.
        goalName = ((EditText) getView().findViewById(R.id.goal_name)).getText().toString();
        childName = ((EditText) getView().findViewById(R.id.child_name)).getText().toString();
        childAge = ((EditText) getView().findViewById(R.id.child_age)).getText().toString();
        // While goal is empty, the value typed by the user becomes currentCost. For crorepati the
        // hidden field is skipped and the amount set by the crores bar is kept.
        if (TextUtils.isEmpty(goal)) {
            currentCost = ((EditText) getView().findViewById(R.id.value_today)).getText().toString();
        }

        // Only type 4 requires a name. The other types start with a default name, and a blank name
        // is simply left out of the request.
        if (goalType == 4 && TextUtils.isEmpty(goalName.trim())) {
            Toast.makeText(getActivity(), "Goal Name is required.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (goalType == 1 || goalType == 2) {
            if (TextUtils.isEmpty(childName.trim())) {
                Toast.makeText(getActivity(), "Kid's Name is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(childAge.trim())) {
                Toast.makeText(getActivity(), "Kid's Age is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // The amount field is styled as an error or as normal below, even when the missing amount
        // belongs to crorepati and the field is hidden.
        EditText value_today = getView().findViewById(R.id.value_today);
        // The toast text matches the goal: number of crores for crorepati, current cost for
        // education, marriage and miscellaneous goals, and monthly requirement for retirement.
        if (TextUtils.isEmpty(currentCost.trim())) {
            if (goalType == 1 || goalType == 2 || goalType == 4) {
                if ("crorepati".equals(goal)) {
                    Toast.makeText(getActivity(), "Number of crores is required.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Current cost of goal is required.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Monthly requirement value is required.", Toast.LENGTH_SHORT).show();
            }
            // The error state is shown by painting the hint and the field background red. The
            // background drawable is mutated first, so the tint does not affect other views that
            // share it.
            value_today.setHintTextColor(0xffff0000);
            if (value_today.getBackground() != null) {
                value_today.getBackground().mutate().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
            }
            return false;
        } else {
            // The red styling is undone by copying goal_name's hint colour and a fresh copy of its
            // background, which takes the place of the tinted background.
            EditText goal_name = getView().findViewById(R.id.goal_name);
            value_today.setHintTextColor(goal_name.getCurrentHintTextColor());
            value_today.setBackgroundDrawable(goal_name.getBackground().getConstantState().newDrawable());
        }

        // Returning true means goalName, childName, childAge and currentCost now reflect the form.
        // For non-crorepati goals, currentCost is a non-blank string parsed as a double by
        // createGoal.
        return true;
    }
}
