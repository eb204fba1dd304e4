package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.SessionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ADD tab of the purse: the amount goes with the purse's scheme, as a fresh purchase ("N"), to
 * the choice of investor, as the details screen's Add dialog does.
 */
public class MyPurseAddFragment extends Fragment {

    public static MyPurseAddFragment newInstance(String schemeMasterResult, String folio) {
        MyPurseAddFragment fragment = new MyPurseAddFragment();
        Bundle args = new Bundle();
        args.putString("schemeMasterResult", schemeMasterResult);
        args.putString("folio", folio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_my_purse_add, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_my_purse_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText etAmount = view.findViewById(R.id.etAmount);
        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etAmount.getText().toString())) {
                    Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject scheme = new JSONObject(getArguments().getString("schemeMasterResult"));
                    boolean nse = "NSE".equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "GWNAME"));
                    JSONObject product = new JSONObject()
                            .put("amc_code", scheme.get("AMC_CODE"))
                            .put("amc_name", scheme.get("AMC_NAME"))
                            .put("prod_code", scheme.getString(nse ? "NSE_SCHEME_CODE" : "BSE_SCHEME_CODE"))
                            .put("prod_name", scheme.get("SCHEME_NAME"))
                            .put("reinv_flag", scheme.get("REINVEST_TAG"))
                            .put("folio", TextUtils.isEmpty(getArguments().getString("folio")) ? "" : getArguments().getString("folio"))
                            .put("txn_amount", etAmount.getText().toString())
                            .put("sub_txn_type", "N")
                            .put("id", "-1");
                    Intent intent = new Intent(getActivity(), SelectInvestorActivity.class);
                    intent.putExtra("selectedProducts", new JSONArray().put(product).toString());
                    intent.putExtra("subTxnType", "N");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
