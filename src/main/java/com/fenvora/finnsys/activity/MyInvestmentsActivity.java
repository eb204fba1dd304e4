/*
 * Shows holdings in four asset-class tabs and fetches them again when a tab asks for another
 * investor or for the whole family. fetchInvestments builds the request from the session and the
 * intent and turns each result row into an InvestmentBean. show then stores the list together with
 * the view mode and id it was fetched for. Tabs get that data two ways: a lifecycle callback
 * pushes it into each tab when its view is created, and show pushes it into tabs whose views
 * already exist. Either way, every tab ends up with the latest fetch. The chosen mode and investor
 * id are also written back to the session.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.FixedInterestFragment;
import com.fenvora.finnsys.fragment.MutualFundFragment;
import com.fenvora.finnsys.fragment.PreciousMetalFragment;
import com.fenvora.finnsys.fragment.StocksFragment;
import com.fenvora.finnsys.listener.OnInvestmentDataUpdateListener;
import com.fenvora.finnsys.listener.OnInvestmentFragmentInteractionListener;
import com.fenvora.finnsys.listener.OnInvestmentFragmentReloadListener;
import com.fenvora.finnsys.model.InvestmentBean;
import com.google.android.material.tabs.TabLayout;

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
 * The investor's holdings (svc myinvestments) in four tabs by asset class, for one investor or the
 * whole family as the session says; with "goal_id" each holding can be mapped to that goal.
 */
public class MyInvestmentsActivity extends AppCompatActivity implements OnInvestmentFragmentInteractionListener, OnInvestmentDataUpdateListener {

    /**
     * The order must match the cases in getItem, positions 0 to 3; getCount uses this length, so a
     * new title needs a new case.
     */
    private static final String[] TABS = {"Mutual Funds", "Stocks", "Fixed Interest", "Precious Metals"};

