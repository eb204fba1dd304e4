/*
 * Shows the current investor's goals (labelled "Targets" in the UI) as expandable cards, and lets
 * the user create, edit or delete a goal and unlink schemes from it. onViewCreated wires the views
 * and GoalsAdapter, then the "mygoals" request fills goalsList, which the adapter reads directly.
 * Each card bind loads its linked schemes on demand into the linkedSchemes cache, keyed by goal
 * id; a null entry there means "fetch again". selectedGoalId and selectedPosition remember the
 * card the user last acted on, so onResume and deleteLinkedScheme can clear that card's cache and
 * rebind it. The goal count is kept in the session under "goalCount", and onFragmentVisible shows
 * it as the action bar subtitle.
 */
package com.fenvora.finnsys.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.activity.MyInvestmentsActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.ConversionHelper;
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host can call onFragmentVisible to refresh the title and subtitle when this screen is shown
 * again. The casts to GoalsActivity in that method and in onResume mean the fragment must be
 * hosted by that activity.
 */
public class GoalListFragment extends Fragment implements IFragmentVisibleListener {

    private RecyclerView rvGoals;
    private CardView cvNoGoals;
    private RelativeLayout rlProceed;
    private RelativeLayout rlHeader;
    /**
     * Goals as returned by the server, in display order. Adapter positions index straight into
     * this list. It stays null until the first successful load, and getItemCount reports zero rows
     * while it is null.
     */
    private List<JSONObject> goalsList;
    private GoalsAdapter goalsAdapter;
    /**
     * Linked schemes per goal id. A missing or null value means "not loaded", and the next bind of
     * that card fetches it. An empty array means "loaded, none linked", and the card hides its
     * linked-schemes block.
     */
    private HashMap<String, JSONArray> linkedSchemes;
    /**
     * Goal ids whose cards are expanded. This is kept outside the view holders because
     * RecyclerView reuses a holder for whichever goal scrolls into view.
     */
    private HashSet<String> expandedGoals = new HashSet<>();
    /**
     * Goal id and adapter position of the card the user last opened investments for or unlinked a
     * scheme from. onResume and the unlink response use the pair to clear that goal's cache entry
     * and rebind that one card.
     */
    private String selectedGoalId = "";
    private int selectedPosition = 0;
    /**
     * While true, the next bind of position 0 forces that card open and clears the flag.
     * getLinkedSchemes sets it again when goal 0's schemes arrive, so that rebind takes the
     * forced-open branch once more.
     */
    private boolean isFirsttime = true;

    /**
     * Takes no arguments. Everything the screen shows is read from the session and the network
     * after the view exists.
     */
    public static GoalListFragment newInstance() {
        return new GoalListFragment();
    }

    /**
     * The Config flags choose between the custom and the common layout. Both layouts must contain
     * every view id that init looks up, because init uses the found views without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.custom_fragment_goal_list, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_goal_list, container, false);
        }
    }

    /**
     * init must run before the goal request, because the response callback writes into the views
     * and the adapter that init creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        getAllGoals();
    }

    /**
     * Looks up views through getView(), so it can only run after onCreateView has returned a view.
     */
    private void init() {
        rvGoals = getView().findViewById(R.id.rvGoals);
        cvNoGoals = getView().findViewById(R.id.cvNoGoals);
        rlProceed = getView().findViewById(R.id.rlProceed);
        rlHeader = getView().findViewById(R.id.rlHeader);
        // A new empty cache is created each time the view is created, so every card fetches its
        // schemes again after the view is rebuilt.
        linkedSchemes = new HashMap<>();

        TextView tvGhName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGhEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGhName, tvGhEmail, tvAdvisor);

        LinearLayoutManager lmGoals = new LinearLayoutManager(getActivity());
        rvGoals.setLayoutManager(lmGoals);
        // The adapter reads goalsList itself. It can be attached before any data arrives and is
        // refreshed with notifyDataSetChanged whenever the list is replaced.
        goalsAdapter = new GoalsAdapter();
        rvGoals.setAdapter(goalsAdapter);

