/*
 * Shared base for investment list screens. It takes a list of investments from the fragment
 * arguments or from reloadFragment, narrows it through the subclass's filterInvestments, sorts it
 * in place by the chosen key and lets the subclass redraw through reloadScreen. Dialogs let the
 * user pick an investor or a sort key, and investor picks are reported to the host activity
 * through onInvestorChange. Per-scheme high/low and cost data are fetched over the network and
 * handed to the host's data listener as JSON tagged with the folio. The host activity must
 * implement both listener interfaces.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.listener.OnInvestmentDataUpdateListener;
import com.fenvora.finnsys.listener.OnInvestmentFragmentInteractionListener;
import com.fenvora.finnsys.listener.OnInvestmentFragmentReloadListener;
import com.fenvora.finnsys.model.InvestmentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class AbstractInvestmentFragment extends Fragment implements OnInvestmentFragmentReloadListener {
    /**
     * Argument key whose value must be a serialized ArrayList<InvestmentBean>; onCreate casts it
     * without a type check.
     */
    protected static final String ARG_PARAM1 = "param1";
    /**
     * Filtered and sorted list the subclass displays; it is replaced on each reload and sorted in
     * place, so once set it must be a mutable, non-null list.
     */
    protected List<InvestmentBean> investmentList;
    private OnInvestmentFragmentInteractionListener mListener;
    private OnInvestmentDataUpdateListener mDataListener;

    /**
     * Active sort key, defaulting to descending current value; it must match one of the labels in
     * showSortByDialog exactly, since sortInvestments compares by string equality.
     */
    protected String currentSorting = "Current Value";
    /**
     * Only updated while in individual view, so after switching to group view it keeps the last
     * individual investor, which the investor dialog compares against.
     */
    protected long currentInvestorId;
    /**
     * True while one investor's portfolio is shown, false for the combined "All Members" group
     * view.
     */
    protected boolean individualPortfolioView = true;

    public AbstractInvestmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments investmentList stays null until reloadFragment supplies a list.
        if (getArguments() != null) {
            investmentList = filterInvestments((ArrayList<InvestmentBean>) getArguments().getSerializable(ARG_PARAM1));
            sortInvestments();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks either listener interface throws at once instead of
        // failing later on a callback.
        if (context instanceof OnInvestmentFragmentInteractionListener) {
            mListener = (OnInvestmentFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInvestmentFragmentInteractionListener");
        }
        if (context instanceof OnInvestmentDataUpdateListener) {
            mDataListener = (OnInvestmentDataUpdateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInvestmentDataUpdateListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so network callbacks that finish after detach skip the listener, since they
        // check mDataListener for null.
        mListener = null;
        mDataListener = null;
    }

    @Override
    public void reloadFragment(boolean individualPortfolioView, Long investorId, List<InvestmentBean> investments) {
        this.individualPortfolioView = individualPortfolioView;
        // In group view the previous currentInvestorId is kept, and investorId is unboxed only on
        // this branch.
        if (individualPortfolioView) {
            currentInvestorId = investorId;
        }
        // Order matters: the list is filtered, then sorted, then the subclass redraws before
        // folios are fetched for the new data.
        investmentList = filterInvestments(investments);
        sortInvestments();
        reloadScreen();
        fetchAllFoliosForAmc();
    }

    /**
     * Shared click handler for controls whose feature is switched off; it shows the standard
     * not-enabled dialog.
     */
    protected View.OnClickListener featureNotActive = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogUtil.showFeatureNotEnabledDialog(getActivity());
        }
    };

    protected void showRiskCategoryDialog(String riskCategory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Matching ignores case, and the five labels are distinct, so at most one branch sets
        // riskMsg; any other category leaves the message empty.
        String riskMsg = "";
        if ("low".equalsIgnoreCase(riskCategory)) {
            riskMsg = "Principal at Low risk";
        } else if ("moderately low".equalsIgnoreCase(riskCategory)) {
            riskMsg = "Principal at Moderately Low risk";
        }
        if ("moderate".equalsIgnoreCase(riskCategory)) {
            riskMsg = "Principal at Moderate risk";
        } else if ("moderately high".equalsIgnoreCase(riskCategory)) {
            riskMsg = "Principal at Moderately High risk";
        }
        if ("high".equalsIgnoreCase(riskCategory)) {
            riskMsg = "Principal at High risk";
        }
        builder.setMessage(riskMsg);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    protected void showInvestorSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Investor");

        // adding list item from where user can select the investors
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);

        // Row 0 is always the logged-in investor, marked as group head when a group id is stored
        // in the session.
        String mainInvName = SessionUtil.getValueForKey(getActivity(), "investorName");
        if (SessionUtil.hasKey(getActivity(), "groupId")) {
            mainInvName = mainInvName + " (Group Head)";
        }
        arrayAdapter.add(mainInvName);

        // Rows 1..n are secondary investors in session JSON order; the click handler relies on
        // this to map row which to array index which - 1.
        if (SessionUtil.hasKey(getActivity(), "secondaryInvestors")) {
            try {
                JSONArray secondaryInvestors =
                        new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                for (int i = 0; i < secondaryInvestors.length(); i++) {
                    JSONObject investor = secondaryInvestors.getJSONObject(i);
                    arrayAdapter.add(investor.getString("invname"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // "All Members" is added last and only for group sessions; the click handler matches it by
        // label, not by position.
        if (SessionUtil.hasKey(getActivity(), "groupId")) {
            arrayAdapter.add("All Members");
        }

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The subclass label is updated before the change check, so it runs even when the
                // same investor is picked again.
                updateInvestorSelection(arrayAdapter.getItem(which));
                // Example: a group session with two secondary investors shows [main (Group Head),
                // A, B, All Members]; tapping row 2 selects secondaryInvestors[1], and tapping row
                // 3 switches to group view with the groupId.
                if (arrayAdapter.getItem(which).equals("All Members")) {
                    // A switch is reported only when leaving individual view; picking All Members
                    // again while already in group view does nothing.
                    if (individualPortfolioView) {
                        individualPortfolioView = false;
                        mListener.onInvestorChange(individualPortfolioView,
                                Long.parseLong(SessionUtil.getValueForKey(getActivity(), "groupId")));
                    }
                } else if (which == 0) {
                    // Reported when coming from group view or when a different investor was
                    // showing; reselecting the investor already shown does nothing.
                    if (!individualPortfolioView
                            || currentInvestorId != Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"))) {
                        individualPortfolioView = true;
                        mListener.onInvestorChange(individualPortfolioView,
                                Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId")));
                    }
                } else {
                    try {
                        // The session JSON is parsed again here rather than reusing the list built
                        // for the adapter.
                        JSONArray secondaryInvestors =
                                new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                        JSONObject investor = secondaryInvestors.getJSONObject(which - 1);
                        if (!individualPortfolioView || currentInvestorId != investor.getLong("invid")) {
                            individualPortfolioView = true;
                            mListener.onInvestorChange(individualPortfolioView, investor.getLong("invid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showSortByDialog() {
        // These labels double as sort keys and must match the strings tested in sortInvestments.
        final List<String> sortBy = new ArrayList<String>();
        sortBy.add("Current Value");
        sortBy.add("Scheme Name");
        sortBy.add("Asset Type");
        sortBy.add("Scheme Type");
        sortBy.add("Risk Category");
        ListDialogFragment listDialogFragment = ListDialogFragment.newInstance("Sort By", "Sort by the folio list according to below options", sortBy);
        listDialogFragment.setListDialogListener(new ListDialogFragment.ListDialogListener() {
            @Override
            public void onItemSelected(int position) {
                String selectedSort = sortBy.get(position);
                // Choosing the current key does nothing; otherwise the subclass label is updated,
                // the list re-sorted and the screen redrawn.
                if (!currentSorting.equals(selectedSort)) {
                    currentSorting = selectedSort;
                    updateSortingSelection(selectedSort);
                    sortInvestments();
                    reloadScreen();
                }
            }
        });
        listDialogFragment.show(getActivity().getFragmentManager(), "ListDialog");
    }

    /**
     * Subclass hooks: filterInvestments returns the list to keep, which is then sorted in place;
     * the two update hooks refresh shown labels; reloadScreen redraws from investmentList;
     * fetchAllFoliosForAmc runs after each reload.
     */
    protected abstract List<InvestmentBean> filterInvestments(List<InvestmentBean> investments);
    protected abstract void updateSortingSelection(String sorting);
    protected abstract void updateInvestorSelection(String investorName);
    protected abstract void reloadScreen();
    protected abstract void fetchAllFoliosForAmc();

    private void sortInvestments() {
        Comparator<InvestmentBean> comparator = null;
        // Current value sorts descending by swapping the arguments, so values 500 and 1200 come
        // out as 1200, 500; every other key sorts ascending by natural, case-sensitive String
        // order.
        if ("Current Value".equals(currentSorting)) {
            comparator = new Comparator<InvestmentBean>() {
                @Override
                public int compare(InvestmentBean investmentBean, InvestmentBean t1) {
                    // descending by current value
                    return Double.compare(t1.getCurrentValue().doubleValue(),
                            investmentBean.getCurrentValue().doubleValue());
                }
            };
        } else if ("Scheme Name".equals(currentSorting)) {
            comparator = new Comparator<InvestmentBean>() {
                @Override
                public int compare(InvestmentBean investmentBean, InvestmentBean t1) {
                    return investmentBean.getSchemeName().compareTo(t1.getSchemeName());
                }
            };
        } else if ("Asset Type".equals(currentSorting)) {
            comparator = new Comparator<InvestmentBean>() {
                @Override
                public int compare(InvestmentBean investmentBean, InvestmentBean t1) {
                    return investmentBean.getAssetType().compareTo(t1.getAssetType());
                }
            };
        } else if ("Scheme Type".equals(currentSorting)) {
            comparator = new Comparator<InvestmentBean>() {
                @Override
                public int compare(InvestmentBean investmentBean, InvestmentBean t1) {
                    return investmentBean.getSchemeType().compareTo(t1.getSchemeType());
                }
            };
        } else if ("Risk Category".equals(currentSorting)) {
            comparator = new Comparator<InvestmentBean>() {
                @Override
                public int compare(InvestmentBean investmentBean, InvestmentBean t1) {
                    return investmentBean.getRiskCategory().compareTo(t1.getRiskCategory());
                }
            };
        }
        // The sort works in place, and every row is collapsed afterwards because positions may
        // have changed.
        Collections.sort(investmentList, comparator);
        for (InvestmentBean investment : investmentList) investment.setExpanded(false);
    }

    /**
     * Requests the scheme's high/low figures, sending only sid; nothing is sent while offline, and
     * errors or failures produce no callback.
     */
    protected void fetchHighLowForScheme(final String sid, final String folioNum) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("sid", sid);
            RestClient.callFinnsysParent("finnsysnav.asp", requestParams,
                    new GenericCallBackWrapper<String>(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponseError() {

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() != null) {
                                try {
                                    // A reply is forwarded only when its code field is 1; sid and
                                    // folio are added so the listener can tell which row the
                                    // "high_low" data belongs to.
                                    JSONObject respObj = new JSONObject(response.body().toString());
                                    if (respObj.getInt("code") == 1) {
                                        respObj.put("sid", sid);
                                        respObj.put("folio", folioNum);
                                        if (mDataListener != null) {
                                            mDataListener.updateData("high_low", respObj);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Requests cost data for one folio and scheme through the service endpoint, sending the
     * session login fields when present along with svc=soa and tojson=1.
     */
    protected void fetchCostValueForScheme(String sid, final String folioNum) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<String, Object>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log",
                        SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd",
                        SessionUtil.getValueForKey(getActivity(), "password"));
            }
            params.put("svc", "soa");
            params.put("tojson", "1");
            params.put("folio", folioNum);
            params.put("sid", sid);

            RestClient.callService(getActivity(), params,
                    new GenericCallBackWrapper<String>(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponseError() {

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() != null) {
                                try {
                                    JSONObject respObj = new JSONObject(response.body().toString());
                                    // Only replies with code 1 are forwarded, tagged with the
                                    // folio under the "cost" key; JSON errors are logged and
                                    // dropped.
                                    if (respObj.getInt("code") == 1) {
                                        respObj.put("folio", folioNum);
                                        if (mDataListener != null) {
                                            mDataListener.updateData("cost", respObj);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
        }
    }
}
