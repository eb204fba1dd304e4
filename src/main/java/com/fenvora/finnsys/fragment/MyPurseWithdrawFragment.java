/*
 * Shows a withdrawal form for one folio, displaying the redeemable amount passed in and sending a
 * redemption request for the typed amount. A button click runs a non-empty check and then calls
 * withdrawMoney, which builds the request map from the folio argument, the typed amount, a trimmed
 * base URL and any stored session values. While online, the form is hidden behind a progress bar
 * until one of three callbacks restores it. The server's message is then shown in a dialog, or a
 * generic error if the reply is not the expected JSON.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyPurseWithdrawFragment extends Fragment {

    /**
     * init replaces this default with the folio argument, which may be null or empty for a new
     * folio.
     */
    private String folio="";
    private TextView tvWithdrawbleAmount;
    private EditText etAmount;
    private Button btnWithdraw;
    private RelativeLayout rlMain;
    private ProgressBar progressBar;

    /**
     * redeemableAmount is only displayed; it is not checked against the typed amount.
     */
    public static MyPurseWithdrawFragment newInstance(String folio, String redeemableAmount) {
        MyPurseWithdrawFragment fragment = new MyPurseWithdrawFragment();
        Bundle args = new Bundle();
        args.putString("folio",folio);
        args.putString("redeemableAmount",redeemableAmount);
        fragment.setArguments(args);
        return fragment;
    }

    public MyPurseWithdrawFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            rootView=inflater.inflate(R.layout.fragment_my_purse_withdraw, container, false);
        else
            rootView=inflater.inflate(R.layout.custom_fragment_my_purse_withdraw, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Runs from onViewCreated, so getView is non-null here.
     */
    private void init() {
        tvWithdrawbleAmount=(TextView)getView().findViewById(R.id.tvWithdrawbleAmount);
        etAmount=(EditText)getView().findViewById(R.id.etAmount);
        btnWithdraw=(Button)getView().findViewById(R.id.btnWithdraw);
        rlMain=(RelativeLayout)getView().findViewById(R.id.rlMain);
        progressBar=(ProgressBar)getView().findViewById(R.id.progress_bar);

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so any non-empty text is sent as typed, with no
                // numeric or range check.
                if(!TextUtils.isEmpty(etAmount.getText().toString())){
                    withdrawMoney();
                }
                else
                {
                    Toast.makeText(getActivity(),"Please enter amount to withdraw",Toast.LENGTH_LONG).show();
                }
            }
        });

        if(getArguments()!=null){
            tvWithdrawbleAmount.setText(getArguments().getString("redeemableAmount"));
            folio=getArguments().getString("folio");
        }
    }

    /**
     * Optional session values are added only when their key exists, so missing ones are left out
     * of the map rather than sent as null.
     */
    private void withdrawMoney() {
        HashMap<String , String> params = new HashMap<>();
        if(SessionUtil.hasKey(getActivity(), "username")) {
            params.put("user", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if(SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pass", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        // server root without the app path
        params.put("baseUrl", URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/",""));
        params.put("folio",folio);
        params.put("amount",etAmount.getText().toString());
        if(SessionUtil.hasKey(getActivity(), "investorEmail")) {
            params.put("email", SessionUtil.getValueForKey(getActivity(), "investorEmail"));
        }
        if(SessionUtil.hasKey(getActivity(), "mobile")) {
            params.put("mobile", SessionUtil.getValueForKey(getActivity(), "mobile"));
        }

        // Offline, no request is made and only a short toast is shown.
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            // Hiding the form while the request runs keeps the button from being tapped again
            // before the result arrives.
            rlMain.setVisibility(View.GONE);
            RestClient.redeemBalance(params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // If the fragment was detached before the reply arrived, the callback does
                    // nothing, since getString and the dialogs need an attached activity.
                    if(getActivity()!=null) {
                        progressBar.setVisibility(View.GONE);
                        rlMain.setVisibility(View.VISIBLE);
                        // A null body only restores the form, with no dialog.
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // A missing "success" or "message" key makes getBoolean or
                                // getString throw JSONException, which leads to the generic error
                                // dialog.
                                if(jsonObject.getBoolean("success")){
                                    // The amount is cleared only on success, but the server
                                    // message is shown in both cases.
                                    etAmount.setText("");
                                }
                                DialogUtil.showDialog(getActivity(), "", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showDialog(getActivity(), "", getString(R.string.generic_error));
                            }
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    if(getActivity()!=null) {
                        progressBar.setVisibility(View.GONE);
                        rlMain.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if(getActivity()!=null) {
                        progressBar.setVisibility(View.GONE);
                        rlMain.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            }));
        }
        else
        {
            // The form was not hidden on this path, so only the progress bar needs resetting.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(),getString(R.string.internet_connection_error),Toast.LENGTH_SHORT).show();
        }
    }
}
