/*
 * Fills a read-only detail page for one saved goal. newInstance stores an index in the fragment
 * arguments. onCreateView reads that index, takes the JSON object at that position in the hosting
 * MyGoalsActivity's goal list, and passes it with the inflated view to displayGoal, which writes
 * each field into the layout. The create-new-goal button opens GoalCategoriesActivity and finishes
 * the host.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.GoalCategoriesActivity;
import com.fenvora.finnsys.activity.MyGoalsActivity;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details of one of the user's saved goals.
 */
public class GoalFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static GoalFragment newInstance(int sectionNumber) {
        // The index goes into the arguments bundle rather than a field because the framework
        // restores arguments when it recreates the fragment, and onCreateView reads the index only
        // from there.
        GoalFragment fragment = new GoalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView;
        // Both layouts must carry the same view ids, since every lookup below goes by id without
        // checking for null.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            rootView = inflater.inflate(R.layout.fragment_goal, container, false);
        } else {
            rootView = inflater.inflate(R.layout.custom_fragment_goal, container, false);
        }
        rootView.findViewById(R.id.create_new_goal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), GoalCategoriesActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        // The host must be MyGoalsActivity, and the list must have an entry at sectionNumber that
        // is a JSONObject; otherwise the cast or the get throws while the view is being built.
        MyGoalsActivity myGoalsActivity = (MyGoalsActivity) getActivity();
        List<?> goalsList = myGoalsActivity.getGoalsList();
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        JSONObject currentGoalJSON = (JSONObject) goalsList.get(sectionNumber);
        displayGoal(rootView, currentGoalJSON);
        return rootView;
    }

    /**
     * Fields are filled in order, and the first missing or mistyped key throws a JSONException
     * that is only logged, so every field after it keeps its layout text. Money values are
     * multiplied by Utility.ONE_LAKH before formatting; the total cost uses the suffix format and
     * the savings amounts the plain currency format.
     */
    public void displayGoal(View rootView, JSONObject json) {
        try {
            ((TextView) rootView.findViewById(R.id.goal_name)).setText(json.getString("goal_name"));
            ((TextView) rootView.findViewById(R.id.goal_creation_date)).setText("Created on " + json.getString("start_date"));
            ((TextView) rootView.findViewById(R.id.goal_target_date)).setText(json.getString("target_date"));
            double fv = json.getDouble("net_future_value");
            fv = fv * Utility.ONE_LAKH;
            ((TextView) rootView.findViewById(R.id.goal_cost)).setText("Rs " + Utility.currencySuffixFormat(fv));
            double monthlyInvest = Utility.ONE_LAKH * json.getDouble("monthly_invest");
            double yearlyInvest = Utility.ONE_LAKH * json.getDouble("annual_invest");
            ((TextView) rootView.findViewById(R.id.required_monthly_savings)).setText(Utility.currencyFormat(monthlyInvest));
            ((TextView) rootView.findViewById(R.id.required_yearly_savings)).setText(Utility.currencyFormat(yearlyInvest));
            // The lump-sum option is optional: a missing key or an explicit JSON null hides both
            // its row and the second "or" separator, and both branches set the visibility
            // explicitly.
            if (!json.has("lumpsum_invest") || json.isNull("lumpsum_invest")) {
                rootView.findViewById(R.id.lumpsum_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.second_or_container).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.lumpsum_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.second_or_container).setVisibility(View.VISIBLE);
                double lumpsumInvest = Utility.ONE_LAKH * json.getDouble("lumpsum_invest");
                ((TextView) rootView.findViewById(R.id.required_lumpsum_savings)).setText(Utility.currencyFormat(lumpsumInvest));
            }
            int assumedROIValue = json.getInt("roi");
            ((TextView) rootView.findViewById(R.id.assumed_roi)).setText(assumedROIValue + "%");


            TextView riskApproachValue = rootView.findViewById(R.id.risk_approach);
            // These are the same ROI bands as in GoalResultFragment: for example roi 12 falls in
            // 11–15 and shows MODERATE, while a value below 8 or above 20 matches no branch and
            // leaves the label's text and colour as the layout set them.
            if (assumedROIValue >= 8 && assumedROIValue <= 10) {
                riskApproachValue.setText("LOW");
                riskApproachValue.setTextColor(getResources().getColor(R.color.FCC163));
            }
            else if (assumedROIValue >= 11 && assumedROIValue <= 15) {
                riskApproachValue.setText("MODERATE");
                riskApproachValue.setTextColor(getResources().getColor(R.color.F18233));
            }
            else if (assumedROIValue >= 16 && assumedROIValue <= 20) {
                riskApproachValue.setText("HIGH");
                riskApproachValue.setTextColor(getResources().getColor(R.color.F03233));
            }
            int goalType = json.getInt("goal_type");
            // Only goal_type 3 reads roi_post_retirement, so other goal types need not carry that
            // key.
            if (goalType == 3) {
                ((TextView)rootView.findViewById(R.id.retirement_roi)).setText(json.getInt("roi_post_retirement")+"%");
                rootView.findViewById(R.id.retirement_roi_container).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.retirement_roi_container).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
