package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The purse folio's passbook: its transactions (svc gettxns), one row each.
 */
public class MyPursePassbookFragment extends Fragment {

    private String folio;
    private LinearLayout llTransactions;
    private TextView tvNoTransactions;

    public static MyPursePassbookFragment newInstance(String folio) {
        MyPursePassbookFragment fragment = new MyPursePassbookFragment();
        Bundle args = new Bundle();
        args.putString("folio", folio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_my_purse_passbook, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_my_purse_passbook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llTransactions = view.findViewById(R.id.llTransactions);
        tvNoTransactions = view.findViewById(R.id.tvNoTransactions);
        folio = getArguments().getString("folio");
        if (TextUtils.isEmpty(folio))
            tvNoTransactions.setVisibility(View.VISIBLE);
        else
            getTransactions();
    }

    private void getTransactions() {
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        params.put("svc", URLConstants.GET_TRANSACTIONS);
        params.put("tojson", "1");
        params.put("folio", folio);
        RestClient.callService(getActivity(), params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONArray transactions = jsonObject.optJSONArray("results");
                    if (jsonObject.getInt("code") != 1 || transactions == null || transactions.length() == 0) {
                        tvNoTransactions.setVisibility(View.VISIBLE);
                        return;
                    }
                    for (int i = 0; i < transactions.length(); i++) {
                        JSONObject transaction = transactions.getJSONObject(i);
                        View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_purse_transaction, llTransactions, false);
                        ((TextView) row.findViewById(R.id.tvTxnDate)).setText(transaction.optString("date"));
                        ((TextView) row.findViewById(R.id.tvTxnType)).setText(transaction.optString("type"));
                        ((TextView) row.findViewById(R.id.tvTxnAmount)).setText("₹ " + Utility.currencyFormat(transaction.optDouble("amount")));
                        ((TextView) row.findViewById(R.id.tvTxnUnits)).setText(transaction.optString("units") + " units @ " + transaction.optString("nav"));
                        llTransactions.addView(row);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponseError() {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }
}
