/*
 * Shows the goal choices, with header fields filled through Utility.setHeader, and opens the
 * goal-creation fragment for the tapped choice, passing a goalType number in its arguments. The
 * fragment is its own click listener for all five choice rows, and it sets the activity title to
 * "Create Target" whenever it is shown or resumed.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.Utility;

public class CreateGoalFragment extends Fragment implements IFragmentVisibleListener, View.OnClickListener {

    public static CreateGoalFragment newInstance() {
        return new CreateGoalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_goal, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_goal, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        getView().findViewById(R.id.rlCrorepati).setOnClickListener(this);
        getView().findViewById(R.id.rlRetirement).setOnClickListener(this);
        getView().findViewById(R.id.rlEducationPlan).setOnClickListener(this);
        getView().findViewById(R.id.rlMarriagePlan).setOnClickListener(this);
        getView().findViewById(R.id.rlMiscellaneous).setOnClickListener(this);
        TextView groupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView groupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView advisor = getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), groupHeadName, groupHeadEmail, advisor);
    }

    /**
     * Each row maps to a goalType: education 1, marriage 2, retirement 3, and both crorepati and
     * miscellaneous 4. Only crorepati also adds goal="crorepati", the sole difference between
     * those two bundles. An id matching no case still opens the fragment with an empty bundle.
     */
    @Override
    public void onClick(View view) {
        CreateNewGoalFragment createNewGoalFragment = CreateNewGoalFragment.newInstance();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rlCrorepati:
                bundle.putInt("goalType", 4);
                bundle.putString("goal", "crorepati");
                break;
            case R.id.rlRetirement:
                bundle.putInt("goalType", 3);
                break;
            case R.id.rlMarriagePlan:
                bundle.putInt("goalType", 2);
                break;
            case R.id.rlEducationPlan:
                bundle.putInt("goalType", 1);
                break;
            case R.id.rlMiscellaneous:
                bundle.putInt("goalType", 4);
                break;
        }
        createNewGoalFragment.setArguments(bundle);
        // Adds the new fragment over this one with a back-stack entry, so back returns to the goal
        // choices.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createNewGoalFragment).addToBackStack(CreateNewGoalFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    @Override
    public void onFragmentVisible() {
        getActivity().setTitle("Create Target");
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Create Target");
    }
}
