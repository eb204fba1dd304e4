/*
 * Shows the fixed-interest holdings, the subset that filterInvestments picks from the inherited
 * list, in a RecyclerView. Each row expands to show details and offers actions to transact, map
 * the holding to a goal or open the scheme details. onCreateView builds the list and calls
 * fetchAllFoliosForAmc, which fills folioInvestorNames from a folio service and then refreshes the
 * adapter so each row can show its holders' names. The adapter reads the inherited investmentList
 * directly. It shares isFirstTime and currentPositionOpen with reloadScreen, so the first row
 * bound after a reload opens and one open row is tracked. Goal mapping and scheme lookups go
 * through RestClient, with a progress dialog while waiting.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.AddToCartActivity;
import com.fenvora.finnsys.activity.AddToRedeemSwitchCartActivity;
import com.fenvora.finnsys.activity.MyInvestmentsActivity;
import com.fenvora.finnsys.activity.SchemeDetailActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.InvestmentBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on the parent fragment for investmentList, individualPortfolioView, currentInvestorId and
 * the investor and sort dialogs; this class supplies the fixed-interest filter, the screen refresh
 * and the row rendering.
 */
public class FixedInterestFragment extends AbstractInvestmentFragment {

    private TextView investmentsFor;
    private InvestmentsAdapter investmentsAdapter;
    /**
     * Set back to true by reloadScreen; the next onBindViewHolder call consumes it to expand that
     * row and reset currentPositionOpen to 0.
     */
    private boolean isFirstTime = true;
    /**
     * Index in investmentList of the row last opened by a tap or by the first-bind rule; a later
     * tap on another row uses it to collapse this one.
     */
    private int currentPositionOpen = 0;
    // Investor display names keyed by AMC id + folio number
    private HashMap<String, String> folioInvestorNames = new HashMap<>();

    public FixedInterestFragment() {
    }

    /**
     * Copies the given list into an ArrayList, which is Serializable, and stores it under the
     * "param1" argument key; a null list throws in the ArrayList constructor.
     */
    public static FixedInterestFragment newInstance(List<InvestmentBean> investments) {
        FixedInterestFragment fragment = new FixedInterestFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", new ArrayList<>(investments));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps, in their original order, the holdings whose scheme type id is 42, 53 or 54 or whose
     * asset type id is 5 or 6. A holding that matches both tests is still added once, and an empty
     * input gives an empty list.
     */
    @Override
    protected List<InvestmentBean> filterInvestments(List<InvestmentBean> investmentBeanList) {
        List<InvestmentBean> investmentBeans = new ArrayList<>();

        for (InvestmentBean investmentBean : investmentBeanList) {
            int assetTypeId = investmentBean.getAssetTypeId();
            int schemeTypeId = investmentBean.getSchemeTypeId();
            if (schemeTypeId == 42 || schemeTypeId == 53 || schemeTypeId == 54 || assetTypeId == 5 || assetTypeId == 6) {
                investmentBeans.add(investmentBean);
            }
        }

        return investmentBeans;
    }

    /**
     * Picks the header label. In individual view it uses the logged-in investor's name, with "
     * (Group Head)" added when a groupId is stored, if currentInvestorId matches the stored
     * investorId. Otherwise it uses the name of the secondaryInvestors entry whose invid matches.
     * In group view the label is "All Members". It then rearms the first-row expansion and redraws
     * the list.
     */
    @Override
    protected void reloadScreen() {
        String investorName = "";
        if (individualPortfolioView) {
            // Long.parseLong throws NumberFormatException if the stored investorId value is not a
            // valid long.
            if (currentInvestorId == Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"))) {
                investorName = SessionUtil.getValueForKey(getActivity(), "investorName");
                if (SessionUtil.hasKey(getActivity(), "groupId")) {
                    investorName += " (Group Head)";
                }
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                    JSONObject jsonObject;
                    // If several entries share the invid, the last one wins; if none match, the
                    // label stays empty.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (currentInvestorId == jsonObject.getLong("invid")) {
                            investorName = jsonObject.getString("invname");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed secondaryInvestors value is only logged, leaving the label
                    // empty.
                    e.printStackTrace();
                }
            }
        } else {
            investorName = "All Members";

        }

        investmentsFor.setText(investorName);
        // Makes the next bind expand its row again, so after a reload the first row starts open.
        isFirstTime = true;
        investmentsAdapter.notifyDataSetChanged();
        // Toggles between the list and the empty-state container to match the reloaded
        // investmentList.
        updateUI(getView());
    }

