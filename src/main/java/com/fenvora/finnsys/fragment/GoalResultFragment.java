/*
 * Shows the computed result for a goal and lets the user rework its inputs. The arguments carry a
 * serializable params map, which init keeps as shared mutable state. init then wires the controls,
 * and each control that changes an input writes the new value into that map and calls
 * getGoalResult. getGoalResult posts the whole map through RestClient and writes the first
 * returned result back into the view. For goal type 3, a life-expectancy slider also feeds the
 * map. The ROI dialogs read their starting values back from the labels that getGoalResult last
 * wrote.
 */
package com.fenvora.finnsys.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GoalResultFragment extends Fragment implements IFragmentVisibleListener {

    /**
     * Taken from the arguments in init and changed in place afterwards; C_RET_1, C_RET_POST_1,
     * C_LIFE_EXP_1 and the gid returned by the service all collect here, so each recalculation
     * sends the latest value of every input.
     */
    private Map<String, Object> params;

    public static GoalResultFragment newInstance() {
        return new GoalResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            rootView = inflater.inflate(R.layout.fragment_goal_result, container, false);
        } else {
            rootView = inflater.inflate(R.layout.custom_fragment_goal_result, container, false);
        }
        return rootView;
    }

    /**
     * init reaches every view through getView, which returns the root only once onCreateView has
     * produced it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // The map must be stored under "params", and its C_RET_1 must be an Integer, because the
        // success path casts it back to Integer for the risk label.
        params = (Map<String, Object>) getArguments().getSerializable("params");
        int goalType = getArguments().getInt("goalType", 0);
        // Goal type 3 turns on the retirement extras; for any other type neither the
        // life-expectancy slider nor C_LIFE_EXP_1 is set, though the retirement-ROI click listener
        // below is still attached.
        if (goalType == 3) {
            final int retirementAge = getArguments().getInt("retirementAge", 0);

            ((TextView) getView().findViewById(R.id.years_seekbar_min_label))
                    .setText(retirementAge + "");
            getView().findViewById(R.id.retirement_roi_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.vwRetirementROI).setVisibility(View.VISIBLE);
            SeekBar yearsSeekbar = getView().findViewById(R.id.years_seekbar);
            // Example with retirementAge 60: max is 100 - 61 = 39, so progress 0 shows 61 years
            // and progress 39 shows 100 years.
            yearsSeekbar.setMax(100 - (retirementAge+1)); // min life expectancy is 1+retirementAge
            yearsSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ((TextView) getView().findViewById(R.id.years_value))
                            .setText((1 + retirementAge + progress) + " years");
                    // Each slider move updates C_LIFE_EXP_1; the goal is recomputed with it when the
                    // user lets go of the slider.
                    params.put("C_LIFE_EXP_1", 1 + retirementAge + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Recalculating only on release, rather than in onProgressChanged, sends one
                    // request per drag.
                    getGoalResult();
                }
            });
            // With retirementAge 60 this sets progress 19, which maps back to 1 + 60 + 19 = 80
            // years. The listener is already attached, so when this differs from the current
            // progress it also writes 80 into C_LIFE_EXP_1 before the first request below.
            yearsSeekbar.setProgress(80 - (retirementAge+1));
            ((TextView) getView().findViewById(R.id.years_value)).setText("80 years");
        }
        // The first request runs for every goal type, after the retirement branch has seeded
        // C_LIFE_EXP_1, so the screen fills in as soon as the view exists.
        getGoalResult();
        final TextView assumedROIValue = getView().findViewById(R.id.assumed_roi);
        getView().findViewById(R.id.assumed_roi_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and dialog view are built on every click, so no slider state
                // carries over between openings; the starting value comes from the on-screen
                // label.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Assumed ROI");


                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.goal_dialog_view, null);

                if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_goal_dialog_view, null);
                }

                final SeekBar roiSeekbar = dialogView.findViewById(R.id.roi_seekbar);
                roiSeekbar.setMax(12);
                // The slider spans 0–12 offset by 8, giving an ROI of 8–20%: a label of "12%"
                // parses to 12 and starts the slider at 4. The label must hold an integer followed
                // by %, or parseInt throws.
                roiSeekbar.setProgress(Integer.parseInt(assumedROIValue.getText().toString().replace("%", "")) - 8);

                final TextView roiValueTV = dialogView.findViewById(R.id.roi_value);
                roiValueTV.setText(assumedROIValue.getText().toString());

                roiSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        roiValueTV.setText((8 + i) + "%");

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The risk and ROI labels change at once, before the service
                                // replies; C_RET_1 is stored as an Integer, which the cast in
                                // getGoalResult relies on.
                                int roi = roiSeekbar.getProgress() + 8;
                                updateRiskApproachValue(roi);
                                assumedROIValue.setText(roi + "%");
                                params.put("C_RET_1", roi);

                                getGoalResult();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });

                alertDialog.setView(dialogView);
                alertDialog.show();

            }
        });
        final TextView retirementROIValue = getView().findViewById(R.id.retirement_roi);
        getView().findViewById(R.id.retirement_roi_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Assumed ROI after Retirement");



                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.goal_dialog_view, null);

                if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_goal_dialog_view, null);
                }

                final SeekBar roiSeekbar = dialogView.findViewById(R.id.roi_seekbar);
                // Unlike the assumed-ROI dialog, progress maps straight to percent with no offset,
                // so the range is 0–15%, and the min and max labels of the shared dialog layout
                // are rewritten to match.
                roiSeekbar.setMax(15);
                roiSeekbar.setProgress(Integer.parseInt(retirementROIValue.getText().toString().replace("%", "")));

                final TextView roiValueTV = dialogView.findViewById(R.id.roi_value);
                roiValueTV.setText(retirementROIValue.getText().toString());
                ((TextView) dialogView.findViewById(R.id.roi_seekbar_min_label))
                        .setText("0");
                ((TextView) dialogView.findViewById(R.id.roi_seekbar_max_label))
                        .setText("15");
                roiSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        roiValueTV.setText(i + "%");

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int roi = roiSeekbar.getProgress();
                                retirementROIValue.setText(roi + "%");
                                params.put("C_RET_POST_1", roi);
                                // The result area stays hidden until the recalculation returns;
                                // each getGoalResult callback that still has a view makes it
                                // visible again.
                                getView().findViewById(R.id.goal_result_scroll).setVisibility(View.GONE);
                                getGoalResult();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });

                alertDialog.setView(dialogView);
                alertDialog.show();

            }
        });

        getView().findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The show_goal_list extra sets this exit apart from the My Goals link below,
                // which opens GoalsActivity without it; both finish the host, so back does not
                // return to this result.
                Intent i = new Intent(getActivity(), GoalsActivity.class);
                i.putExtra("show_goal_list", true);
                startActivity(i);
                getActivity().finish();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), GoalsActivity.class));
                getActivity().finish();
            }
        };

        getView().findViewById(R.id.tvMyGoals).setOnClickListener(listener);
    }

    /**
     * Sends the current params and fills the view from the first result. Each callback dismisses
     * the progress dialog and, while the view is there, reveals the result scroll, whether the call
     * succeeds or fails.
     */
    private void getGoalResult() {
        // Each of the three callbacks dismisses this progress dialog first, ahead of its null-view
        // check, so the dialog is dismissed even when the view is already gone.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), this.params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // The reply can arrive after the view has been destroyed; returning here keeps
                // findViewById off a null view.
                if (getView() == null) return;
                if (response.body() != null) {
                    try {
                        JSONObject json = new JSONObject(response.body().toString());
                        // Code 1 means success, and code 0 shows the errmsg array as raw JSON text
                        // in a toast. Any other code changes no labels but still reveals the
                        // result area.
                        if (json.getInt("code") == 1) {
                            JSONObject resultJson = json.getJSONArray("results").getJSONObject(0);
                            // Storing gid back into params makes every later recalculation send it
                            // along with the edited inputs.
                            params.put("gid", resultJson.getString("gid"));
                            SessionUtil.saveValueForKey(getActivity(), "goalCount", json.getString("gtot"));
                            ((TextView) getView().findViewById(R.id.goal_name)).setText(resultJson.getString("goal_name"));
                            ((TextView) getView().findViewById(R.id.goal_creation_date)).setText("Created on " + resultJson.getString("start_date"));
                            ((TextView) getView().findViewById(R.id.goal_target_date)).setText(resultJson.getString("target_date"));
                            double fv = resultJson.getDouble("net_future_value");
                            fv = fv * Utility.ONE_LAKH;
                            ((TextView) getView().findViewById(R.id.goal_cost)).setText("Rs " + Utility.currencySuffixFormat(fv));

                            double monthlyInvest = Utility.ONE_LAKH * resultJson.getDouble("monthly_invest");
                            double yearlyInvest = Utility.ONE_LAKH * resultJson.getDouble("annual_invest");
                            // Here lumpsum_invest is required: a missing or null value throws a
                            // JSONException, which shows the generic error toast and leaves the
                            // labels below, including ROI and risk, unchanged.
                            double lumpSumInvest = Utility.ONE_LAKH * resultJson.getDouble("lumpsum_invest");

                            ((TextView) getView().findViewById(R.id.required_yearly_savings)).setText(Utility.currencyFormat(yearlyInvest));
                            ((TextView) getView().findViewById(R.id.required_monthly_savings)).setText(Utility.currencyFormat(monthlyInvest));
                            ((TextView) getView().findViewById(R.id.required_lumpsum_savings)).setText(Utility.currencyFormat(lumpSumInvest));
                            ((TextView) getView().findViewById(R.id.assumed_roi)).setText(params.get("C_RET_1").toString() + "%");
                            // Both ROI labels are filled from params rather than the response, so
                            // they echo what was sent; the retirement label is filled only once
                            // C_RET_POST_1 has been set.
                            if (params.containsKey("C_RET_POST_1")) {
                                ((TextView) getView().findViewById(R.id.retirement_roi)).setText(params.get("C_RET_POST_1").toString() + "%");
                            }
                            updateRiskApproachValue((Integer) params.get("C_RET_1"));
                        } else if (json.getInt("code") == 0) {
                            Toast.makeText(getActivity(), json.getJSONArray("errmsg").toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                // Reached on success, on error codes, on handled JSON errors and on an empty body
                // alike.
                getView().findViewById(R.id.goal_result_scroll).setVisibility(View.VISIBLE);
            }

            // Unlike onFailure, no toast is shown here; only the progress dialog is dismissed and
            // the result area revealed.
            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
                if (getView() == null) return;
                getView().findViewById(R.id.goal_result_scroll).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                if (getView() == null) return;
                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                getView().findViewById(R.id.goal_result_scroll).setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Maps an ROI percent to a risk band: 8–10 is LOW, 11–15 MODERATE and 16–20 HIGH, each with
     * its own colour resource. The dialog slider only yields 8–20, but a C_RET_1 outside that
     * range from the initial params leaves the label as it was.
     */
    private void updateRiskApproachValue(Integer roi) {
        TextView riskApproachValue = getView().findViewById(R.id.risk_approach);
        if (roi >= 8 && roi <= 10) {
            riskApproachValue.setText("LOW");
            riskApproachValue.setTextColor(getResources().getColor(R.color.FCC163));
        }
        else if (roi >= 11 && roi <= 15) {
            riskApproachValue.setText("MODERATE");
            riskApproachValue.setTextColor(getResources().getColor(R.color.F18233));
        }
        else if (roi >= 16 && roi <= 20) {
            riskApproachValue.setText("HIGH");
            riskApproachValue.setTextColor(getResources().getColor(R.color.F03233));
        }
    }

    /**
     * The title is set both here and in onResume, so it is right whether the fragment becomes
     * visible through the host's listener call or by resuming; the subtitle is cleared only when
     * the host is GoalsActivity.
     */
    @Override
    public void onFragmentVisible() {
        getActivity().setTitle("Goal Result");
        if (getActivity() instanceof GoalsActivity) {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Goal Result");
        if (getActivity() instanceof GoalsActivity) {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle("");
        }
    }
}
