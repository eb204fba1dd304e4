/*
 * Shows the user's mutual fund holdings as a list with a header row, one expandable row per
 * holding and a trailing link to redeemed transactions. Holdings come from the inherited
 * investmentList after filterInvestments drops some asset and scheme type ids. Each row binds
 * straight from its InvestmentBean. Values it lacks are filled in later: the 52-week high/low
 * range and risk are fetched per holding and written back into the bean. Investor names are
 * fetched once per view creation into a map keyed by AMC id plus folio, then every row is rebound.
 * Each row's action button either opens a buy/sell/switch choice that routes to a cart screen, or
 * maps the holding to the host activity's goal.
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
import com.fenvora.finnsys.common.DialogUtil;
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * investmentList and individualPortfolioView are used here without being declared, so both come
 * from AbstractInvestmentFragment; every method below reads them.
 */
public class MutualFundFragment extends AbstractInvestmentFragment {
    /**
     * Created in onCreateView; the network callbacks below call it to rebind rows after they write
     * new data into beans.
     */
    private InvestmentsAdapter investmentsAdapter;
    /**
     * Stays true until the first holding row is bound. That bind expands the row and records it as
     * currentPositionOpen. reloadScreen sets it back to true so the next first-bound row opens
     * again.
     */
    private boolean isFirstTime=true;
    /**
     * Adapter position, not list index, of the row kept expanded; the list index is this value
     * minus 1 because position 0 is the header.
     */
    private int currentPositionOpen = 0;
    /**
     * Holdings that have a high/low request in flight, so repeated binds of the same row start
     * only one request. fetchHighLow removes the entry on every outcome.
     */
    private HashMap<InvestmentBean, Boolean> high52ApiCalled = new HashMap<>();
    /**
     * Display names keyed by AMC id text followed by folio text; for example AMC id "12" and folio
     * "345" give key "12345". onBindViewHolder builds the same key from the bean to look names up.
     */
    private HashMap<String, String> folioInvestorNames = new HashMap<>();

