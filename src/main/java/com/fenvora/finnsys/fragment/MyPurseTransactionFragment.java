/*
 * Shows one scheme's purse screen: it parses the scheme JSON argument, fills the header with
 * scheme name, holder and folio, and hosts a pager of ADD, WITHDRAW and PASSBOOK pages. If
 * onlyAddFolio is set, it shows only the ADD page. The first factory supplies folio, values and a
 * starting tab, and the second supplies only the scheme and the flag. init stores folio,
 * redeemableAmount, schemeMasterResult and onlyAddFolio in fields, and the inner adapter reads
 * them when the pager asks for pages. So parsing must finish before setAdapter.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

public class MyPurseTransactionFragment extends Fragment {

    private JSONObject schemeMasterResult;
    /**
     * A null or empty folio means a new folio is to be created, and it is passed on unchanged to
     * every child page.
     */
    private String folio;
    private String redeemableAmount;
    /**
     * When true, getCount reports a single page, so only the ADD tab exists.
     */
    private boolean onlyAddFolio=false;
    private TextView tvSchemeName,tvAccountHolderName,tvFolioNumber,tvDetails;
    private TabLayout tabLayout;
    private ViewPager myPurseViewPager;

    /**
     * Used for an existing holding. fragmentIndex selects the opening tab (0 ADD, 1 WITHDRAW, 2
     * PASSBOOK), and currentValue is shown as text after the rupee sign.
     */
    public static MyPurseTransactionFragment newInstance(int fragmentIndex, String schemeMasterResult, String investorName, String folio, String currentValue, String redeemableAmount) {
        MyPurseTransactionFragment fragment = new MyPurseTransactionFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentIndex", fragmentIndex);
        args.putString("schemeMasterResult", schemeMasterResult);
        args.putString("investorName", investorName);
        args.putString("folio", folio);
        args.putString("currentValue", currentValue);
        args.putString("redeemableAmount", redeemableAmount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for the add-only flow. No folio is stored, so the header reads "New Folio will be
     * created", and no fragmentIndex is stored, so the pager opens on its first page.
     */
    public static MyPurseTransactionFragment newInstance(String schemeMasterResult, boolean onlyAddFolio) {
        MyPurseTransactionFragment fragment = new MyPurseTransactionFragment();
        Bundle args = new Bundle();
        args.putString("schemeMasterResult", schemeMasterResult);
        args.putBoolean("onlyAddFolio",onlyAddFolio);
        fragment.setArguments(args);
        return fragment;
    }

    public MyPurseTransactionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Both layouts must declare every view id that init looks up, or the findViewById casts
        // yield null views.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            rootView=inflater.inflate(R.layout.fragment_my_purse_transaction, container, false);
        else
            rootView=inflater.inflate(R.layout.custom_fragment_my_purse_transaction, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Called from onViewCreated, because getView returns the inflated root only after onCreateView
     * has returned it.
     */
    private void init() {
        tvSchemeName=(TextView)getView().findViewById(R.id.tvSchemeName);
        tvAccountHolderName=(TextView)getView().findViewById(R.id.tvAccountHolderName);
        tvFolioNumber=(TextView)getView().findViewById(R.id.tvFolioNumber);
        tvDetails=(TextView)getView().findViewById(R.id.tvDetails);
        tabLayout=(TabLayout)getView().findViewById(R.id.tabs);
        myPurseViewPager=(ViewPager)getView().findViewById(R.id.my_purse_pager);
        // The child fragment manager nests the pages inside this fragment, so they follow its
        // lifecycle.
        MyPurseTransactionPagerAdapter adapter = new MyPurseTransactionPagerAdapter(getChildFragmentManager());

        if(getArguments()!=null){
            try {
                // Malformed JSON throws here, and the catch below then skips every later step in
                // this block, including reading onlyAddFolio.
                schemeMasterResult = new JSONObject(getArguments().getString("schemeMasterResult"));
                tvSchemeName.setText(schemeMasterResult.optString("SCHEME_NAME"));
                tvAccountHolderName.setText(getArguments().getString("investorName"));
                folio=getArguments().getString("folio");
                if(!TextUtils.isEmpty(folio)) {
                    tvFolioNumber.setText("Folio Number: "+folio);
                    // currentValue is appended exactly as passed, with no number formatting.
                    tvDetails.setText("Current Value: \u20B9 "+getArguments().getString("currentValue"));
                }
                else
                {
                    tvFolioNumber.setText("New Folio will be created");
                }
                redeemableAmount = getArguments().getString("redeemableAmount");
                // Defaults to false when the key is absent, which is always the case with the
                // first factory.
                onlyAddFolio=getArguments().getBoolean("onlyAddFolio",false);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // The adapter is attached only after the fields are set, because getCount and getItem read
        // them at this point.
        myPurseViewPager.setAdapter(adapter);
        if(!onlyAddFolio)
            myPurseViewPager.setOffscreenPageLimit(3);
        // The tab labels come from getPageTitle, one tab per page reported by getCount.
        tabLayout.setupWithViewPager(myPurseViewPager);
        if(getArguments()!=null){
            // Only the first factory stores fragmentIndex, so add-only screens stay on ADD.
            if(getArguments().containsKey("fragmentIndex"))
                myPurseViewPager.setCurrentItem(getArguments().getInt("fragmentIndex"));
        }
    }

    private class MyPurseTransactionPagerAdapter extends FragmentPagerAdapter {

        public MyPurseTransactionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this once per position and then reuses the created page,
            // so each page sees the field values current at that time.
            switch (position) {
                case 0:
                    return MyPurseAddFragment.newInstance(schemeMasterResult.toString(),folio);
                case 1:
                    return MyPurseWithdrawFragment.newInstance(folio,redeemableAmount);
                case 2:
                    return MyPursePassbookFragment.newInstance(folio);
                default:
                    break;
            }
            // getCount keeps positions below 3, so this null is not reached through the pager.
            return null;
        }

        @Override
        public int getCount() {
            if(onlyAddFolio)
                return 1;
            else
                return 3;
        }



        @Override
        public CharSequence getPageTitle(int position) {
            // The titles must stay in the same order as the pages in getItem, since both use the
            // same position.
            switch (position) {
                case 0:
                    return "ADD";
                case 1:
                    return "WITHDRAW";
                case 2:
                    return "PASSBOOK";
                default:
                    return null;
            }
        }
    }

}
