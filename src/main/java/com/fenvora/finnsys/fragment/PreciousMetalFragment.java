/*
 * Shows the investor's precious metal holdings (asset type id 4) as an expandable card list, and
 * lets the user transact on a holding, map it to a goal, or open its scheme details. The base
 * investment fragment supplies the holding list, the view mode and the selected investor, and it
 * calls back into reloadScreen, filterInvestments and the selection setters. On creation the
 * fragment builds the list and asks the server for every folio's holder names, which fill a map
 * keyed by amc id plus folio that each row reads on bind. Row actions start cart screens, call the
 * goal-mapping service, or fetch scheme details before opening the detail screen.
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

public class PreciousMetalFragment extends AbstractInvestmentFragment {

    /**
     * Created in onCreateView and refreshed by reloadScreen and the folio-name callback; rows read
     * the shared investmentList directly, so any change to that list must be followed by a notify
     * call on this adapter.
     */
    private InvestmentsAdapter investmentsAdapter;
    /**
     * Header label that shows whose holdings are listed; set by reloadScreen and
     * updateInvestorSelection.
     */
    private TextView investmentsFor;


    public PreciousMetalFragment() {
    }

    /**
     * @return A new instance of fragment PreciousMetalFragment.
     */
    public static PreciousMetalFragment newInstance(List<InvestmentBean> investmentList) {
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one; the copy also keeps the caller's list from being
        // shared through the arguments Bundle.
        PreciousMetalFragment fragment = new PreciousMetalFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", new ArrayList<>(investmentList));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set back to true by reloadScreen, then cleared by the next bind, so exactly one row per
     * reload is expanded automatically.
     */
    private boolean isFirstTime = true;//only to handle first position
    /**
     * Index of the row last expanded by the user or by the first bind; used to collapse that row
     * when another one opens. Collapsing a row by tapping it does not reset this value.
     */
    private int currentPositionOpen = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // Both the screen and each row pick between the common and custom layouts with the same
        // Config flags, so the view ids used below must exist in both layouts.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            view = inflater.inflate(R.layout.fragment_precious_metal, container, false);
        else
            view = inflater.inflate(R.layout.custom_fragment_precious_metal, container, false);
        investmentsFor = (TextView) view.findViewById(R.id.investor_name);
        view.findViewById(R.id.investor_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInvestorSelectionDialog();
            }
        });
        view.findViewById(R.id.sort_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortByDialog();
            }
        });

        // Fixed size is declared because the recycler's bounds do not depend on the adapter's
        // contents; row count changes then need no re-layout of the recycler itself.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.investments_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(investmentsAdapter = new InvestmentsAdapter());
        // Chooses between the list and the empty-state view before any network data arrives, based
        // on the holdings already in investmentList.
        updateUI(view);

        // Starts the holder-name request at once; rows bind without names first and are redrawn by
        // notifyDataSetChanged when the response fills folioInvestorNames.
        fetchAllFoliosForAmc();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is the view returned by onCreateView at this point, so these lookups use the
        // inflated layout.
        TextView tvGroupHeadName = (TextView) getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = (TextView) getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = (TextView) getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
    }

    @Override
    protected List<InvestmentBean> filterInvestments(List<InvestmentBean> investmentList) {

        List<InvestmentBean> preciousMetalInvestments = new ArrayList<>();

        for (InvestmentBean bean : investmentList) {
            //filter out only precious metal scheme (asset type 4)
            int assetTypeId = bean.getAssetTypeId();

            if (assetTypeId == 4) {
                preciousMetalInvestments.add(bean);
            }
        }

        return preciousMetalInvestments;
    }

    @Override
    protected void reloadScreen() {
        String currentInvestor = "";
        if (individualPortfolioView) {
            // The stored investorId must be a numeric string, because Long.parseLong throws on a
            // missing or non-numeric value.
            if (currentInvestorId == Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"))) {
                currentInvestor = SessionUtil.getValueForKey(getActivity(), "investorName");
                // Only the presence of the groupId key is checked here, not its value.
                if (SessionUtil.hasKey(getActivity(), "groupId")) {
                    currentInvestor += " (Group Head)";
                }
            } else {
                try {
                    JSONArray secondaryInvestorsJSONArray = new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                    // Every entry is checked, so if two secondary investors share an invid the
                    // later one's name wins; with no match the label stays empty.
                    for (int i = 0; i < secondaryInvestorsJSONArray.length(); i++) {
                        JSONObject secondaryJSONObject = secondaryInvestorsJSONArray.getJSONObject(i);
                        if (currentInvestorId == secondaryJSONObject.getLong("invid")) {
                            currentInvestor = secondaryJSONObject.getString("invname");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            currentInvestor = "All Members";
        }
        investmentsFor.setText(currentInvestor);
        // Resetting the flag before notifyDataSetChanged makes the next bind pass expand the first
        // bound row again.
        isFirstTime = true;
        investmentsAdapter.notifyDataSetChanged();
        updateUI(getView());
    }

    @Override
    protected void updateInvestorSelection(String selectedInvestor) {
        // Only the label changes here; reloading the list is left to the caller.
        investmentsFor.setText(selectedInvestor);
    }

    @Override
    protected void updateSortingSelection(String selectedSorting) {
        ((TextView) getView().findViewById(R.id.sort_by)).setText(selectedSorting);
    }

    /**
     * Toggles between the list and the empty-state container; an empty investmentList hides the
     * recycler entirely.
     */
    private void updateUI(View view) {
        if (investmentList.size() > 0) {
            view.findViewById(R.id.investments_recycler).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_investments_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.investments_recycler).setVisibility(View.GONE);
            view.findViewById(R.id.no_investments_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads investmentList, isFirstTime, currentPositionOpen and folioInvestorNames from the outer
     * fragment, so it must only be used while that fragment is attached.
     */
    private class InvestmentsAdapter extends RecyclerView.Adapter<InvestmentsAdapter.InvestmentViewHolder> {

        @Override
        public int getItemCount() {
            return investmentList.size();
        }

        /**
         * Returning the position as the view type gives every row its own type, so RecyclerView
         * only reuses a holder for the same position and never hands one row's views to another
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public InvestmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_precious_metal, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_precious_metal, parent, false);
            return new InvestmentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final InvestmentViewHolder holder, final int position) {
            // Expansion state lives on the InvestmentBean rather than the holder, so it survives
            // rebinds and holder reuse.
            final InvestmentBean investment = investmentList.get(position);
            StringBuilder folioStringBuilder = new StringBuilder("Ref # " + investment.getFolioNumber());
            // On the first bind after a reset the row being bound is marked expanded and 0 is
            // recorded as the open position.
            if (isFirstTime) {
                isFirstTime = false;
                investment.setExpanded(true);
                currentPositionOpen = 0;
            }
            // Cleared on every bind so a reused holder does not keep an earlier SIP or STP tag; it
            // is later sent with sell and switch requests. For example folio 12345 with isSIP
            // gives "Ref # 12345(SIP)" and sipOrSTP "(SIP)".
            holder.sipOrSTP = null;
            if (investment.isSIP()) {
                folioStringBuilder.append("(SIP)");
                holder.sipOrSTP = "(SIP)";
            } else if (investment.isSTP()) {
                folioStringBuilder.append("(STP)");
                holder.sipOrSTP = "(STP)";
            }
            holder.folioNumber.setText(folioStringBuilder);

            holder.schemeName.setText(investment.getSchemeName());
            // The rupee sign is prepended to the formatted NAV; the current value and gain or loss
            // fields below use the same pattern.
            holder.nav.setText("\u20b9" + Utility.currencyFormat(investment.getNav()));
            // When there is no start date the view keeps its previous text.
            if (!TextUtils.isEmpty(investment.getStartDate())) {
                holder.tvStartDate.setText(investment.getStartDate());
            }
            Picasso.with(getActivity())
                    .load(Utility.getImageUrl(investment.getAmcId()))
                    .into(holder.imgBank);
            // Strips the "MF-" prefix, so a scheme type of "MF-Gold" shows as "Gold".
            holder.assetClass.setText(investment.getSchemeType().replace("MF-", ""));
            holder.balanceUnits.setText(investment.getBalanceUnits().toString());
            holder.lastTrxDate.setText(investment.getLastTransactionDate());
            holder.tvNetGainLoss.setText("\u20b9" + Utility.currencyFormat(investment.getProfitLoss()));
            holder.riskCategory.setText(investment.getRiskCategory());
            holder.xirr.setText(investment.getXirr() + " p.a.");

            displayCostValue(investment, holder);

            holder.currentValue.setText("\u20b9" + Utility.currencyFormat(investment.getCurrentValue()));

            // Transact actions are offered only for a single investor's view; in the all-members
            // view the button is hidden.
            if (individualPortfolioView) {
                holder.rlTransact.setVisibility(View.VISIBLE);

                holder.rlTransact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action follows the button text: the goal-mapping labels are set
                        // further down in this bind, and only "TRANSACT" opens the trade menu;
                        // "ALREADY MAPPED" matches neither branch and does nothing.
                        if (holder.tvTransact.getText().toString().equalsIgnoreCase("MAP TO GOAL")) {
                            // Requires the host to be MyInvestmentsActivity; the label "MAP TO
                            // GOAL" is only set below when that is the host, so the cast holds on
                            // this path.
                            mapGoalToScheme(((MyInvestmentsActivity) getActivity()).goalId, investment.getActualFolio(), investment.getSchemeId());
                        } else if (holder.tvTransact.getText().toString().equalsIgnoreCase("TRANSACT")) {
                            // The dialog returns the tapped index, so the order of these four
                            // items must match the index checks in onItemSelected below.
                            ArrayList<String> listItems = new ArrayList<>();
                            listItems.add("Buy Lumpsum");
                            listItems.add("Buy SIP");
                            listItems.add("Sell");
                            listItems.add("Switch");

                            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance("", "", listItems);
                            listDialogFragment.setListDialogListener(new ListDialogFragment.ListDialogListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    // Indices 0 and 1 (lumpsum and SIP buy) go to the buy cart
                                    // with sub_txn_type N or S.
                                    if (position == 0 || position == 1) {
                                        Intent addToCartIntent = new Intent(getActivity(), AddToCartActivity.class);
                                        if (position == 0) {
                                            addToCartIntent.putExtra("sub_txn_type", "N");
                                        } else {
                                            addToCartIntent.putExtra("sub_txn_type", "S");
                                        }
                                        addToCartIntent.putExtra("sid", investment.getSchemeId());
                                        addToCartIntent.putExtra("folio", investment.getActualFolio());
                                        startActivity(addToCartIntent);
                                    } else if (position == 2 || position == 3) {
                                        Intent addToCartIntent = new Intent(getActivity(), AddToRedeemSwitchCartActivity.class);
                                        if (position == 2) {
                                            addToCartIntent.putExtra("sub_txn_type", "R");
                                        } else {
                                            addToCartIntent.putExtra("sub_txn_type", "W");
                                        }
                                        addToCartIntent.putExtra("sid", investment.getSchemeId());
                                        addToCartIntent.putExtra("investorName", investment.getInvestorName());
                                        addToCartIntent.putExtra("folio", investment.getActualFolio());
                                        addToCartIntent.putExtra("currentValue", investment.getCurrentValue());
                                        addToCartIntent.putExtra("balanceUnits", investment.getBalanceUnits());
                                        addToCartIntent.putExtra("sipStp", holder.sipOrSTP);
                                        addToCartIntent.putExtra("currentNavDate", investment.getCurrentNavDate());
                                        startActivity(addToCartIntent);
                                    }
                                }
                            });

                            // Uses the activity's platform FragmentManager, which the
                            // ListDialogFragment shown here must support.
                            listDialogFragment.show(getActivity().getFragmentManager(), "ListDialog");
                        }
                    }
                });
            } else {
                holder.rlTransact.setVisibility(View.GONE);
            }

            holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The scheme id is turned into a string by concatenation; null progress, text
                    // and bean arguments make getSchemeDetails open the detail screen instead of
                    // updating a row.
                    getSchemeDetails(investment.getSchemeId() + "", null, null, null);
                }
            });

            // The mapped goal name must not be null, since trim is called on it; a blank or
            // whitespace-only name shows as "NA" in the app's orange.
            if (TextUtils.isEmpty(investment.getMappedGoalName().trim())) {
                holder.mappedGoalName.setText("NA");
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_orange));
            } else {
                holder.mappedGoalName.setText(investment.getMappedGoalName());
                holder.mappedGoalName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }


            // Tapping a row toggles its details; opening one collapses the previously open row, so
            // at most one row expanded by taps stays open.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.llDetails.getVisibility() == View.GONE) {
                        holder.llDetails.setVisibility(View.VISIBLE);
                        holder.imgExpandCollapse.setRotation(0);
                        investment.setExpanded(true);
                        // The old row is collapsed through its bean and redrawn with
                        // notifyItemChanged, so its bind pass below hides the details.
                        if (currentPositionOpen != position
                                && investmentList.get(currentPositionOpen).isExpanded()) {
                            investmentList.get(currentPositionOpen).setExpanded(false);
                            notifyItemChanged(currentPositionOpen);
                        }
                        // The captured position is the one from this bind; it is recorded so the
                        // next expansion can find and collapse this row.
                        currentPositionOpen = position;
                    } else {
                        holder.llDetails.setVisibility(View.GONE);
                        holder.imgExpandCollapse.setRotation(180);
                        investment.setExpanded(false);
                    }
                }
            });

            // When the host activity carries a goal id, the transact button becomes a goal-mapping
            // button: dark grey "ALREADY MAPPED" for holdings with a goal name, green "MAP TO
            // GOAL" otherwise. With no goal id the label is left as it was.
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

            // Applies the stored expansion state on every bind, which is how a row collapsed from
            // another row's click listener updates its view.
            if (investment.isExpanded()) {
                holder.llDetails.setVisibility(View.VISIBLE);
                holder.imgExpandCollapse.setRotation(0);
            } else {
                holder.llDetails.setVisibility(View.GONE);
                holder.imgExpandCollapse.setRotation(180);
            }

            //set investor name based on folio
            holder.tvUserName.setText(folioInvestorNames.get(investment.getAmcId() + investment.getFolioNumber()));
            // The name spinner and the button row are hidden on every bind in this fragment.
            holder.progressUserName.setVisibility(View.GONE);
            holder.llButtons.setVisibility(View.GONE);
        }

        public class InvestmentViewHolder extends RecyclerView.ViewHolder {
            private TextView folioNumber;
            private TextView schemeName;
            private TextView nav;
            private ProgressBar netInvestmentProgress;
            private TextView assetClass;
            private TextView balanceUnits;
            private TextView lastTrxDate;
            private TextView tvNetGainLoss;
            private TextView riskCategory;
            private TextView xirr;
            private TextView netInvestment;
            private TextView currentValue;
            private TextView mappedGoalName;
            private TextView tvTransact;
            private TextView tvStartDate;
            private RelativeLayout rlDetails;
            private RelativeLayout rlTransact;
            private RelativeLayout rlMain;
            private ImageView imgBank;
            private ImageView imgExpandCollapse;
            private LinearLayout llDetails;
            private LinearLayout llButtons;
            private TextView tvUserName;
            private ProgressBar progressUserName;

            /**
             * SIP or STP tag of the bound holding, or null; set in onBindViewHolder and read when
             * starting a sell or switch.
             */
            private String sipOrSTP;

            public InvestmentViewHolder(View view) {
                super(view);
                folioNumber = (TextView) view.findViewById(R.id.folio_number);
                schemeName = (TextView) view.findViewById(R.id.scheme_name);
                nav = (TextView) view.findViewById(R.id.nav);
                netInvestmentProgress = (ProgressBar) view.findViewById(R.id.net_investment_progress);
                assetClass = (TextView) view.findViewById(R.id.asset_class);
                balanceUnits = (TextView) view.findViewById(R.id.balance_units);
                lastTrxDate = (TextView) view.findViewById(R.id.last_trx_date);
                riskCategory = (TextView) view.findViewById(R.id.risk_category);
                xirr = (TextView) view.findViewById(R.id.xirr);
                netInvestment = (TextView) view.findViewById(R.id.net_investment);
                currentValue = (TextView) view.findViewById(R.id.current_value);
                mappedGoalName = (TextView) view.findViewById(R.id.goal_name);
                tvNetGainLoss = (TextView) view.findViewById(R.id.tvNetGainLoss);
                tvTransact = (TextView) view.findViewById(R.id.tvTransact);
                tvStartDate = (TextView) view.findViewById(R.id.tvStartDate);
                imgBank = (ImageView) view.findViewById(R.id.imgBank);
                rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);
                llDetails = (LinearLayout) view.findViewById(R.id.llDetails);
                imgExpandCollapse = (ImageView) view.findViewById(R.id.imgExpandCollapse);
                rlDetails = (RelativeLayout) view.findViewById(R.id.rlDetails);
                rlTransact = (RelativeLayout) view.findViewById(R.id.rlTransact);
                tvUserName = (TextView) view.findViewById(R.id.tvUserName);
                progressUserName = (ProgressBar) view.findViewById(R.id.progressUserName);
                llButtons = (LinearLayout) view.findViewById(R.id.llButtons);
            }
        }
    }

    /**
     * Ends with the cost value visible and its spinner hidden; the spinner is shown and hidden
     * again in one pass, so the user never sees it.
     */
    private void displayCostValue(InvestmentBean investmentBean, InvestmentsAdapter.InvestmentViewHolder holder) {
        holder.netInvestment.setVisibility(View.GONE);
        holder.netInvestmentProgress.setVisibility(View.VISIBLE);
        holder.netInvestment.setText("\u20b9" + Utility.currencyFormat(investmentBean.getCostValue()));
        holder.netInvestment.setVisibility(View.VISIBLE);
        holder.netInvestmentProgress.setVisibility(View.GONE);
    }

    /**
     * Holder names by amc id concatenated with folio number, for example amcid "12" and folio
     * "345" give key "12345"; later entries with the same key replace earlier ones.
     */
    private HashMap<String, String> folioInvestorNames = new HashMap<>();

    /**
     * Requests the folio master list for the current investor or group, fills folioInvestorNames,
     * then redraws the list; offline it only shows a toast.
     */
    protected void fetchAllFoliosForAmc() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> paramsMap = new HashMap<>();

            // Login name and password from the session are sent only when stored.
            if (SessionUtil.hasKey(getActivity(), "username")) {
                paramsMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                paramsMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }
            paramsMap.put("svc", "invfoliomaster");
            // The individual view sends the investor id from the session's currentInvestorId key,
            // and the all-members view sends the group id instead.
            if (individualPortfolioView) {
                paramsMap.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            } else {
                paramsMap.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));
            }

            RestClient.callService(getActivity(), paramsMap, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Skips the response when the fragment is detached or the body is empty, so no
                    // adapter update happens then.
                    if (getActivity() != null && response.body() != null) {
                        try {
                            JSONObject mainResponse = new JSONObject(response.body().toString());
                            JSONArray jsonArray = null;

                            // Code 0 is treated as no folios and code 1 as success; any other code
                            // leaves the array null so nothing is stored, though the list is still
                            // redrawn.
                            if (mainResponse.getInt("code") == 0) {
                                jsonArray = new JSONArray();
                            } else if (mainResponse.getInt("code") == 1) {
                                jsonArray = mainResponse.getJSONArray("results");
                            }

                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Joins the primary and joint holder names with " + ",
                                    // skipping empty joint names; "A" with joint_name1 "B" and no
                                    // joint_name2 gives "A + B".
                                    String investorName = jsonObject.optString("investor_name", "");
                                    if (!TextUtils.isEmpty(jsonObject.optString("joint_name1", ""))) {
                                        investorName += " + " + jsonObject.optString("joint_name1", "");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject.optString("joint_name2", ""))) {
                                        investorName += " + " + jsonObject.optString("joint_name2", "");
                                    }

                                    folioInvestorNames.put(jsonObject.optString("amcid", "") + jsonObject.optString("folio", ""), investorName);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error stops filling the map part way, keeping entries
                            // already added, and the list is still redrawn below.
                            e.printStackTrace();
                        }
                        if (getActivity() != null) {
                            investmentsAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Server errors and network failures leave the map unchanged, so rows keep showing
                // no holder name.
                @Override
                public void onResponseError() {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            }));
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void mapGoalToScheme(String goalId, String folio, int schemeId) {
        Map<String, Object> paramsMap = new HashMap<>();

        if (SessionUtil.hasKey(getActivity(), "username")) {
            paramsMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            paramsMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        paramsMap.put("svc", "goalmapping");
        paramsMap.put("gid", goalId);
        paramsMap.put("folio", folio);
        paramsMap.put("scheme_id", schemeId);
        paramsMap.put("todo", 1);

        // The progress dialog is dismissed in each of the three callbacks, so every outcome closes
        // it.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), paramsMap, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // A null body or detached fragment closes the dialog but gives no feedback.
                if (response.body() != null && getActivity() != null) {
                    try {
                        JSONObject mainResponse = new JSONObject(response.body().toString());
                        if (mainResponse.getInt("code") == 1) {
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
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    /**
     * Fetches one scheme's master data. With a null bean it shows a progress dialog and opens the
     * scheme detail screen; with a bean it writes the risk name into the given views and the bean.
     * The only call in this fragment passes null for all three.
     */
    private void getSchemeDetails(String schemeId, final ProgressBar progressBarRisk, final TextView tvRisk, final InvestmentBean investmentBean) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("sid", schemeId);
            paramsMap.put("gwname", SessionUtil.getValueForKey(getActivity(), "GWNAME"));

            // The dialog is shown only for the detail-screen path, while dismissProgressDialog is
            // called on every outcome.
            if (investmentBean == null)
                Utility.showProgressDialog(getActivity());

            RestClient.callFinnsysParent("master.scheme.php", paramsMap, new GenericCallBackWrapper<String>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null && getActivity() != null) {
                        try {
                            JSONObject mainResponse = new JSONObject(response.body().toString());
                            // This service reports success with code 0, unlike the code 1 checked
                            // by the other calls here; other codes produce no message.
                            if (mainResponse.getInt("code") == 0) {
                                JSONArray jsonArray = mainResponse.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    // Only the first result is used.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (investmentBean == null) {
                                        Intent intent = new Intent(getActivity(), SchemeDetailActivity.class);
                                        intent.putExtra("schemeName", jsonObject.optString("SCHEME_NAME"));
                                        intent.putExtra("amcId", jsonObject.optString("AMC_ID"));
                                        intent.putExtra("assetType", jsonObject.optString("ASSET_TYPE"));
                                        intent.putExtra("schemeType", jsonObject.optString("SCHEME_TYPE"));
                                        intent.putExtra("change", jsonObject.optString("CHANGE"));
                                        intent.putExtra("nav", jsonObject.optString("NAV"));
                                        intent.putExtra("navDate", jsonObject.optString("NAV_DATE"));
                                        intent.putExtra("riskName", jsonObject.optString("RISK_NAME"));
                                        intent.putExtra("sid", schemeId);
                                        startActivity(intent);
                                    } else {
                                        //set risk category
                                        if (!TextUtils.isEmpty(jsonObject.optString("RISK_NAME", ""))) {
                                            progressBarRisk.setVisibility(View.GONE);
                                            tvRisk.setText(jsonObject.optString("RISK_NAME"));
                                            tvRisk.setTextColor(Utility.getRiskColor(getActivity(), jsonObject.optString("RISK_NAME")));
                                            investmentBean.setRiskCategory(jsonObject.optString("RISK_NAME"));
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

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The toast here does not check that the fragment is still attached, unlike
                    // the failure path of mapGoalToScheme.
                    Utility.dismissProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }));
        } else {
            // Offline, the dialog is dismissed even though none was shown yet, and only a
            // connection toast is given.
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