    /**
     * The list is copied into a new ArrayList because Bundle.putSerializable needs a Serializable
     * value; the copy is stored under "param1".
     */
    public static MutualFundFragment newInstance(List<InvestmentBean> investments) {
        MutualFundFragment fragment = new MutualFundFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", new ArrayList<>(investments));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks a layout variant from the Config flags, sets up the recycler, shows the list or the
     * empty container, then starts the folio name fetch. Rows bind without names first and get
     * them when that fetch completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView;
        if(Config.IS_COMMON||Config.IS_CUSTOM_WITH_COMMON_UI)
        {
            rootView = inflater.inflate(R.layout.fragment_mutual_fund, container, false);
        }
        else{
            rootView = inflater.inflate(R.layout.custom_fragment_mutual_fund, container, false);
        }
        // Boolean.parseBoolean yields true only for the text "true" (any case); a missing key or
        // other text gives false. False means group view: the transact button is hidden and the
        // folio fetch sends group_id instead of invid.
        individualPortfolioView = Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(),
                "individualPortfolioView"));

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.investments_recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        investmentsAdapter = new InvestmentsAdapter();
        recycler.setAdapter(investmentsAdapter);
        // The root view is passed in because getView() still returns null until onCreateView has
        // returned.
        updateUI(rootView);
        // Runs on every view creation, so recreating the view refetches the names.
        fetchAllFoliosForAmc();
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Keeps a holding only when its asset type id is not 4, 5 or 6 and its scheme type id is not
     * 5, 42, 53 or 54. For example, asset type 1 with scheme type 42 is dropped, and asset type 1
     * with scheme type 7 is kept.
     */
    @Override
    protected List<InvestmentBean> filterInvestments(List<InvestmentBean> allInvestments) {
        List<InvestmentBean> filteredInvestments = new ArrayList<>();
        for (InvestmentBean investment : allInvestments) {
            int assetTypeId = investment.getAssetTypeId();
            int schemeTypeId = investment.getSchemeTypeId();

            if (
                    (assetTypeId != 4) &&
                            (assetTypeId != 5) &&
                            (assetTypeId != 6) &&
                            (schemeTypeId != 5) &
                            (schemeTypeId != 42) &
                            (schemeTypeId != 53) &
                            (schemeTypeId != 54)
                    ) {
                filteredInvestments.add(investment);
            }
        }
        return filteredInvestments;
    }

    /**
     * Resetting isFirstTime before notifyDataSetChanged makes the first item row bound in the
     * rebind the expanded one. updateUI then uses getView(), so this needs the view to exist.
     */
    @Override
    protected void reloadScreen() {
        isFirstTime = true;
        investmentsAdapter.notifyDataSetChanged();
        updateUI(getView());
    }




    /**
     * Investor selection changes leave this list as it is.
     */
    @Override
    protected void updateInvestorSelection(String selectedInvestor) {

    }



    /**
     * Sorting selection changes leave this list as it is.
     */
    @Override
    protected void updateSortingSelection(String selectedSorting) {

    }


    /**
     * Shows the recycler when at least one holding remains after filtering, otherwise the
     * empty-state container; exactly one of the two is visible.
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
     * Rows are laid out as position 0 for the header, positions 1..n for holdings at list index
     * position-1, and n+1 for the redeemed link. With three holdings there are five rows: 0
     * header, 1–3 holdings, 4 redeemed. With none there are two rows, but updateUI hides the
     * recycler.
     */
    private class InvestmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_HEADER = 1;
        private final int VIEW_TYPE_ITEM = 2;
        private final int VIEW_TYPE_REDEEMED = 3;

        @Override
        public int getItemCount() {
            // The two extra rows are the header and the redeemed-transactions footer.
            return investmentList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_HEADER;
            // Since the count is always at least 2, position 0 never equals the last position, so
            // the header check cannot hide the footer.
            if (position == (getItemCount() - 1))
                return VIEW_TYPE_REDEEMED;
            return VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_REDEEMED) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview_redeeemed, parent, false);
                return new RedeemedViewHolder(v);
            }else if (viewType == VIEW_TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_header, parent, false);
                return new HeaderViewHolder(v);
            }else {
                View v;
                // Uses the same Config flags as onCreateView, so the row layout variant matches
                // the fragment layout variant.
                if(Config.IS_COMMON||Config.IS_CUSTOM_WITH_COMMON_UI)
                {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mutual_fund, parent, false);
                }
                else{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_mutual_fund, parent, false);
                }

                return new InvestmentViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if(getItemViewType(position)==VIEW_TYPE_REDEEMED){
                RedeemedViewHolder holder = (RedeemedViewHolder) viewHolder;
                // The link is hidden when this screen already shows redeemed holdings.
                if(getActivity().getIntent().getBooleanExtra("view_redeemed",false))
                    holder.tvRedeemedTransactions.setVisibility(View.GONE);
                // Casts the host to MyInvestmentsActivity, so this footer row requires that host.
                // A non-empty goalId, meaning goal mapping mode, also hides the link.
                if(!TextUtils.isEmpty(((MyInvestmentsActivity)getActivity()).goalId)){
                    holder.tvRedeemedTransactions.findViewById(R.id.tvRedeemedTransactions).setVisibility(View.GONE);
                }
                // Opens a fresh MyInvestmentsActivity with view_redeemed set; that screen then
                // hides this same link and the CAGR rows.
                holder.tvRedeemedTransactions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), MyInvestmentsActivity.class);
                        intent.putExtra("view_redeemed", true);
                        startActivity(intent);


                    }
                });
                return;
            }
            if(getItemViewType(position)==VIEW_TYPE_HEADER){
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                Utility.setHeader(getActivity(), holder.tvGroupHeadName, holder.tvGroupHeadEmail, holder.tvAdvisor);
                return;
            }

            //Normal ITEM is to be inflated
            final InvestmentViewHolder holder = (InvestmentViewHolder) viewHolder;
            // Subtracting 1 skips the header row at position 0.
            final InvestmentBean investment = investmentList.get(position-1);

            // Setup UI with values
            StringBuilder folio = new StringBuilder("Folio # " + investment.getFolioNumber());
            // Only the first holding row bound while the flag is set gets expanded. Usually that
            // is position 1, but after reloadScreen it is whichever holding row binds first.
            if(isFirstTime){
                isFirstTime=false;
                investment.setExpanded(true);
                currentPositionOpen=position;
            }
            // Holders are recycled, so the marker is cleared before each bind. Otherwise a
            // previous row's "(SIP)" could reach the Sell/Switch intent through the sipStp extra.
            // SIP takes precedence over STP when both are true.
            holder.sipOrSTP = null;
            if (investment.isSIP()) {
                folio.append("(SIP)");
                holder.sipOrSTP="(SIP)";
            } else if (investment.isSTP()) {
                folio.append("(STP)");
                holder.sipOrSTP="(STP)";
            }



            // For example folio 12345 on an SIP shows "Folio # 12345(SIP)".
            holder.folioNumber.setText(folio);
            holder.schemeName.setText(investment.getSchemeName());
            holder.nav.setText("₹" + Utility.currencyFormat(investment.getNav()));

            // Shows the stored 52-week range, or spinners plus a background fetch when either
            // bound is still null.
            displaySavedHighAndLow(investment, holder, position);


            if(!TextUtils.isEmpty(investment.getStartDate()))
            {
                holder.tvStartDate.setText(investment.getStartDate());
            }



            Picasso.with(getActivity()).load(Utility.getImageUrl(investment.getAmcId())).into(holder.imgBank);
            // Drops the "MF-" prefix wherever it occurs, so "MF-Equity" shows as "Equity".
            holder.assetClass.setText(investment.getSchemeType().replace("MF-", ""));

            holder.balanceUnits.setText(investment.getBalanceUnits().toString());

            // The CAGR row is hidden for the whole redeemed-view screen, because the intent extra
            // is the same for every row.
            if(getActivity().getIntent().getBooleanExtra("view_redeemed",false))
            {
                holder.rlCagr.setVisibility(View.GONE);
            }
            else{
                holder.tvCagr.setText(investment.getCagr() + " P.A.");
            }


            holder.lastTrxDate.setText(investment.getLastTransactionDate());

            holder.tvNetGainLoss.setText("₹" + Utility.currencyFormat(investment.getProfitLoss()));

            // A null risk shows a spinner and stores "-" in the bean. The next bind of this row
            // then takes the first branch and shows "-", unless fetchHighLow has meanwhile stored
            // a Risk_Name.
            if (investment.getRiskCategory() != null) {
                holder.progressRisk.setVisibility(View.GONE);
                holder.riskCategory.setTextColor(Utility.getRiskColor(getActivity(), investment.getRiskCategory()));
                holder.riskCategory.setText(investment.getRiskCategory());
            } else {
                investment.setRiskCategory("-");
                holder.progressRisk.setVisibility(View.VISIBLE);
            }

            
            holder.xirr.setText(investment.getXirr() + " P.A.");

            displayCostValue(investment, holder);
            holder.currentValue.setText("₹" + Utility.currencyFormat(investment.getCurrentValue()));

            // The action button exists only in individual portfolio view; its label is changed
            // below in goal mapping mode.
            if (individualPortfolioView) {
                holder.rlTransact.setVisibility(View.VISIBLE);
                holder.rlTransact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Branches on the button's current label: "MAP TO GOAL" maps the holding
                        // to the host's goal, "TRANSACT" opens the option list, and any other
                        // label, such as "ALREADY MAPPED", does nothing here.
                        if(holder.tvTransact.getText().toString().equalsIgnoreCase("MAP TO GOAL")){
                            mapGoalToScheme(((MyInvestmentsActivity)getActivity()).goalId,investment.getActualFolio(),investment.getSchemeId());
                        }
                        else if(holder.tvTransact.getText().toString().equalsIgnoreCase("TRANSACT")){
                            // The options are built in order, so indices depend on permissions.
                            // Buy Lumpsum is 0 and Buy SIP is 1. Sell comes next when allowed,
                            // then Switch when allowed, so a list holds two to four entries.
                            ArrayList<String> transconfig=new ArrayList<>();
                            transconfig.add("Buy Lumpsum");
                            transconfig.add("Buy SIP");
                            if(Utility.allowSell(getActivity())){
                                transconfig.add("Sell");
                            }
                            if(Utility.allowSwitch(getActivity())){
                                //if switch allow
                                transconfig.add("Switch");
                            }
                            final ListDialogFragment fragment = ListDialogFragment.newInstance("","",transconfig);
                            fragment.setListDialogListener(new ListDialogFragment.ListDialogListener() {
                                @Override
                                public void onItemSelected(int index) {
                                    // Buy options go to AddToCartActivity: index 0 sends
                                    // sub_txn_type "N" and index 1 sends "S", along with the
                                    // scheme id and actual folio.
                                    if (index == 0 || index == 1) {
                                        Intent intent = new Intent(getActivity(), AddToCartActivity.class);
                                        if (index == 0) {
                                            intent.putExtra("sub_txn_type", "N");
                                        } else if (index == 1) {
                                            intent.putExtra("sub_txn_type", "S");
                                        }
                                        intent.putExtra("sid", investment.getSchemeId());
                                        intent.putExtra("folio", investment.getActualFolio());
                                        startActivity(intent);
                                    } else if (index == 2 || index == 3) {
                                        Intent intent = new Intent(getActivity(), AddToRedeemSwitchCartActivity.class);
                                        if (index == 2) {
                                            if(Utility.allowSell(getActivity())){
                                                intent.putExtra("sub_txn_type", "R");
                                            }
                                            else{
                                                //if allow sell is blocked then switch will be available so, this will become switch case
                                                intent.putExtra("sub_txn_type", "W");
                                            }

                                        } else if (index == 3) {
                                            //no condn check for sell as allow switch condn is common
                                            intent.putExtra("sub_txn_type", "W");
                                        }

                                        // The redeem/switch screen gets the holding's investor,
                                        // folio, value, units and NAV date. sipStp is the marker
                                        // set at this row's last bind and may be null.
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
                            // show it
                            fragment.show(getActivity().getFragmentManager(), "ListDialog");

                        }


                    }
                });
            } else {
                holder.rlTransact.setVisibility(View.GONE);
            }


            // Passing a null bean puts getSchemeDetails in its mode that shows a progress dialog
            // and opens SchemeDetailActivity.
            holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSchemeDetails(investment.getSchemeId()+"", null, null,null,0);
                }
            });
            // getMappedGoalName must be non-null because trim is called on it. A blank name shows
            // "NA" in orange, and any other name shows in black.
            if(TextUtils.isEmpty(investment.getMappedGoalName().trim()))
            {
                holder.mappedGoalName.setText("NA");
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_orange));
            }
            else{
                holder.mappedGoalName.setText(investment.getMappedGoalName());
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
            }

            // Keeps at most one row open, like an accordion. Opening this row marks the previously
            // open row's bean collapsed and rebinds that row so it closes. Closing this row leaves
            // currentPositionOpen unchanged. Rotation 0 means expanded and 180 means collapsed.
            // position is the value from this bind.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holder.llDetails.getVisibility() == View.GONE) {
                        holder.llDetails.setVisibility(View.VISIBLE);
                        holder.imgExpandCollapse.setRotation(0);
                        investment.setExpanded(true);

                        if(currentPositionOpen!=position)
                        {
                            // The stored position is converted to a list index by subtracting 1,
                            // matching the header offset.
                            investmentList.get(currentPositionOpen - 1).setExpanded(false);
                            notifyItemChanged(currentPositionOpen);
                        }
                        currentPositionOpen = position;

                        investmentList.get(currentPositionOpen - 1).setExpanded(true);

                    } else {
                        holder.llDetails.setVisibility(View.GONE);
                        holder.imgExpandCollapse.setRotation(180);
                        investment.setExpanded(false);
                    }
                }
            });


            // In goal mapping mode, which needs a host with a non-empty goalId, the button label
            // tells the click handler what to do. A holding with a mapped goal gets an
            // inactive-looking "ALREADY MAPPED"; otherwise it gets "MAP TO GOAL" in green.
            if(getActivity() instanceof MyInvestmentsActivity){
                if(!TextUtils.isEmpty(((MyInvestmentsActivity)getActivity()).goalId)){
                    if(!TextUtils.isEmpty(investment.getMappedGoalName())){
                        holder.tvTransact.setText("ALREADY MAPPED");
                        holder.rlTransact.setBackgroundColor(Color.parseColor("#4C564E"));

                    }
                    else{
                        holder.tvTransact.setText("MAP TO GOAL");
                        holder.rlTransact.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_23BC26));
                    }
                }
            }


            // Applied on every bind from the bean's flag, because a recycled holder still carries
            // the visibility and rotation of its previous row.
            if (investment.isExpanded()) {
                holder.llDetails.setVisibility(View.VISIBLE);
                holder.imgExpandCollapse.setRotation(0);
            } else {
                holder.llDetails.setVisibility(View.GONE);
                holder.imgExpandCollapse.setRotation(180);
            }

            // Until fetchAllFoliosForAmc fills the map, the lookup returns null and the name stays
            // empty. The spinner is hidden either way, and the name appears on the full rebind
            // that follows the fetch.
            holder.tvUserName.setText(folioInvestorNames.get(investment.getAmcId()+investment.getFolioNumber()));
            holder.progressUserName.setVisibility(View.GONE);
        }

        /**
         * Header row views, filled by Utility.setHeader on each bind.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView tvGroupHeadName,tvGroupHeadEmail,tvAdvisor;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                tvGroupHeadName = (TextView)itemView.findViewById(R.id.tvGroupHeadName);
                tvGroupHeadEmail = (TextView)itemView.findViewById(R.id.tvGroupHeadEmail);
                tvAdvisor = (TextView)itemView.findViewById(R.id.tvAdvisor);
            }

        }

        /**
         * Footer row holding the redeemed-transactions link.
         */
        public class RedeemedViewHolder extends RecyclerView.ViewHolder {
            TextView tvRedeemedTransactions;

            public RedeemedViewHolder(View itemView) {
                super(itemView);
                tvRedeemedTransactions = (TextView)itemView.findViewById(R.id.tvRedeemedTransactions);
            }

        }


        /**
         * Caches the views of a holding row. sipOrSTP is per-bind state that the Sell/Switch
         * intent reads when the button is clicked.
         */
        public class InvestmentViewHolder extends RecyclerView.ViewHolder {
            private TextView folioNumber;
            private TextView schemeName;
            private TextView nav;
            private TextView high52;
            private TextView low52;
            private ProgressBar high52Progress;
            private ProgressBar low52Progress;
            private TextView assetClass;
            private TextView balanceUnits;
            private TextView lastTrxDate;
            private TextView riskCategory;
            private TextView xirr;
            private TextView netInvestment;
            private TextView currentValue;
            private String sipOrSTP;
            private TextView mappedGoalName;

            private TextView tvNetGainLoss;

            private TextView tvTransact;
            private TextView tvStartDate;

            private ImageView imgBank;

            private RelativeLayout rlMain;
            private LinearLayout llDetails;
            private ImageView imgExpandCollapse;
            private RelativeLayout rlDetails;
            private RelativeLayout rlTransact;

            private TextView tvUserName;
            private ProgressBar progressUserName;
            private ProgressBar progressRisk;
            private TextView tvCagr;
            private RelativeLayout rlCagr;


            public InvestmentViewHolder(View itemView) {
                super(itemView);
                folioNumber = (TextView) itemView.findViewById(R.id.folio_number);
                schemeName = (TextView) itemView.findViewById(R.id.scheme_name);
                nav = (TextView) itemView.findViewById(R.id.nav);
                high52 = (TextView) itemView.findViewById(R.id.high52);
                low52 = (TextView) itemView.findViewById(R.id.low52);
                high52Progress = (ProgressBar) itemView.findViewById(R.id.high52Progress);
                low52Progress = (ProgressBar) itemView.findViewById(R.id.low52Progress);
                assetClass = (TextView) itemView.findViewById(R.id.asset_class);
                balanceUnits = (TextView) itemView.findViewById(R.id.balance_units);
                lastTrxDate = (TextView) itemView.findViewById(R.id.last_trx_date);
                riskCategory = (TextView) itemView.findViewById(R.id.risk_category);
                xirr = (TextView) itemView.findViewById(R.id.xirr);
                netInvestment = (TextView) itemView.findViewById(R.id.net_investment);
                currentValue = (TextView) itemView.findViewById(R.id.current_value);
                mappedGoalName = (TextView) itemView.findViewById(R.id.goal_name);
                
                tvNetGainLoss = (TextView) itemView.findViewById(R.id.tvNetGainLoss);
                tvTransact = (TextView) itemView.findViewById(R.id.tvTransact);
                tvStartDate = (TextView) itemView.findViewById(R.id.tvStartDate);
                imgBank = (ImageView) itemView.findViewById(R.id.imgBank);

                rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);
                llDetails = (LinearLayout) itemView.findViewById(R.id.llDetails);
                imgExpandCollapse = (ImageView) itemView.findViewById(R.id.imgExpandCollapse);
                rlDetails = (RelativeLayout) itemView.findViewById(R.id.rlDetails);
                rlTransact = (RelativeLayout) itemView.findViewById(R.id.rlTransact);

                tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
                progressUserName = (ProgressBar) itemView.findViewById(R.id.progressUserName);
                progressRisk = (ProgressBar) itemView.findViewById(R.id.progressRisk);
                tvCagr = (TextView) itemView.findViewById(R.id.tvCagr);
                rlCagr = (RelativeLayout) itemView.findViewById(R.id.rlCagr);
            }
        }
    }

    /**
     * Each bind starts with spinners in place of the bounds. Both values must be non-null to show
     * them. When either is missing, a fetch starts unless one is already in flight for this
     * holding, and the spinners stay until fetchHighLow rebinds the row. A fetch that returns no
     * range leaves the bounds null, so the next bind of the row tries again.
     */
    private void displaySavedHighAndLow(final InvestmentBean investment, final InvestmentsAdapter.InvestmentViewHolder holder, int position){
        holder.high52.setVisibility(View.GONE);
        holder.low52.setVisibility(View.GONE);
        holder.high52Progress.setVisibility(View.VISIBLE);
        holder.low52Progress.setVisibility(View.VISIBLE);

        if(investment.getHighValue()!=null && investment.getLowValue()!=null) {
            holder.high52.setText("₹" + Utility.currencyFormat(investment.getHighValue()));
            holder.low52.setText("₹" + Utility.currencyFormat(investment.getLowValue()));

            holder.high52.setVisibility(View.VISIBLE);
            holder.low52.setVisibility(View.VISIBLE);

            holder.high52Progress.setVisibility(View.GONE);
            holder.low52Progress.setVisibility(View.GONE);
        }
        else {
            // One fetch at a time per holding; one that brings no range is tried again when the row is next shown
            if(!high52ApiCalled.containsKey(investment)){
                high52ApiCalled.put(investment,true);
                fetchHighLow(investment, investment.getFolioNumber(), position);
            }
        }
    }

    /**
     * Posts the scheme id to finnsysnav.asp. Every outcome, including no connection, clears the
     * in-flight marker. On code 1 it stores Max_Nav and Min_Nav, each defaulting to 0, and
     * Risk_Name defaulting to "-". The bounds are then non-null, so later binds show them without
     * refetching. Any other code leaves them null.
     */
    protected void fetchHighLow(final InvestmentBean investmentBean, final String folioNumber, final int position){
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // Passing parameters
            Map<String, Object> params = new HashMap<>();
            params.put("sid", investmentBean.getSchemeId());

            final GenericCallBackWrapper<String> callback = new GenericCallBackWrapper<String>(
                    getActivity(),
                    new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            high52ApiCalled.remove(investmentBean);
                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().toString());

                                    int code = jsonObject.getInt("code");
                                    if (code == 1) { // Success
                                        investmentBean.setHighValue(jsonObject.optDouble("Max_Nav", 0));
                                        investmentBean.setLowValue(jsonObject.optDouble("Min_Nav", 0));
                                        investmentBean.setRiskCategory(jsonObject.optString("Risk_Name", "-"));
                                        // indexOf gives the list index and +1 converts it to the
                                        // adapter position past the header; the row position
                                        // passed to this method is not used for this.
                                        investmentsAdapter.notifyItemChanged(investmentList.indexOf(investmentBean) + 1);
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            high52ApiCalled.remove(investmentBean);
                        }

                        @Override
                        public void onResponseError() {
                            high52ApiCalled.remove(investmentBean);
                        }
                    });
            RestClient.callFinnsysParent("finnsysnav.asp", params,callback);
        } else {
            high52ApiCalled.remove(investmentBean);
        }
    }

    /**
     * Shows the holding's cost value, formatted as rupees, in the net investment field.
     */
    private void displayCostValue(InvestmentBean investment,final InvestmentsAdapter.InvestmentViewHolder holder){
        holder.netInvestment.setVisibility(View.GONE);
        holder.netInvestment.setText("₹" + Utility.currencyFormat(investment.getCostValue()));
        holder.netInvestment.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the folio master for one investor when individualPortfolioView is true, otherwise
     * for the whole group, sending session credentials when present. Code 0 and code 1 with empty
     * results add nothing. Other codes leave the array null, so nothing is added either. Network
     * failures are silent, and only the offline case shows a toast.
     */
    protected void fetchAllFoliosForAmc() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            Map<String, Object> params = new HashMap<>();

            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }

            params.put("svc", "invfoliomaster");

            if (individualPortfolioView) {
                params.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            } else {
                params.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));
            }

            final GenericCallBackWrapper<String> callback = new GenericCallBackWrapper<String>(
                    getActivity(),
                    new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Callbacks can arrive after the fragment detaches, when getActivity()
                            // is null; the response is ignored then.
                            if (getActivity() != null) {

                                if (response.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        JSONArray jsonArray = null;
                                        int code = jsonObject.getInt("code");
                                        if (code == 0) {
                                            jsonArray = new JSONArray();
                                        } else if (code == 1) {
                                            jsonArray = jsonObject.getJSONArray("results");
                                        }

                                        // Each entry joins non-empty joint names with " + ":
                                        // investor_name "A", joint_name1 "B" and an empty
                                        // joint_name2 give "A + B". A later entry with the same
                                        // key overwrites an earlier one.
                                        if(jsonArray != null && jsonArray.length() > 0) {
                                            for(int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                                String investorName = jsonObject1.optString("investor_name", "");
                                                if(!TextUtils.isEmpty(jsonObject1.optString("joint_name1",""))){
                                                    investorName = investorName + " + " + jsonObject1.optString("joint_name1","");

                                                }
                                                if(!TextUtils.isEmpty(jsonObject1.optString("joint_name2",""))){
                                                    investorName = investorName + " + " + jsonObject1.optString("joint_name2","");

                                                }
                                                // The key is built from amcid then folio, in the
                                                // same order onBindViewHolder uses, so names only
                                                // show when both parts match the bean's text.
                                                folioInvestorNames.put(jsonObject1.optString("amcid","")+jsonObject1.optString("folio",""), investorName);
                                            }
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even after a JSONException, so any names parsed before
                                    // the error still reach the rows.
                                    if (getActivity() != null) {
                                        //Discard work if detached
                                        investmentsAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponseError() {

                        }
                    });
            RestClient.callService(getActivity(), params, callback);
        } else {
            Toast.makeText(getActivity(), this.getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void mapGoalToScheme(final String goalId, final String folioNo, final int schemeId) {

        // Passing parameters
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        params.put("svc", "goalmapping");
        params.put("gid", goalId);
        params.put("folio",folioNo);
        params.put("scheme_id", schemeId);
        params.put("todo",1);

        Utility.showProgressDialog(getActivity());
        final GenericCallBackWrapper<String> callback = new GenericCallBackWrapper<String>(
                getActivity(),
                new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Utility.dismissProgressDialog();
                        // Nothing is shown when the body is null or the fragment has detached.
                        if(response.body()!=null && getActivity()!=null){
                            try{
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                int code = jsonObject.getInt("code");
                                if(code == 1){
                                    getActivity().finish();
                                }
                                else{
                                    Toast.makeText(getActivity(),getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }

                            }catch (JSONException ex){
                                ex.printStackTrace();
                                Toast.makeText(getActivity(),getString(R.string.generic_error), Toast.LENGTH_LONG).show();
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
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }

                    }
                });
        RestClient.callService(getActivity(), params, callback);
    }

    /**
     * Has two modes chosen by investmentBean. With null it shows a progress dialog and opens
     * SchemeDetailActivity for the first result. With a bean it writes the risk name into the
     * given spinner and text view and the bean. Both modes send the scheme id and the session's
     * GWNAME to master.scheme.php.
     */
    private void getSchemeDetails(final String schemeCode, final ProgressBar progressBarRisk, final TextView tvRisk, final InvestmentBean investmentBean, final int position) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            // Passing parameters
            Map<String, Object> params = new HashMap<>();
            params.put("sid", schemeCode);
            params.put("gwname", SessionUtil.getValueForKey(getActivity(),"GWNAME"));

            // The progress dialog is shown only in navigation mode. The row mode uses its own
            // spinner, although the callbacks dismiss the dialog in both modes.
            if(investmentBean == null)
            {
                Utility.showProgressDialog(getActivity());
            }

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null && getActivity() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            int code = jsonObject.getInt("code");
                            // This endpoint reports success as code 0, unlike the code 1 checks in
                            // the other requests here. An empty result array shows a generic
                            // toast.
                            if (code == 0) {
                                JSONArray jsResult = jsonObject.getJSONArray("result");
                                if (jsResult.length() > 0) {
                                    JSONObject schemeDetail = jsResult.getJSONObject(0);

                                    if(investmentBean == null)
                                    {
                                        Intent intent = new Intent(getActivity(), SchemeDetailActivity.class);
                                        intent.putExtra("schemeName", schemeDetail.optString("SCHEME_NAME"));
                                        intent.putExtra("amcId", schemeDetail.optString("AMC_ID"));
                                        intent.putExtra("assetType", schemeDetail.optString("ASSET_TYPE"));
                                        intent.putExtra("schemeType", schemeDetail.optString("SCHEME_TYPE"));
                                        // "change" is put only when CHANGE is not JSON null, so
                                        // the detail screen can tell a missing change from an
                                        // empty one.
                                        if(!schemeDetail.isNull("CHANGE")) {
                                            intent.putExtra("change", schemeDetail.optString("CHANGE"));
                                        }
                                        intent.putExtra("nav", schemeDetail.optString("NAV"));
                                        intent.putExtra("navDate", schemeDetail.optString("NAV_DATE"));
                                        intent.putExtra("riskName",schemeDetail.optString("RISK_NAME"));
                                        intent.putExtra("sid", schemeCode);
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        // A non-empty RISK_NAME is shown in its risk colour,
                                        // stored on the bean and followed by a rebind of position.
                                        // An empty one stores "-" in black without a rebind.
                                        if(!TextUtils.isEmpty(schemeDetail.optString("RISK_NAME", "")))
                                        {
                                            progressBarRisk.setVisibility(View.GONE);
                                            tvRisk.setText(schemeDetail.optString("RISK_NAME"));
                                            tvRisk.setTextColor(Utility.getRiskColor(getActivity(),schemeDetail.optString("RISK_NAME")));

                                            investmentBean.setRiskCategory(schemeDetail.optString("RISK_NAME"));
                                            investmentsAdapter.notifyItemChanged(position);
                                        }
                                        else
                                        {
                                            tvRisk.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
                                            tvRisk.setText("-");
                                            progressBarRisk.setVisibility(View.GONE);
                                            investmentBean.setRiskCategory("-");
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Non-zero codes name the GWNAME session value and the scheme id
                                // in the error dialog.
                                String errorMessage = "Unable to fetch scheme details for " + SessionUtil.getValueForKey(getActivity(),"GWNAME") + " scheme with scheme id " + schemeCode + ". Please contact your MFD if the problem persists.";
                                DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                            }
                        } catch (JSONException e) {
                            // A malformed response shows the parse message appended to the generic
                            // error text.
                            String errorMessage = getString(R.string.error_generic_with_error_code) + e.getMessage();
                            DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                        DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                    }
                }
            };
            RestClient.callFinnsysParent("master.scheme.php", params, callback);
        } else {
            // With no connection no request is sent; the dialog is dismissed and an error dialog
            // says there is no internet connection.
            Utility.dismissProgressDialog();
            DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
        }
    }


}