        getAllGoals();
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the create-goal screen on top of this one with a back-stack entry. This
                // fragment and its views stay in place underneath, and pressing back returns here.
                CreateGoalFragment createGoalFragment = CreateGoalFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container,
                                createGoalFragment)
                        .addToBackStack(AddressKYCFragment.class.getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            }
        });
    }

    /**
     * Loads all goals of the current investor. The username and password are sent only when the
     * session holds them. svc names the server operation and tojson asks for a JSON reply. Without
     * connectivity the method only shows a toast and leaves the current list untouched.
     */
    private void getAllGoals() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(),
                        "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(),
                        "password"));
            }
            params.put("svc", "mygoals");
            params.put("tojson", "1");
            params.put("investor_id", Utility.getCurrentInvestorId(getActivity()));
            // Each of the three callbacks below dismisses this dialog first, so every way the
            // request can end closes it.
            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(), params,
                    new GenericCallBackWrapper(getActivity(),
                            new GenericResponseInterface<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    Utility.dismissProgressDialog();
                                    if (response.body() != null) {
                                        try {
                                            // The reply's integer code decides the outcome. A code
                                            // of 1 fills the list from results, 0 means the
                                            // investor has no goals, and any other code shows the
                                            // generic error toast.
                                            JSONObject goalsJson = new JSONObject(response.body()
                                                    .toString());
                                            if (goalsJson.getInt("code") == 1) {
                                                // Replaces the whole list instead of merging into
                                                // it, so a reload drops local removals and matches
                                                // the server again.
                                                goalsList = ConversionHelper.convertToGoalsList(
                                                        goalsJson.getJSONArray("results"));
                                                if (goalsList != null && goalsList.size() > 0) {
                                                    // Skipped when the fragment is detached, since
                                                    // saving to the session and updating the action bar
                                                    // both need the activity.
                                                    if (getActivity() != null) {
                                                        // The stored count is the list size as text. For
                                                        // example, 4 goals store "4", which
                                                        // onFragmentVisible then shows as "4 Targets
                                                        // Created".
                                                        SessionUtil.saveValueForKey(getActivity(),
                                                                "goalCount",
                                                                goalsList.size() + "");
                                                        onFragmentVisible();
                                                    }
                                                    goalsAdapter.notifyDataSetChanged();
                                                } else {
                                                    // An empty or unconvertible results array is treated
                                                    // like code 0: the empty-state card replaces the
                                                    // header.
                                                    cvNoGoals.setVisibility(View.VISIBLE);
                                                    rlHeader.setVisibility(View.GONE);
                                                }
                                            } else if (goalsJson.getInt("code") == 0) {
                                                cvNoGoals.setVisibility(View.VISIBLE);
                                                rlHeader.setVisibility(View.GONE);
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            // A malformed body or a missing code key is only
                                            // logged. The dialog is already dismissed, so the
                                            // screen stays as it was.
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public void onResponseError() {
                                    // Only closes the dialog. goalsList and the views are left
                                    // unchanged.
                                    Utility.dismissProgressDialog();
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Utility.dismissProgressDialog();
                                    // Guarded because getString needs the fragment to be attached
                                    // to an activity.
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));
        } else {
            // The connectivity check comes before the progress dialog, so no dialog is left open
            // when offline.
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before deleting. pos is the adapter position captured when the delete
     * icon was tapped, and only the Delete button goes on to deleteGoal.
     */
    private void confirmGoalDeletion(int pos) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Delete Target");
        alertDialog.setMessage("Are you sure you want to delete this target?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGoal(pos);
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Deletes the goal at pos on the server. On a code of 1 it removes the goal from goalsList,
     * stores the server's new total, and refreshes the subtitle.
     */
    private void deleteGoal(int pos) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(),
                        "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(),
                        "password"));
            }
            params.put("svc", "deletegoal");
            params.put("tojson", "1");
            params.put("deletegoal", "1");
            params.put("investor_id", Utility.getCurrentInvestorId(getActivity()));
            try {
                // The goal id is read from goalsList at pos, so pos must still refer to the same
                // goal when the request is built. If gid is missing or not an int, the exception
                // is logged and the request is sent without a gid.
                params.put("gid", goalsList.get(pos).getInt("gid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(), params,
                    new GenericCallBackWrapper(getActivity(),
                            new GenericResponseInterface<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    Utility.dismissProgressDialog();
                                    // Stops once detached, since the steps below use the activity,
                                    // the session and the fragment's views.
                                    if (getActivity() == null) return;
                                    if (response.body() != null) {
                                        try {
                                            JSONObject goalsJson = new JSONObject(response.body()
                                                    .toString());
                                            if (goalsJson.getInt("code") == 1) {
                                                // The count comes from the server's gtot field
                                                // rather than goalsList.size(). onFragmentVisible
                                                // then shows that count in the subtitle.
                                                SessionUtil.saveValueForKey(getActivity(),
                                                        "goalCount",
                                                        goalsJson.getString("gtot"));
                                                // Removes the goal at the same pos that was sent in
                                                // the request. notifyDataSetChanged rebinds every
                                                // card, so the goals after it move up by one
                                                // position.
                                                goalsList.remove(pos);
                                                goalsAdapter.notifyDataSetChanged();
                                                onFragmentVisible();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Runs for every response body, successful or not. With no
                                    // goals left, the empty-state card replaces the header;
                                    // otherwise the list stays visible.
                                    if (goalsList.isEmpty()) {
                                        cvNoGoals.setVisibility(View.VISIBLE);
                                        rlHeader.setVisibility(View.GONE);
                                    } else {
                                        rvGoals.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onResponseError() {
                                    Utility.dismissProgressDialog();
                                    // Applies the same visibility rule as after a response,
                                    // without changing goalsList.
                                    if (goalsList.isEmpty()) {
                                        cvNoGoals.setVisibility(View.VISIBLE);
                                        rlHeader.setVisibility(View.GONE);
                                    } else {
                                        rvGoals.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Utility.dismissProgressDialog();
                                    // Returns before the toast when detached, because getString
                                    // needs an attached fragment.
                                    if (getActivity() == null) return;
                                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    if (goalsList.isEmpty()) {
                                        cvNoGoals.setVisibility(View.VISIBLE);
                                        rlHeader.setVisibility(View.GONE);
                                    } else {
                                        rvGoals.setVisibility(View.VISIBLE);
                                    }
                                }
                            }));
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the schemes linked to one goal, caches them under goalId, and rebinds the card at
     * pos so it can show them. onBindViewHolder calls this whenever the cache entry is null. No
     * progress dialog is shown because binding triggers it, possibly for several cards at once.
     */
    private void getLinkedSchemes(final String goalId, final int pos) {
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("log", SessionUtil.getValueForKey(getActivity(),
                    "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pwd", SessionUtil.getValueForKey(getActivity(),
                    "password"));
        }
        params.put("svc", "goalinvestments");
        params.put("gid", goalId);
        params.put("investor_id", Utility.getCurrentInvestorId(getActivity()));
        RestClient.callService(getActivity(), params,
                new GenericCallBackWrapper(getActivity(),
                        new GenericResponseInterface<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.body() != null) {
                                    try {
                                        JSONObject linkedSchemesData = new JSONObject(response.body().toString());
                                        // Only a code of 1 with a results array is cached as
                                        // returned. Every other reply leads to an empty array
                                        // being cached below.
                                        if (linkedSchemesData.getInt("code") == 1 && linkedSchemesData.optJSONArray(
                                                "results") != null) {
                                            linkedSchemes.put(goalId, linkedSchemesData.optJSONArray("results"));
                                            // Re-arming the flag makes the rebind of position 0
                                            // take the forced-open branch in onBindViewHolder
                                            // again.
                                            if (pos == 0) {
                                                isFirsttime = true;
                                            }
                                            // Rebinds just that card. onBindViewHolder then finds
                                            // the cached array and builds a LinkedSchemesAdapter
                                            // for it.
                                            goalsAdapter.notifyItemChanged(pos);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Cache an empty list so the goal is not fetched again on every bind
                                if (linkedSchemes.get(goalId) == null) {
                                    linkedSchemes.put(goalId, new JSONArray());
                                }
                            }

                            // A failure leaves the cache entry null, so the next bind of this goal
                            // requests its schemes again.
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }

                            @Override
                            public void onResponseError() {

                            }
                        }));
    }

    /**
     * Sets the title and shows the stored goal count as the subtitle. It clears the subtitle when
     * the count is missing or "0". The host must be a GoalsActivity with a support action bar.
     */
    @Override
    public void onFragmentVisible() {
        getActivity().setTitle("Targets");
        String goalCount = SessionUtil.getValueForKey(getActivity(), "goalCount");
        if (!TextUtils.isEmpty(goalCount) && !goalCount.equalsIgnoreCase("0")) {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle(goalCount + " Targets " +
                    "Created");
        } else {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle("");
        }
    }

    /**
     * Repeats the title and subtitle update, but a missing or zero count keeps whatever subtitle
     * is already shown. It then invalidates the last selected goal's schemes, so returning from
     * MyInvestmentsActivity shows fresh links on that card.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Targets");
        String goalCount = SessionUtil.getValueForKey(getActivity(), "goalCount");
        if (!TextUtils.isEmpty(goalCount) && !goalCount.equalsIgnoreCase("0")) {
            ((GoalsActivity) getActivity()).getSupportActionBar().setSubtitle(goalCount + " Targets " +
                    "Created");
        }
        // Storing null keeps the key but still counts as "not loaded". Rebinding selectedPosition
        // therefore makes onBindViewHolder call getLinkedSchemes for that goal again.
        linkedSchemes.put(selectedGoalId, null);
        goalsAdapter.notifyItemChanged(selectedPosition);
    }

    /**
     * Unlinks one scheme, identified by folio and scheme id, from a goal on the server. On a code
     * of 1 it clears the selected goal's cache and rebinds its card, which starts a fresh
     * getLinkedSchemes for that goal.
     */
    private void deleteLinkedScheme(String goalId, String folioNo, int schemeId) {
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("log", SessionUtil.getValueForKey(getActivity(),
                    "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pwd", SessionUtil.getValueForKey(getActivity(),
                    "password"));
        }
        params.put("svc", "goalmapping");
        params.put("gid", goalId);
        params.put("folio", folioNo);
        params.put("scheme_id", schemeId);
        params.put("todo", 2);
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), params,
                new GenericCallBackWrapper(getActivity(),
                        new GenericResponseInterface<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                Utility.dismissProgressDialog();
                                if (response.body() != null) {
                                    try {
                                        JSONObject resultJson = new JSONObject(response.body()
                                                .toString());
                                        if (resultJson.getInt("code") == 1) {
                                            // Relies on selectedGoalId and selectedPosition, which
                                            // the row's delete listener sets to this goal and card
                                            // just before calling this method.
                                            linkedSchemes.put(selectedGoalId, null);
                                            goalsAdapter.notifyItemChanged(selectedPosition);
                                        }
                                    } catch (JSONException e) {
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
                                Utility.dismissProgressDialog();
                                // Returns before the toast when detached, because getString needs
                                // an attached fragment.
                                if (getActivity() == null) return;
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        }));
    }

    /**
     * Binds one card per entry in goalsList. It reads the fragment's fields directly instead of
     * holding its own copy of the data.
     */
    private class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.GoalViewHolder> {

        @Override
        public int getItemCount() {
            // goalsList is null until the first successful load, so the list starts with no rows.
            if (goalsList != null) {
                return goalsList.size();
            } else {
                return 0;
            }
        }

        @Override
        public GoalsAdapter.GoalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // The same Config flags as onCreateView choose the card layout. Both layouts must
            // provide every id that GoalViewHolder looks up.
            if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_item_goal, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_goal, parent, false);
            }
            return new GoalsAdapter.GoalViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(GoalsAdapter.GoalViewHolder holder, int position) {
            try {
                JSONObject goal = goalsList.get(position);
                holder.tvGoalName.setText(goal.getString("goal_name"));
                // A date is shown only if it is non-empty and parses as dd-MMM-yyyy, reformatted
                // to E, dd MMM yyyy. Otherwise the text view is not updated.
                if (!TextUtils.isEmpty(goal.optString("start_date"))) {
                    if (DateUtils.isValidDate(goal.optString("start_date"),
                            "dd-MMM-yyyy")) {
                        holder.tvGoalTime.setText("Created on " +
                                DateUtils.changeDateFormat(goal.optString("start_date"),
                                        "dd-MMM-yyyy", "E, dd MMM yyyy"));
                    }
                }

                if (!TextUtils.isEmpty(goal.optString("target_date"))) {
                    if (DateUtils.isValidDate(goal.optString("target_date"),
                            "dd-MMM-yyyy")) {
                        holder.tvGoalTargetDate.setText(DateUtils.changeDateFormat(
                                goal.optString("target_date"),
                                "dd-MMM-yyyy", "E, dd MMM yyyy"));
                    }
                }

                // Server amounts are multiplied by Utility.ONE_LAKH before formatting. The goal
                // amount uses the suffix format, while the savings figures use the plain currency
                // format.
                double netFutureValue = goal.getDouble("net_future_value");
                holder.tvGoalAmount.setText(
                        "\u20b9 " + Utility.currencySuffixFormat(netFutureValue * Utility.ONE_LAKH));
                holder.tvSavingsPerMonth.setText("\u20b9" + Utility.currencyFormat(
                        goal.getDouble("monthly_invest") * Utility.ONE_LAKH));
                holder.tvSavingsPerYear.setText("\u20b9" + Utility.currencyFormat(
                        goal.getDouble("annual_invest") * Utility.ONE_LAKH));
                // The one-time savings row and its divider are shown only when lumpsum_invest is
                // present and not JSON null; getDouble would throw on a null value.
                if (goal.has("lumpsum_invest") && !goal.isNull("lumpsum_invest")) {
                    holder.rlOneTimeDivider.setVisibility(View.VISIBLE);
                    holder.llSavingsOneTime.setVisibility(View.VISIBLE);
                    holder.tvSavingsOneTime.setText("\u20b9" + Utility.currencyFormat(
                            goal.getDouble("lumpsum_invest") * Utility.ONE_LAKH));
                } else {
                    holder.rlOneTimeDivider.setVisibility(View.GONE);
                    holder.llSavingsOneTime.setVisibility(View.GONE);
                }
                // roi maps to a risk label: 8–10 is LOW, 11–15 is MODERATE and 16–20 is HIGH. For
                // example, a roi of 12 shows "12%" and MODERATE. Values outside these ranges leave
                // the label text unchanged.
                int selectedRoi = goal.getInt("roi");
                holder.tvAssumedROI.setText(selectedRoi + "%");
                if (selectedRoi >= 8 && selectedRoi <= 10) {
                    holder.tvRiskApproach.setText("LOW");
                } else if (selectedRoi >= 11 && selectedRoi <= 15) {
                    holder.tvRiskApproach.setText("MODERATE");
                } else if (selectedRoi >= 16 && selectedRoi <= 20) {
                    holder.tvRiskApproach.setText("HIGH");
                }
                // Only goals with goal_type 3 show the post-retirement ROI row and its separator.
                // Every other type hides both.
                if (goal.getInt("goal_type") == 3) {
                    holder.tvRetirementROI.setText(goal.getInt("roi_post_retirement") + "%");
                    holder.vwRetirementROI.setVisibility(View.VISIBLE);
                    holder.llRetirementROI.setVisibility(View.VISIBLE);
                } else {
                    holder.vwRetirementROI.setVisibility(View.GONE);
                    holder.llRetirementROI.setVisibility(View.GONE);
                }
                // Toggles the card based on its current visibility and records the goal id in
                // expandedGoals, so a later rebind restores the same state. A rotation of 0 marks
                // the card expanded and 180 marks it collapsed.
                holder.cvGoal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.rlExpandedView.getVisibility() == View.VISIBLE) {
                            expandedGoals.remove(goal.optString("gid"));
                            holder.imgExpandCollapse.setRotation(180);
                            holder.rlExpandedView.setVisibility(View.GONE);
                        } else {
                            expandedGoals.add(goal.optString("gid"));
                            holder.imgExpandCollapse.setRotation(0);
                            holder.rlExpandedView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // getAdapterPosition is read at click time rather than using the bound position,
                // so the index reflects any shifts since this card was bound.
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmGoalDeletion(holder.getAdapterPosition());
                    }
                });
                holder.imgModify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the edit screen with the goal's id and type. A goal name
                        // containing "crorepati" in any case also passes goal=crorepati. If a key
                        // is missing, the screen still opens with whatever arguments were set
                        // before the exception.
                        CreateNewGoalFragment createNewGoalFragment =
                                CreateNewGoalFragment.newInstance();
                        Bundle bundle = new Bundle();
                        try {
                            JSONObject goal = goalsList.get(holder.getAdapterPosition());
                            bundle.putInt("goalId", goal.getInt("gid"));
                            bundle.putInt("goalType", goal.getInt("goal_type"));
                            if (goal.getString("goal_name").toLowerCase().contains("crorepati")) {
                                bundle.putString("goal", "crorepati");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        createNewGoalFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_container,
                                        createNewGoalFragment)
                                .addToBackStack(CreateNewGoalFragment.class.getName())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                    }
                });
                // A cached non-empty array shows the schemes in a nested list, and a cached empty
                // array hides the block. A null entry also hides the block and starts a fetch,
                // whose response rebinds this card.
                if (linkedSchemes.get(goal.optString("gid")) != null) {
                    if (linkedSchemes.get(goal.optString("gid")).length() > 0) {
                        holder.llLinkedSchemes.setVisibility(View.VISIBLE);
                        // A new layout manager and adapter are set on every bind, so the nested
                        // list always reflects the current cache entry for this goal.
                        LinearLayoutManager linearLayoutManager =
                                new LinearLayoutManager(getActivity());
                        holder.rvLinkedSchemes.setLayoutManager(linearLayoutManager);
                        LinkedSchemesAdapter linkedSchemesAdapter =
                                new LinkedSchemesAdapter(goal.optString("gid"), position);
                        holder.rvLinkedSchemes.setAdapter(linkedSchemesAdapter);
                    } else {
                        holder.llLinkedSchemes.setVisibility(View.GONE);
                    }
                } else {
                    holder.llLinkedSchemes.setVisibility(View.GONE);
                    getLinkedSchemes(goal.optString("gid"), position);
                }
                // Remembers this goal and its bound position before starting
                // MyInvestmentsActivity, so onResume can refresh this card's linked schemes on
                // return.
                holder.rlProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedGoalId = goal.optString("gid");
                        selectedPosition = position;
                        Intent intent = new Intent(getActivity(), MyInvestmentsActivity.class);
                        intent.putExtra("goal_id", goal.optString("gid"));
                        startActivity(intent);
                    }
                });
                // Only the first bind of position 0 is forced open, and its id is added to
                // expandedGoals so later rebinds keep it open. Every other bind restores the state
                // stored in expandedGoals.
                if (isFirsttime && position == 0) {
                    isFirsttime = false;
                    holder.imgExpandCollapse.setRotation(0);
                    holder.rlExpandedView.setVisibility(View.VISIBLE);
                    expandedGoals.add(goal.optString("gid"));
                } else {
                    // a recycled card shows its own goal's state, not the last goal's
                    boolean expanded = expandedGoals.contains(goal.optString("gid"));
                    holder.imgExpandCollapse.setRotation(expanded ? 0 : 180);
                    holder.rlExpandedView.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up every view of a goal card once per holder, so rebinding a recycled holder needs
         * no further findViewById calls.
         */
        public class GoalViewHolder extends RecyclerView.ViewHolder {
            private TextView tvGoalName;
            private TextView tvGoalTime;
            private TextView tvGoalTargetDate;
            private TextView tvGoalAmount;
            private TextView tvSavingsPerMonth;
            private TextView tvSavingsPerYear;
            private TextView tvSavingsOneTime;
            private TextView tvRiskApproach;
            private TextView tvAssumedROI;
            private TextView tvRetirementROI;
            private ImageView imgExpandCollapse;
            private ImageView imgDelete;
            private ImageView imgModify;
            private LinearLayout llSavingsOneTime;
            private RelativeLayout rlOneTimeDivider;
            private View vwRetirementROI;
            private LinearLayout llRetirementROI;
            private RelativeLayout rlExpandedView;
            private LinearLayout llLinkedSchemes;
            private RelativeLayout rlProceed;
            private RecyclerView rvLinkedSchemes;
            private CardView cvGoal;

            public GoalViewHolder(View itemView) {
                super(itemView);
                tvGoalName = itemView.findViewById(R.id.tvGoalName);
                tvGoalTime = itemView.findViewById(R.id.tvGoalTime);
                tvGoalTargetDate = itemView.findViewById(R.id.tvGoalTargetDate);
                tvGoalAmount = itemView.findViewById(R.id.tvGoalAmount);
                tvSavingsPerMonth = itemView.findViewById(R.id.tvSavingsPerMonth);
                tvSavingsPerYear = itemView.findViewById(R.id.tvSavingsPerYear);
                tvSavingsOneTime = itemView.findViewById(R.id.tvSavingsOneTime);
                tvRiskApproach = itemView.findViewById(R.id.tvRiskApproach);
                tvAssumedROI = itemView.findViewById(R.id.tvAssumedROI);
                tvRetirementROI = itemView.findViewById(R.id.tvRetirementROI);
                imgExpandCollapse = itemView.findViewById(R.id.imgExpandCollapse);
                imgDelete = itemView.findViewById(R.id.imgDelete);
                imgModify = itemView.findViewById(R.id.imgModify);
                llSavingsOneTime = itemView.findViewById(R.id.llSavingsOneTime);
                rlOneTimeDivider = itemView.findViewById(R.id.rlOneTimeDivider);
                vwRetirementROI = itemView.findViewById(R.id.vwRetirementROI);
                llRetirementROI = itemView.findViewById(R.id.llRetirementROI);
                rlExpandedView = itemView.findViewById(R.id.rlExpandedView);
                llLinkedSchemes = itemView.findViewById(R.id.llLinkedSchemes);
                rlProceed = itemView.findViewById(R.id.rlProceed);
                rvLinkedSchemes = itemView.findViewById(R.id.rvLinkedSchemes);
                cvGoal = itemView.findViewById(R.id.cvGoal);
            }

        }
    }

    /**
     * Lists the schemes linked to one goal, reading them live from linkedSchemes under goalId.
     * goalPosition is the parent card's position and is used to rebind that card after an unlink.
     */
    private class LinkedSchemesAdapter extends RecyclerView.Adapter<LinkedSchemesAdapter.LinkedSchemeViewHolder> {

        private String goalId;
        private int goalPosition;

        public LinkedSchemesAdapter(String goalId, int goalPosition) {
            this.goalId = goalId;
            this.goalPosition = goalPosition;
        }

        @Override
        public int getItemCount() {
            // A null entry, for example after onResume has cleared it, gives zero rows instead of
            // failing.
            if (linkedSchemes.get(goalId) != null) {
                return linkedSchemes.get(goalId).length();
            } else {
                return 0;
            }
        }

        @Override
        public LinkedSchemesAdapter.LinkedSchemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_item_linked_scheme, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_linked_scheme, parent, false);
            }
            return new LinkedSchemesAdapter.LinkedSchemeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LinkedSchemesAdapter.LinkedSchemeViewHolder holder, int position) {
            // optJSONObject returns null for an element that is not an object, and such a row is
            // left unbound.
            JSONObject scheme = linkedSchemes.get(goalId).optJSONObject(position);
            if (scheme != null) {
                holder.tvSchemeName.setText(scheme.optString("schemename"));
                holder.tvFolioNumber.setText(scheme.optString("actualfolio"));
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the parent goal and card so the unlink response knows which
                        // cache entry to clear and which card to rebind.
                        selectedGoalId = goalId;
                        selectedPosition = goalPosition;
                        // A missing schemeid is sent as 0, and a missing actualfolio is sent as an
                        // empty string.
                        deleteLinkedScheme(goalId, scheme.optString("actualfolio"),
                                scheme.optInt("schemeid", 0));
                    }
                });
            }
        }

        public class LinkedSchemeViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgDelete;
            private TextView tvSchemeName;
            private TextView tvFolioNumber;

            /**
             * Looks up the row's views once, so rebinding a recycled row only sets text and the
             * delete listener.
             */
            public LinkedSchemeViewHolder(View itemView) {
                super(itemView);
                tvSchemeName = itemView.findViewById(R.id.tvSchemeName);
                tvFolioNumber = itemView.findViewById(R.id.tvFolioNumber);
                imgDelete = itemView.findViewById(R.id.imgDelete);
            }

        }
    }
}