    /**
     * A non-empty value switches the title to goal mapping; it is public and holds whatever the
     * intent gave.
     */
    public String goalId;
    private ViewPager pager;
    /**
     * investments, individualPortfolioView and investorId describe the last fetch; show replaces
     * all three together and the lifecycle callback reads them.
     */
    private List<InvestmentBean> investments = new ArrayList<>();
    private boolean individualPortfolioView;
    private Long investorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_investments);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        goalId = getIntent().getStringExtra("goal_id");
        // goal_id takes precedence over view_redeemed for the title; with neither, the plain
        // holdings title is used.
        getSupportActionBar().setTitle(!TextUtils.isEmpty(goalId) ? "Map to Goal"
                : getIntent().getBooleanExtra("view_redeemed", false) ? "Redeemed Investments" : "My Investments");
        pager = findViewById(R.id.pager);

        // each tab, once its view is made, shows the view (investor or family) the list was fetched for
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull View view, Bundle savedInstanceState) {
                if (fragment instanceof OnInvestmentFragmentReloadListener)
                    ((OnInvestmentFragmentReloadListener) fragment).reloadFragment(individualPortfolioView, investorId, investments);
            }
        }, false);

        // A missing or non-"true" value parses as false, which selects the family view and the
        // groupId key.
        boolean individual = Boolean.parseBoolean(SessionUtil.getValueForKey(this, "individualPortfolioView"));
        fetchInvestments(individual, Long.parseLong(SessionUtil.getValueForKey(this, individual ? "currentInvestorId" : "groupId")));
    }

    /** Fetches the holdings of one investor (individual) or of the group, then shows or reloads the tabs. */
    private void fetchInvestments(final boolean individual, final Long id) {
        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Credentials are sent only when stored; the id goes under invid for one investor and
        // group_id for the family.
        if (SessionUtil.hasKey(this, "username")) params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password")) params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", URLConstants.MY_INVESTMENTS);
        params.put("tojson", 1);
        params.put(individual ? "invid" : "group_id", id);
        // Added only when the screen was opened for redeemed holdings, matching the title set in
        // onCreate.
        if (getIntent().getBooleanExtra("view_redeemed", false)) params.put("redeemed", 1);

        Utility.showProgressDialog(this);
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(response.body());
                    List<InvestmentBean> fetched = new ArrayList<>();
                    // A code other than 1 is treated as no holdings, and the empty list still goes
                    // through show, so tabs are cleared instead of keeping the previous investor's
                    // data.
                    JSONArray results = reply.getInt("code") == 1 ? reply.getJSONArray("results") : new JSONArray();
                    for (int i = 0; i < results.length(); i++) fetched.add(investment(results.getJSONObject(i)));
                    show(individual, id, fetched);
                } catch (JSONException e) {
                    Toast.makeText(MyInvestmentsActivity.this, getString(R.string.error_generic_with_error_code) + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                Toast.makeText(MyInvestmentsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * Maps one row field by field. optString gives empty text for a missing key, optInt gives 0,
     * and optDouble without a default gives NaN. Units and current value default to 0 instead.
     */
    private static InvestmentBean investment(JSONObject row) {
        InvestmentBean bean = new InvestmentBean();
        bean.setInvestorName(row.optString("invname"));
        bean.setFolioNumber(row.optString("folio"));
        bean.setActualFolio(row.optString("actualfolio"));
        bean.setSchemeId(row.optInt("schemeid"));
        bean.setSchemeName(row.optString("schemename"));
        bean.setAmcId(row.optString("amcid"));
        bean.setAssetType(row.optString("assettype"));
        bean.setAssetTypeId(row.optInt("assettypeid"));
        bean.setSchemeType(row.optString("schemetype"));
        bean.setSchemeTypeId(row.optInt("schemetypeid"));
        bean.setRiskCategory(row.optString("riskname"));
        bean.setNav(row.optDouble("currnav"));
        bean.setCurrentNavDate(row.optString("navdate"));
        bean.setBalanceUnits(row.optDouble("units", 0));
        bean.setCurrentValue(row.optDouble("currval", 0));
        bean.setCostValue(row.optDouble("cost"));
        bean.setProfitLoss(row.optDouble("gain"));
        bean.setXirr(row.optString("xirr"));
        bean.setCagr(row.optString("cagr"));
        bean.setStartDate(row.optString("startdate"));
        bean.setLastTransactionDate(row.optString("lasttxndate"));
        // sipstp is compared ignoring case: "SIP" sets only the SIP flag, "STP" only the STP flag,
        // any other value neither.
        bean.setSIP("SIP".equalsIgnoreCase(row.optString("sipstp")));
        bean.setSTP("STP".equalsIgnoreCase(row.optString("sipstp")));
        bean.setMappedGoalName(row.optString("mappedgoal"));
        return bean;
    }

    private void show(boolean individual, Long id, List<InvestmentBean> fetched) {
        // The fields are set before any tab is touched, because both getItem and the lifecycle
        // callback read them.
        individualPortfolioView = individual;
        investorId = id;
        investments = fetched;
        // onCreate reads these keys, so a later launch opens in the view chosen last; in the
        // family view the stored currentInvestorId and groupId are left as they were.
        SessionUtil.saveValueForKey(this, "individualPortfolioView", Boolean.toString(individual));
        if (individual) SessionUtil.saveValueForKey(this, "currentInvestorId", id.toString());
        // The first result builds the pager; later results only reload existing tabs.
        if (pager.getAdapter() == null) {
            pager.setAdapter(new InvestmentsPagerAdapter(getSupportFragmentManager()));
            // The current page plus three neighbours keeps all four tabs alive while swiping.
            pager.setOffscreenPageLimit(3);
            ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
            return;
        }
        // Tabs without a view yet are skipped; the lifecycle callback gives them the data when
        // their view is made.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof OnInvestmentFragmentReloadListener && fragment.getView() != null)
                ((OnInvestmentFragmentReloadListener) fragment).reloadFragment(individual, id, fetched);
    }

    /** The tabs pass true for one investor (its id) and false for the family (the group id). */
    @Override
    public void onInvestorChange(boolean individualPortfolioView, Long investorId) {
        fetchInvestments(individualPortfolioView, investorId);
    }

    @Override
    public void updateData(String function, JSONObject response) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class InvestmentsPagerAdapter extends FragmentPagerAdapter {

        InvestmentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MutualFundFragment.newInstance(investments);
                case 1:
                    return StocksFragment.newInstance(investments);
                case 2:
                    return FixedInterestFragment.newInstance(investments);
                default:
                    return PreciousMetalFragment.newInstance(investments);
            }
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }
    }
}