    @Override
    protected void updateInvestorSelection(String investorName) {
        investmentsFor.setText(investorName);
    }

    @Override
    protected void updateSortingSelection(String selection) {
        // Looks the view up on every call; getView() is null before onCreateView and after the
        // view is destroyed, so this only works while the view exists.
        TextView sortBy = getView().findViewById(R.id.sort_by);
        sortBy.setText(selection);
    }

    /**
     * Chooses between the common and custom layouts from the Config flags; both must contain the
     * ids looked up here and in the view holder. The folio-name request starts on every view
     * creation, and its reply refreshes the adapter created here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            rootView = inflater.inflate(R.layout.fragment_fixed_interest, container, false);
        } else {
            rootView = inflater.inflate(R.layout.custom_fragment_fixed_interest, container, false);
        }
        investmentsFor = rootView.findViewById(R.id.investor_name);
        rootView.findViewById(R.id.investor_dropdown).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInvestorSelectionDialog();
            }
        });
        rootView.findViewById(R.id.sort_dropdown).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSortByDialog();
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.investments_recycler);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of the container.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        investmentsAdapter = new InvestmentsAdapter();
        recyclerView.setAdapter(investmentsAdapter);

        // Shows either the list or the empty-state container before any holder names arrive.
        updateUI(rootView);

        // Runs asynchronously; until it answers, rows show no holder name because
        // folioInvestorNames has no entries.
        fetchAllFoliosForAmc();

        return rootView;
    }

    /**
     * Fills the header with group head and advisor details; getView() is already set here because
     * onCreateView has returned.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvGroupHeadName = (TextView) getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = (TextView) getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = (TextView) getView().findViewById(R.id.tvAdvisor);

        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
    }


    /**
     * Exactly one of the recycler and the no-investments container is visible; an empty
     * investmentList shows the container.
     */
    private void updateUI(@NonNull View rootView) {
        if (investmentList.size() > 0) {
            rootView.findViewById(R.id.investments_recycler).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_investments_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.investments_recycler).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_investments_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds rows straight from the inherited investmentList, so any change to that list must be
     * followed by a notify call such as the one in reloadScreen.
     */
    private class InvestmentsAdapter extends RecyclerView.Adapter<InvestmentsAdapter.InvestmentViewHolder> {
        @Override
        public InvestmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            // Uses the same Config test as onCreateView, so rows use the common or custom layout
            // to match the screen.
            if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fixed_interest, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_fixed_interest, parent, false);
            }
            return new InvestmentViewHolder(itemView);
        }

        /**
         * Returning the position as the view type gives every row its own type, so RecyclerView
         * never reuses a holder across positions. The same position can still be rebound, which is
         * why the bind resets per-row state.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Fills one row and wires its taps. Expansion state is kept in each InvestmentBean rather
         * than in the holder, so rebinds and notifyItemChanged calls restore the right open or
         * closed layout.
         */
        @Override
        public void onBindViewHolder(@NonNull final InvestmentViewHolder holder, final int position) {
            final InvestmentBean investment = investmentList.get(position);
            // For example, folio 1234 of an SIP becomes "FDR NO # 1234(SIP)", with no space before
            // the tag.
            StringBuilder folioNumber = new StringBuilder("FDR NO # " + investment.getFolioNumber());

            // The first row bound after creation or reloadScreen is expanded, while
            // currentPositionOpen is set to 0 whatever that row's position.
            if (isFirstTime) {
                isFirstTime = false;
                investment.setExpanded(true);
                currentPositionOpen = 0;
            }

            // Cleared first because the holder may be rebound; the value is passed on as "sipStp"
            // for Sell and Switch, and stays null when the holding is neither SIP nor STP.
            holder.sipOrSTP = null;
            if (investment.isSIP()) {
                folioNumber.append("(SIP)");
                holder.sipOrSTP = "(SIP)";
            } else if (investment.isSTP()) {
                folioNumber.append("(STP)");
                holder.sipOrSTP = "(STP)";
            }

            holder.folioNumber.setText(folioNumber);
            holder.schemeName.setText(investment.getSchemeName());
            holder.nav.setText("₹" + Utility.currencyFormat(investment.getNav()));

            // An empty start date leaves whatever text the view already holds.
            if (!TextUtils.isEmpty(investment.getStartDate())) {
                holder.tvStartDate.setText(investment.getStartDate());
            }

            // Picasso loads the AMC logo asynchronously into the image view.
            Picasso.with(getActivity()).load(Utility.getImageUrl(investment.getAmcId())).into(holder.imgBank);

            // Removes every "MF-" from the scheme type, so "MF-Debt" shows as "Debt"; a null
            // scheme type would throw here.
            holder.assetClass.setText(investment.getSchemeType().replace("MF-", ""));

            // Calling toString requires getBalanceUnits to return a non-null object.
            holder.balanceUnits.setText(investment.getBalanceUnits().toString());

            holder.lastTrxDate.setText(investment.getLastTransactionDate());

            holder.tvNetGainLoss.setText("₹" + Utility.currencyFormat(investment.getProfitLoss()));

            holder.riskCategory.setText(investment.getRiskCategory());

            // Shows the xirr value followed by " p.a.", so 8.5 shows as "8.5 p.a.".
            holder.xirr.setText(investment.getXirr() + " p.a.");

            displayCostValue(investment, holder);

            holder.currentValue.setText("₹" + Utility.currencyFormat(investment.getCurrentValue()));

            // The transact strip appears only in single-investor view; what its tap does depends
            // on the label set further down in this method.
            if (individualPortfolioView) {
                holder.rlTransact.setVisibility(View.VISIBLE);
                holder.rlTransact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label decides the action. "MAP TO GOAL" maps this folio and scheme
                        // to the goal held by MyInvestmentsActivity, a label set only when the
                        // activity is of that type. "TRANSACT" opens a four-option menu, and any
                        // other label, such as "ALREADY MAPPED", does nothing.
                        if (holder.tvTransact.getText().toString().equalsIgnoreCase("MAP TO GOAL")) {
                            mapGoalToScheme(((MyInvestmentsActivity) getActivity()).goalId, investment.getActualFolio(), investment.getSchemeId());
                        } else if (holder.tvTransact.getText().toString().equalsIgnoreCase("TRANSACT")) {
                            // Menu order matters: indexes 0 and 1 open the buy cart with
                            // sub_txn_type N or S, and 2 and 3 open the redeem/switch cart with R
                            // or W.
                            final ArrayList<String> stringList = new ArrayList<>();
                            stringList.add("Buy Lumpsum");
                            stringList.add("Buy SIP");
                            stringList.add("Sell");
                            stringList.add("Switch");

                            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance("", "", stringList);
                            listDialogFragment.setListDialogListener(new ListDialogFragment.ListDialogListener() {
                                @Override
                                public void onItemSelected(int selectedIndex) {
                                    if (selectedIndex == 0 || selectedIndex == 1) {
                                        Intent intent = new Intent(getActivity(), AddToCartActivity.class);

                                        if (selectedIndex == 0) {
                                            intent.putExtra("sub_txn_type", "N");
                                        } else {
                                            intent.putExtra("sub_txn_type", "S");
                                        }

                                        intent.putExtra("sid", investment.getSchemeId());
                                        intent.putExtra("folio", investment.getActualFolio());
                                        startActivity(intent);
                                    } else if (selectedIndex == 2 || selectedIndex == 3) {
                                        // Besides the scheme id and folio that the buy cart gets,
                                        // the sell and switch screen also receives the investor
                                        // name, current value, balance units, SIP/STP tag and NAV
                                        // date of this holding.
                                        Intent intent = new Intent(getActivity(), AddToRedeemSwitchCartActivity.class);

                                        if (selectedIndex == 2) {
                                            intent.putExtra("sub_txn_type", "R");
                                        } else {
                                            intent.putExtra("sub_txn_type", "W");
                                        }

                                        intent.putExtra("sid", investment.getSchemeId());
                                        intent.putExtra("investorName", investment.getInvestorName());
                                        intent.putExtra("folio", investment.getActualFolio());
                                        intent.putExtra("currentValue", investment.getCurrentValue());
                                        intent.putExtra("balanceUnits", investment.getBalanceUnits());
                                        intent.putExtra("sipStp", holder.sipOrSTP);
                                        intent.putExtra("currentNavDate", investment.getCurrentNavDate());
                                        startActivity(intent);
                                    }
                                }
                            });
                            listDialogFragment.show(getActivity().getFragmentManager(), "ListDialog");
                        }
                    }
                });
            } else {
                holder.rlTransact.setVisibility(View.GONE);
            }

            // Passing nulls for the progress bar, text view and bean makes getSchemeDetails show a
            // progress dialog and open the scheme detail screen instead of filling a risk label.
            holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSchemeDetails(investment.getSchemeId() + "", null, null, null);
                }
            });

            // Because of trim(), a goal name made only of spaces counts as missing and shows an
            // orange "NA"; a null goal name would throw here.
            if (TextUtils.isEmpty(investment.getMappedGoalName().trim())) {
                holder.mappedGoalName.setText("NA");
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_orange));
            } else {
                holder.mappedGoalName.setText(investment.getMappedGoalName());
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }

            // Toggles the details panel. Opening a row also collapses the row recorded as open, if
            // it is different and still expanded, by clearing its flag and having the adapter
            // rebind it. Closing a row leaves currentPositionOpen unchanged.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.llDetails.getVisibility() == View.GONE) {
                        holder.llDetails.setVisibility(View.VISIBLE);
                        holder.imgExpandCollapse.setRotation(0);
                        investment.setExpanded(true);

                        // position is the value captured at bind time; with row 0 open, tapping
                        // row 2 collapses row 0 and sets currentPositionOpen to 2.
                        if (currentPositionOpen != position) {
                            if (investmentList.get(currentPositionOpen).isExpanded()) {
                                investmentList.get(currentPositionOpen).setExpanded(false);
                                notifyItemChanged(currentPositionOpen);
                            }
                        }

                        currentPositionOpen = position;
                    } else {
                        holder.llDetails.setVisibility(View.GONE);
                        holder.imgExpandCollapse.setRotation(180);
                        investment.setExpanded(false);
                    }
                }
            });

            // When MyInvestmentsActivity carries a goal id, the strip becomes a goal-mapping
            // action: "ALREADY MAPPED" on dark grey if the holding has a goal name, else "MAP TO
            // GOAL" on green. Otherwise the label keeps the text the layout gives it.
            if (getActivity() instanceof MyInvestmentsActivity) {
                if (!TextUtils.isEmpty(((MyInvestmentsActivity) getActivity()).goalId)) {
                    if (!TextUtils.isEmpty(investment.getMappedGoalName())) {
                        holder.tvTransact.setText("ALREADY MAPPED");
                        holder.rlTransact.setBackgroundColor(Color.parseColor("#4C564E"));
                    } else {
                        holder.tvTransact.setText("MAP TO GOAL");
                        holder.rlTransact.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_23BC26));
                    }
                }
            }

            // Applies the stored expansion state last, so it overrides any view state left from an
            // earlier bind of this holder.
            if (investment.isExpanded()) {
                holder.llDetails.setVisibility(View.VISIBLE);
                holder.imgExpandCollapse.setRotation(0);
            } else {
                holder.llDetails.setVisibility(View.GONE);
                holder.imgExpandCollapse.setRotation(180);
            }

            // The key is the AMC id followed by the folio number with no separator, matching how
            // fetchAllFoliosForAmc builds it; a missing key gives null, and the view shows empty
            // text.
            holder.tvUserName.setText(folioInvestorNames.get(investment.getAmcId() + investment.getFolioNumber()));
            holder.progressUserName.setVisibility(View.GONE);

            // The button row is hidden on every bind.
            holder.llButtons.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return investmentList.size();
        }

        /**
         * Caches the row's views once. sipOrSTP holds the SIP/STP tag of the holding last bound,
         * so the Sell/Switch choice can pass it on.
         */
        public class InvestmentViewHolder extends RecyclerView.ViewHolder {
            private TextView folioNumber;
            private TextView schemeName;
            private TextView nav;
            private ProgressBar netInvestmentProgress;
            private TextView assetClass;
            private TextView balanceUnits;
            private TextView lastTrxDate;
            private TextView riskCategory;
            private TextView xirr;
            private TextView netInvestment;
            private TextView currentValue;
            private TextView mappedGoalName;
            private TextView tvNetGainLoss, tvTransact, tvStartDate;
            private ImageView imgBank;

            private RelativeLayout rlMain;
            private LinearLayout llDetails;
            private ImageView imgExpandCollapse;

            private RelativeLayout rlDetails;
            private RelativeLayout rlTransact;

            private TextView tvUserName;
            private ProgressBar progressUserName;

            private String sipOrSTP;

            private LinearLayout llButtons;

            public InvestmentViewHolder(View itemView) {
                super(itemView);

                this.folioNumber = itemView.findViewById(R.id.folio_number);
                this.schemeName = itemView.findViewById(R.id.scheme_name);
                this.nav = itemView.findViewById(R.id.nav);
                this.netInvestmentProgress = itemView.findViewById(R.id.net_investment_progress);
                this.assetClass = itemView.findViewById(R.id.asset_class);
                this.balanceUnits = itemView.findViewById(R.id.balance_units);
                this.lastTrxDate = itemView.findViewById(R.id.last_trx_date);
                this.riskCategory = itemView.findViewById(R.id.risk_category);
                this.xirr = itemView.findViewById(R.id.xirr);
                this.netInvestment = itemView.findViewById(R.id.net_investment);
                this.currentValue = itemView.findViewById(R.id.current_value);
                this.mappedGoalName = itemView.findViewById(R.id.goal_name);
                this.tvNetGainLoss = itemView.findViewById(R.id.tvNetGainLoss);
                this.tvTransact = itemView.findViewById(R.id.tvTransact);
                this.tvStartDate = itemView.findViewById(R.id.tvStartDate);

                this.imgBank = itemView.findViewById(R.id.imgBank);

                this.rlMain = itemView.findViewById(R.id.rlMain);
                this.llDetails = itemView.findViewById(R.id.llDetails);
                this.imgExpandCollapse = itemView.findViewById(R.id.imgExpandCollapse);

                this.rlDetails = itemView.findViewById(R.id.rlDetails);
                this.rlTransact = itemView.findViewById(R.id.rlTransact);
                this.tvUserName = itemView.findViewById(R.id.tvUserName);
                this.progressUserName = itemView.findViewById(R.id.progressUserName);

                this.llButtons = itemView.findViewById(R.id.llButtons);
            }
        }
    }

    /**
     * Shows the progress bar, sets the formatted cost value, then shows the text and hides the
     * bar, all in one pass on the calling thread, so the row ends with the cost visible.
     */
    private void displayCostValue(final InvestmentBean investmentBean, final InvestmentsAdapter.InvestmentViewHolder holder) {
        holder.netInvestment.setVisibility(View.GONE);
        holder.netInvestmentProgress.setVisibility(View.VISIBLE);

        holder.netInvestment.setText("₹" + Utility.currencyFormat(investmentBean.getCostValue()));

        holder.netInvestment.setVisibility(View.VISIBLE);
        holder.netInvestmentProgress.setVisibility(View.GONE);
    }

    /**
     * Asks the invfoliomaster service for the folios of the current investor, or of the stored
     * group in group view. Each folio's holder names are stored under AMC id plus folio. Username
     * and password go into the request only when the session holds them. Without a connection it
     * only shows a toast.
     */
    protected void fetchAllFoliosForAmc() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();

            if (SessionUtil.hasKey(getActivity(), "username"))
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));

            if (SessionUtil.hasKey(getActivity(), "password"))
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));

            params.put("svc", "invfoliomaster");

            if (individualPortfolioView) {
                // The investor id comes from the session key currentInvestorId, not from the
                // inherited currentInvestorId field.
                params.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            } else {
                params.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));
            }

            RestClient.callService(getActivity(), params,
                    new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            if (getActivity() != null) {
                                if (response.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        JSONArray jsonArray = null;
                                        // Code 0 means no results and leaves the map as it is;
                                        // code 1 reads "results"; any other code leaves jsonArray
                                        // null and nothing is stored.
                                        if (jsonObject.getInt("code") == 0) {
                                            jsonArray = new JSONArray();
                                        } else if (jsonObject.getInt("code") == 1) {
                                            jsonArray = jsonObject.getJSONArray("results");
                                        }

                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            JSONObject jsonObject1;
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                jsonObject1 = jsonArray.getJSONObject(i);

                                                // Joins the primary and joint holders with " + ":
                                                // investor_name "X" with joint_name1 "Y" and an
                                                // empty joint_name2 gives "X + Y".
                                                String investorName = jsonObject1.optString("investor_name", "");
                                                if (!TextUtils.isEmpty(jsonObject1.optString("joint_name1", ""))) {
                                                    investorName += " + " + jsonObject1.optString("joint_name1", "");
                                                }

                                                if (!TextUtils.isEmpty(jsonObject1.optString("joint_name2", ""))) {
                                                    investorName += " + " + jsonObject1.optString("joint_name2", "");
                                                }

                                                // A repeated amcid+folio pair overwrites the earlier
                                                // name, and entries are never removed, so names from
                                                // an earlier call remain.
                                                folioInvestorNames.put(jsonObject1.optString("amcid", "") + jsonObject1.optString("folio", ""), investorName);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Runs even after a JSON error, so rows are rebound with
                                    // whatever names were stored; the getActivity check skips the
                                    // refresh once the fragment has detached.
                                    if (getActivity() != null) {
                                        investmentsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        // This callback does nothing on failure or an error response, so rows keep
                        // showing no holder names.
                        @Override
                        public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {

                        }

                        @Override
                        public void onResponseError() {

                        }
                    }));
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void mapGoalToScheme(String goalId, String folioNumber, int schemeId) {
        Map<String, Object> params = new HashMap<>();

        if (SessionUtil.hasKey(getActivity(), "username"))
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));

        if (SessionUtil.hasKey(getActivity(), "password"))
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));

        params.put("svc", "goalmapping");
        params.put("gid", goalId);
        params.put("folio", folioNumber);
        params.put("scheme_id", schemeId);
        params.put("todo", 1);

        Utility.showProgressDialog(getActivity());

        RestClient.callService(getActivity(), params,
                new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // Dismissed before any check, so the dialog closes even if the fragment
                        // has detached.
                        Utility.dismissProgressDialog();

                        if (response.body() != null && getActivity() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (jsonObject.getInt("code") == 1) {
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                        Utility.dismissProgressDialog();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponseError() {
                        Utility.dismissProgressDialog();
                    }
                }));
    }

    /**
     * Looks up one scheme on master.scheme.php. With a null investmentBean it shows a progress
     * dialog and opens SchemeDetailActivity with the scheme's fields. With a bean it writes the
     * risk name into tvRisk and the bean and hides progressBarRisk, so all three must then be
     * non-null. The row's details tap passes nulls.
     */
    private void getSchemeDetails(String schemeId, final ProgressBar progressBarRisk, final TextView tvRisk, final InvestmentBean investmentBean) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            params.put("sid", schemeId);
            params.put("gwname", SessionUtil.getValueForKey(getActivity(), "GWNAME"));

            if (investmentBean == null)
                Utility.showProgressDialog(getActivity());

            RestClient.callFinnsysParent("master.scheme.php", params,
                    new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            Utility.dismissProgressDialog();
                            if (response.body() != null) {
                                if (getActivity() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());

                                        // For this service code 0 is the success value, whereas
                                        // the folio and goal services read results on code 1; any
                                        // other code does nothing.
                                        if (jsonObject.getInt("code") == 0) {
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                                            if (jsonArray.length() > 0) {
                                                // Only the first result is used; an empty result
                                                // array shows a generic error toast instead.
                                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                                if (investmentBean == null) {
                                                    Intent intent = new Intent(getActivity(), SchemeDetailActivity.class);
                                                    intent.putExtra("schemeName", jsonObject1.optString("SCHEME_NAME"));
                                                    intent.putExtra("amcId", jsonObject1.optString("AMC_ID"));
                                                    intent.putExtra("assetType", jsonObject1.optString("ASSET_TYPE"));
                                                    intent.putExtra("schemeType", jsonObject1.optString("SCHEME_TYPE"));
                                                    intent.putExtra("change", jsonObject1.optString("CHANGE"));
                                                    intent.putExtra("nav", jsonObject1.optString("NAV"));
                                                    intent.putExtra("navDate", jsonObject1.optString("NAV_DATE"));
                                                    intent.putExtra("riskName", jsonObject1.optString("RISK_NAME"));
                                                    intent.putExtra("sid", schemeId);

                                                    startActivity(intent);
                                                } else {
                                                    // An empty or absent RISK_NAME shows "-" in black
                                                    // and stores "-" in the bean; otherwise the text
                                                    // takes the risk's colour from Utility.getRiskColor.
                                                    if (!TextUtils.isEmpty(jsonObject1.optString("RISK_NAME", ""))) {
                                                        progressBarRisk.setVisibility(View.GONE);
                                                        tvRisk.setText(jsonObject1.optString("RISK_NAME"));
                                                        tvRisk.setTextColor(Utility.getRiskColor(getActivity(), jsonObject1.optString("RISK_NAME")));
                                                        investmentBean.setRiskCategory(jsonObject1.optString("RISK_NAME"));
                                                    } else {
                                                        tvRisk.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                                        tvRisk.setText("-");
                                                        progressBarRisk.setVisibility(View.GONE);
                                                        investmentBean.setRiskCategory("-");
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                            Utility.dismissProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponseError() {
                            Utility.dismissProgressDialog();
                        }
                    }));
        } else {
            // Dismisses any dialog left open before showing the offline toast.
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
