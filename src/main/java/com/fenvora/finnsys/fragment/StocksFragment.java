/*
 * Lists holdings whose scheme type id is 5 as expandable cards showing value, gain, goal mapping
 * and a transact button. filterInvestments picks those holdings, and the adapter binds the
 * inherited investmentList by position. onCreateView builds the list and starts
 * fetchAllFoliosForAmc, whose reply fills folioInvestorNames so later binds can show holder names.
 * reloadScreen resets the header and the first-open flag before redrawing. Card taps open a buy or
 * redeem/switch screen, post a goal mapping, or fetch scheme data through getSchemeDetails before
 * opening the detail screen.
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

public class StocksFragment extends AbstractInvestmentFragment {

    /**
     * Created once in onCreateView. reloadScreen and the folio-name reply both call
     * notifyDataSetChanged on it, so both rely on onCreateView having run first.
     */
    private InvestmentsAdapter investmentsAdapter;
    /**
     * While true, the next row bound is marked expanded and position 0 is recorded as open.
     * onBindViewHolder clears the flag on that first bind, and reloadScreen sets it again.
     */
    private boolean isFirstTime = true;
    /**
     * Header label naming whose holdings are shown; reloadScreen and updateInvestorSelection write
     * it.
     */
    private TextView investmentsFor;
    /**
     * Adapter position of the card last expanded. A tap on another card collapses that one, so
     * only one card stays open at a time.
     */
    private int currentPositionOpen = 0;
    // Display names of the holders, keyed by AMC id + folio number
    private HashMap<String, String> folioInvestorNames = new HashMap<>();

    /**
     * The list is copied into an ArrayList so it can be stored with putSerializable under
     * "param1". A null list throws NullPointerException from the ArrayList copy constructor.
     */
    public static StocksFragment newInstance(List<InvestmentBean> investmentBeans) {
        StocksFragment fragment = new StocksFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", new ArrayList<>(investmentBeans));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the layout from the Config flags, wires the investor and sort dropdowns, attaches a
     * new adapter, sets the empty state and starts the folio-name request. The view is returned
     * before that request replies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // Either flag selects the common layouts, and onCreateViewHolder applies the same rule to
        // rows. Both layout variants must define every id looked up here.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            rootView = inflater.inflate(R.layout.fragment_stocks, container, false);
        } else {
            rootView = inflater.inflate(R.layout.custom_fragment_stocks, container, false);
        }
        investmentsFor = rootView.findViewById(R.id.investor_name);
        rootView.findViewById(R.id.investor_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvestorSelectionDialog();
            }
        });

        rootView.findViewById(R.id.sort_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortByDialog();
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.investments_recycler);
        // setHasFixedSize only promises that item changes don't resize the RecyclerView itself.
        // The adapter is stored in the field in the same expression, so later refreshes can reach
        // it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(investmentsAdapter = new InvestmentsAdapter());
        // updateUI reads investmentList at this point. If the list is still empty, the
        // no-investments container stays visible until reloadScreen runs updateUI again.
        updateUI(rootView);
        fetchAllFoliosForAmc();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is non-null here because onCreateView has returned. Whichever layout was
        // inflated must contain these three header ids.
        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);

        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
    }

    @Override
    protected List<InvestmentBean> filterInvestments(List<InvestmentBean> investmentBeans) {
        List<InvestmentBean> stockInvestorList = new ArrayList<>();
        for (InvestmentBean investmentBean : investmentBeans) {
            if (investmentBean.getSchemeTypeId() == 5) {
                stockInvestorList.add(investmentBean);
            }
        }
        return stockInvestorList;
    }

    @Override
    protected void reloadScreen() {
        String investorName = "";
        if (individualPortfolioView) {
            // Long.parseLong throws NumberFormatException if the stored investorId is not a
            // number. The comparison is against the inherited currentInvestorId.
            if (currentInvestorId == Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"))) {
                investorName = SessionUtil.getValueForKey(getActivity(), "investorName");
                // The suffix depends only on a groupId key being present, not on its value.
                if (SessionUtil.hasKey(getActivity(), "groupId")) {
                    investorName += " (Group Head)";
                }

            } else {

                try {
                    String secondaryInvestors = SessionUtil.getValueForKey(getActivity(), "secondaryInvestors");
                    JSONArray jsonArray = new JSONArray(secondaryInvestors);
                    // Every entry is scanned, and the last one whose invid matches wins. With no
                    // match, or malformed JSON (which is logged), investorName stays empty and the
                    // header is blanked.
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(idx);
                        if (currentInvestorId == jsonObject.getLong("invid")) {
                            investorName = jsonObject.getString("invname");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            investorName = "All Members";
        }
        investmentsFor.setText(investorName);
        // Set before notifyDataSetChanged so the first bind of the redraw marks one card expanded
        // again. Beans expanded earlier keep their own flags.
        isFirstTime = true;
        investmentsAdapter.notifyDataSetChanged();
        // Uses getView(), so reloadScreen has to run while the fragment's view exists.
        updateUI(getView());
    }

    @Override
    protected void updateInvestorSelection(String text) {
        // Replaces the header text directly without reloading the list.
        investmentsFor.setText(text);
    }

    @Override
    protected void updateSortingSelection(String text) {
        ((TextView) getView().findViewById(R.id.sort_by)).setText(text);
    }

    /**
     * Shows the list when investmentList has entries and the no-investments container when it is
     * empty. GONE is used so the hidden part takes no space.
     */
    private void updateUI(View rootView) {
        if (investmentList.size() > 0) {
            rootView.findViewById(R.id.investments_recycler).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_investments_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.investments_recycler).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_investments_container).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads investmentList by position directly, so any change to that list needs a notify call
     * here to keep rows in step.
     */
    private class InvestmentsAdapter extends RecyclerView.Adapter<InvestmentsAdapter.InvestmentViewHolder> {


        @Override
        public int getItemCount() {
            return investmentList.size();
        }

        @Override
        public InvestmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // Same Config rule as onCreateView, so rows match the style of the fragment layout.
            if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stocks, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_item_stocks, parent, false);
            }
            return new InvestmentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final InvestmentViewHolder holder, final int position) {
            final InvestmentBean investment = investmentList.get(position);

            // Example: folio 12345 shows "Demat ID # 12345"; if the holding is a SIP it becomes
            // "Demat ID # 12345(SIP)".
            StringBuilder folioNumberBuilder = new StringBuilder("Demat ID # " + investment.getFolioNumber());
            if (isFirstTime) {
                isFirstTime = false;
                investment.setExpanded(true);
                currentPositionOpen = 0;
            }

            // Cleared first so a holder bound before cannot keep an old tag. SIP is checked before
            // STP, so SIP wins if both flags are set.
            holder.sipOrSTP = null;
            if (investment.isSIP()) {
                folioNumberBuilder.append("(SIP)");
                holder.sipOrSTP = "(SIP)";
            } else if (investment.isSTP()) {
                folioNumberBuilder.append("(STP)");
                holder.sipOrSTP = "(STP)";
            }
            holder.folioNumber.setText(folioNumberBuilder);
            holder.schemeName.setText(investment.getSchemeName());
            holder.nav.setText("\u20B9" + Utility.currencyFormat(investment.getNav()));
            // The start date is written only when non-empty; an empty value leaves whatever text
            // the view already holds.
            if (!TextUtils.isEmpty(investment.getStartDate())) {
                holder.tvStartDate.setText(investment.getStartDate());
            }
            // Picasso loads the logo URL built from the AMC id into the bank image asynchronously.
            Picasso.with(getActivity()).load(Utility.getImageUrl(investment.getAmcId())).into(holder.imgBank);
            // replace removes every "MF-" occurrence, so "MF-Equity" shows as "Equity".
            holder.assetClass.setText(investment.getSchemeType().replace("MF-", ""));
            holder.balanceUnits.setText(investment.getBalanceUnits().toString());
            holder.lastTrxDate.setText(investment.getLastTransactionDate());
            holder.tvNetGainLoss.setText("\u20B9" + Utility.currencyFormat(investment.getProfitLoss()));
            // Every row gets this fixed risk label; the details tap below calls getSchemeDetails
            // without a risk view, so it is not refilled.
            holder.riskCategory.setText("Very Aggressive");
            // The XIRR value is followed by " p.a.", so 12.5 shows as "12.5 p.a.".
            holder.xirr.setText(investment.getXirr() + " p.a.");
            displayCostValue(investment, holder);
            holder.currentValue.setText("\u20B9" + Utility.currencyFormat(investment.getCurrentValue()));
            // The transact button is shown only in individual view. What it does depends on the
            // label set further down.
            if (individualPortfolioView) {
                holder.rlTransact.setVisibility(View.VISIBLE);
                holder.rlTransact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label picks the action. MAP TO GOAL posts a mapping for the
                        // activity's goalId, TRANSACT opens the four-option menu, and any other
                        // label such as ALREADY MAPPED does nothing. The MyInvestmentsActivity
                        // cast sits in the branch for a label this method sets only for that host.
                        if (holder.tvTransact.getText().toString().equalsIgnoreCase("MAP TO GOAL")) {
                            mapGoalToScheme(((MyInvestmentsActivity) getActivity()).goalId,
                                    investment.getActualFolio(), investment.getSchemeId());
                        } else if (holder.tvTransact.getText().toString().equalsIgnoreCase("TRANSACT")) {
                            // Order matters: onItemSelected maps index 0 to Buy Lumpsum through
                            // index 3 to Switch.
                            ArrayList<String> lstOptions = new ArrayList<>();
                            lstOptions.add("Buy Lumpsum");
                            lstOptions.add("Buy SIP");
                            lstOptions.add("Sell");
                            lstOptions.add("Switch");

                            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance("", "", lstOptions);
                            listDialogFragment.setListDialogListener(new ListDialogFragment.ListDialogListener() {
                                @Override
                                public void onItemSelected(int idx) {
                                    // Indexes 0 and 1 open the purchase cart with sub_txn_type N
                                    // or S. Indexes 2 and 3 open the redeem/switch cart with R or
                                    // W, plus the holding's value, units, SIP/STP tag and NAV
                                    // date.
                                    if (idx == 0 || idx == 1) {
                                        Intent intent = new Intent(getActivity(), AddToCartActivity.class);
                                        if (idx == 0) {
                                            intent.putExtra("sub_txn_type", "N");
                                        } else {
                                            intent.putExtra("sub_txn_type", "S");
                                        }
                                        intent.putExtra("sid", investment.getSchemeId());
                                        intent.putExtra("folio", investment.getActualFolio());
                                        startActivity(intent);
                                    } else if (idx == 2 || idx == 3) {
                                        Intent intent = new Intent(getActivity(), AddToRedeemSwitchCartActivity.class);
                                        if (idx == 2) {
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
            // Passing null views puts getSchemeDetails in detail mode: it shows a progress dialog
            // and opens the scheme detail screen.
            holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSchemeDetails("" + investment.getSchemeId(), null, null, null);
                }
            });

            // A blank or whitespace-only goal name shows NA in orange; otherwise the name shows in
            // black.
            if (TextUtils.isEmpty(investment.getMappedGoalName().trim())) {
                holder.mappedGoalName.setText("NA");
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_orange));
            } else {
                holder.mappedGoalName.setText(investment.getMappedGoalName());
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }

            // Tapping the header toggles the details panel. Rotation 0 means open and 180 means
            // closed, the same values the bind-time restore below uses.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.llDetails.getVisibility() == View.GONE) {
                        holder.llDetails.setVisibility(View.VISIBLE);
                        holder.imgExpandCollapse.setRotation(0);
                        investment.setExpanded(true);

                        // Only one item stays expanded: collapse the previously open one
                        if (currentPositionOpen != position) {
                            // Example: card 2 is open and card 5 is tapped. Bean 2 is marked
                            // collapsed and row 2 is rebound closed through notifyItemChanged,
                            // then currentPositionOpen becomes 5. The tapped row's views were
                            // already changed in place above.
                            if (investmentList.get(currentPositionOpen).isExpanded()) {
                                investmentList.get(currentPositionOpen).setExpanded(false);
                                notifyItemChanged(currentPositionOpen);
                            }
                        }
                        currentPositionOpen = position;
                    } else {
                        // Collapsing leaves currentPositionOpen as it is. The isExpanded check on
                        // the next expand keeps a bean that is already closed from being notified
                        // again.
                        holder.llDetails.setVisibility(View.GONE);
                        holder.imgExpandCollapse.setRotation(180);
                        investment.setExpanded(false);
                    }
                }
            });

            // In goal-mapping mode (host is MyInvestmentsActivity and goalId is non-empty) the
            // button reads ALREADY MAPPED when the holding has a goal name, else MAP TO GOAL. Each
            // label has its own fixed background colour.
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

            // The open or closed state is restored from the bean on each bind, so a rebind matches
            // what the user last chose.
            if (investment.isExpanded()) {
                holder.llDetails.setVisibility(View.VISIBLE);
                holder.imgExpandCollapse.setRotation(0);
            } else {
                holder.llDetails.setVisibility(View.GONE);
                holder.imgExpandCollapse.setRotation(180);
            }

            // The key is the AMC id joined with the folio, as built in fetchAllFoliosForAmc; e.g.
            // AMC 12 and folio 345 give "12345". Before that reply arrives, or with no match, get
            // returns null and the label shows empty.
            holder.tvUserName.setText(folioInvestorNames.get(investment.getAmcId() + investment.getFolioNumber()));
            holder.progressUserName.setVisibility(View.GONE);
            holder.llButtons.setVisibility(View.GONE);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder created for one position is not
            // reused for another. onCreateViewHolder therefore runs for every new position.
            return position;
        }

        /**
         * Finds every card view once. The item layout from onCreateViewHolder must define all
         * these ids, because the binder uses them directly.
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
            private RelativeLayout rlMain, rlTransact, rlDetails;
            private LinearLayout llDetails, llButtons;
            private ImageView imgExpandCollapse;
            /**
             * Set during each bind and passed as sipStp to the redeem/switch screen; null when the
             * holding is neither SIP nor STP.
             */
            private String sipOrSTP;
            private TextView tvUserName;
            private ProgressBar progressUserName;

            public InvestmentViewHolder(View itemView) {
                super(itemView);
                folioNumber = itemView.findViewById(R.id.folio_number);
                schemeName = itemView.findViewById(R.id.scheme_name);
                nav = itemView.findViewById(R.id.nav);
                netInvestmentProgress = itemView.findViewById(R.id.net_investment_progress);
                assetClass = itemView.findViewById(R.id.asset_class);
                balanceUnits = itemView.findViewById(R.id.balance_units);
                lastTrxDate = itemView.findViewById(R.id.last_trx_date);
                riskCategory = itemView.findViewById(R.id.risk_category);
                xirr = itemView.findViewById(R.id.xirr);
                netInvestment = itemView.findViewById(R.id.net_investment);
                currentValue = itemView.findViewById(R.id.current_value);
                mappedGoalName = itemView.findViewById(R.id.goal_name);
                tvNetGainLoss = itemView.findViewById(R.id.tvNetGainLoss);
                tvTransact = itemView.findViewById(R.id.tvTransact);
                tvStartDate = itemView.findViewById(R.id.tvStartDate);
                imgBank = itemView.findViewById(R.id.imgBank);
                rlMain = itemView.findViewById(R.id.rlMain);
                llDetails = itemView.findViewById(R.id.llDetails);
                imgExpandCollapse = itemView.findViewById(R.id.imgExpandCollapse);
                rlDetails = itemView.findViewById(R.id.rlDetails);
                rlTransact = itemView.findViewById(R.id.rlTransact);
                tvUserName = itemView.findViewById(R.id.tvUserName);
                progressUserName = itemView.findViewById(R.id.progressUserName);
                llButtons = itemView.findViewById(R.id.llButtons);

            }
        }
    }

    /**
     * Writes the cost value as a rupee amount. The spinner is shown and hidden within the same
     * call, so it ends gone and the amount ends visible.
     */
    private void displayCostValue(InvestmentBean investmentBean, InvestmentsAdapter.InvestmentViewHolder holder) {
        holder.netInvestment.setVisibility(View.GONE);
        holder.netInvestmentProgress.setVisibility(View.VISIBLE);
        holder.netInvestment.setText("\u20B9" + Utility.currencyFormat(investmentBean.getCostValue()));
        holder.netInvestment.setVisibility(View.VISIBLE);
        holder.netInvestmentProgress.setVisibility(View.GONE);
    }

    /**
     * Asks the invfoliomaster service for the folios of the current investor, or of the whole
     * group outside individual view, and stores the joined holder names per folio. Failures are
     * ignored; with no connection it only shows a toast.
     */
    protected void fetchAllFoliosForAmc() {

        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            Map<String, Object> params = new HashMap<>();
            // Login values from the session are added only when their keys exist.
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }
            params.put("svc", "invfoliomaster");

            // In individual view the investor id comes from the session key currentInvestorId;
            // otherwise the stored groupId is sent instead.
            if (individualPortfolioView) {
                params.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            } else {
                params.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));
            }

            RestClient.callService(getActivity(), params, new GenericCallBackWrapper<String>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // The fragment may have been detached before the reply arrived; returning
                    // avoids using a missing activity.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.body() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray jsonArray = null;
                        // Code 0 is treated as no folios and code 1 carries results. Any other
                        // code leaves jsonArray null, so nothing is stored, but the list is still
                        // refreshed.
                        if (jsonObject.getInt("code") == 0) {
                            jsonArray = new JSONArray();
                        } else if (jsonObject.getInt("code") == 1) {
                            jsonArray = jsonObject.getJSONArray("results");
                        }

                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(idx);
                                // Joint holders are appended with " + ", so a first holder A with
                                // joint_name1 B and no joint_name2 gives "A + B". Missing fields
                                // read as empty strings.
                                String investorName = jsonObject1.optString("investor_name", "");

                                if (!TextUtils.isEmpty(jsonObject1.optString("joint_name1", ""))) {
                                    investorName += " + " + jsonObject1.optString("joint_name1", "");
                                }

                                if (!TextUtils.isEmpty(jsonObject1.optString("joint_name2", ""))) {
                                    investorName += " + " + jsonObject1.optString("joint_name2", "");
                                }

                                // The key is amcid joined with folio, matching the lookup in
                                // onBindViewHolder; a later entry with the same key replaces an
                                // earlier one.
                                folioInvestorNames.put(jsonObject1.optString("amcid", "") + jsonObject1.optString("folio", ""), investorName);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (getActivity() == null) {
                        return;
                    }
                    // Rebinding every row shows the names that arrived; rows bound earlier had
                    // shown empty names.
                    investmentsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }

                @Override
                public void onResponseError() {

                }
            }));

        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void mapGoalToScheme(String goalId, String folioNumber, int sid) {
        Map<String, Object> params = new HashMap<>();

        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        params.put("svc", "goalmapping");
        params.put("gid", goalId);
        params.put("folio", folioNumber);
        params.put("scheme_id", sid);
        params.put("todo", 1);

        // The dialog shown here is dismissed first in each of the three callbacks, so no reply
        // path leaves it on screen.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), params, new GenericCallBackWrapper<String>(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // Dismissal happens before these checks, so even an empty reply or a detached
                // fragment clears the dialog.
                if (response.body() == null || getActivity() == null) {
                    return;
                }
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                // Checks for a host before the toast, since the call may outlive the screen.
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
     * Has two modes, chosen by investmentBean. With null it opens SchemeDetailActivity with the
     * scheme fields behind a progress dialog. With a bean it quietly fills the given risk spinner
     * and label and stores the risk on the bean. The call in onBindViewHolder passes nulls.
     */
    private void getSchemeDetails(final String schemeId, final ProgressBar progressBarRisk, final TextView tvRisk, final InvestmentBean investmentBean) {

        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            Map<String, Object> params = new HashMap<>();
            // The scheme id travels as a string here, while the goal-mapping request sends it as
            // an int.
            params.put("sid", schemeId);
            params.put("gwname", SessionUtil.getValueForKey(getActivity(), "GWNAME"));

            // Only detail mode shows a dialog; risk mode relies on the row's spinner instead.
            if (investmentBean == null) {
                Utility.showProgressDialog(getActivity());
            }

            RestClient.callFinnsysParent("master.scheme.php", params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() == null) {
                        return;
                    }
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // This service reports success as code 0, while the two services above use
                        // code 1 for results. Only the first element of result is used.
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            if (jsonArray.length() > 0) {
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
                                    // An empty or missing RISK_NAME shows "-" in black and stores
                                    // "-" on the bean, so the row still leaves its loading state.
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
                                // A successful reply with an empty result array is shown as the
                                // generic error.
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The dialog is cleared before the error toast, whichever mode started the
                    // call.
                    Utility.dismissProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }
            }));
        } else {
            // No dialog was shown on this path, so the dismissal only clears any dialog left from
            // elsewhere before the offline toast.
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
