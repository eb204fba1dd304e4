/*
 * Shows one scheme holding for a folio and lets the user add money, withdraw or open its passbook.
 * newInstance packs the scheme JSON, folio and investor id into arguments. onViewCreated calls
 * init, which binds the views, wires the click handlers and parses those arguments. init then
 * takes one of two paths. With no folio it fills placeholder values through showEmptyFolio.
 * Otherwise getMyInvestmentsDetails loads the holding and, on a non-empty result, chains
 * fetchMyBalance, which closes the progress dialog and reveals the main panel. The parsed scheme
 * JSON, folio, investor id and investor name live in fields shared by every handler, so init must
 * finish before any click or network callback reads them.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyPurseAccountDetailsFragment extends Fragment {
    private TextView tvSchemeName, tvFolioNumber, tvLatestNav, tvRiskScore, tvUnits, tvXIRR, tvProfitLoss, tvPassbook, tvViewPassbook;
    private RelativeLayout rlAdd, rlWithdraw, rlMain;
    private CardView cvPassbook;
    private ImageView imgPassbook;
    private ImageView imgViewPassbook;

    /**
     * Null until init parses the "schemeMasterResult" argument. It is later read by the add-money
     * dialog, the transaction screen and showEmptyFolio.
     */
    private JSONObject schemeMasterResult;
    /**
     * An empty value selects the new-folio path in init. It is also sent as the folio in every
     * request and passed to the passbook screens.
     */
    private String folio = "";
    /**
     * When empty, getMyInvestmentsDetails scopes the query by the session's group id instead of an
     * investor id.
     */
    private String investorId = "";
    private String investorName = "";
    /**
     * Filled from the investments response; investorName is passed on to
     * MyPurseTransactionFragment when the passbook is viewed.
     */
    private String schemeName = "";

    /**
     * schemeMasterResult must be a serialized JSON object. init parses it back and reads keys such
     * as AMC_ID, AMC_CODE, SCHEME_NAME and the NSE/BSE scheme codes.
     */
    public static MyPurseAccountDetailsFragment newInstance(String schemeMasterResult, String folio, String investorId) {
        MyPurseAccountDetailsFragment fragment = new MyPurseAccountDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("schemeMasterResult", schemeMasterResult);
        bundle.putString("folio", folio);
        bundle.putString("investorId", investorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The custom layout is used only when both flags are false. init looks up the same view
        // ids whichever layout is inflated, so both layouts need every one of them.
        if (!(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)) {
            return inflater.inflate(R.layout.custom_fragment_my_purse_account_details, container, false);
        }
        return inflater.inflate(R.layout.fragment_my_purse_account_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init relies on getView(), which returns the inflated view only once onCreateView has
        // returned, so it runs here rather than in onCreate.
        init();
    }

    /**
     * Binds views and installs the add, withdraw and passbook handlers before reading arguments.
     * If argument parsing fails, folio stays empty and the screen falls through to showEmptyFolio.
     */
    private void init() {
        tvSchemeName = getView().findViewById(R.id.tvSchemeName);
        tvFolioNumber = getView().findViewById(R.id.tvFolioNumber);
        tvLatestNav = getView().findViewById(R.id.tvLatestNav);
        tvRiskScore = getView().findViewById(R.id.tvRiskScore);
        tvUnits = getView().findViewById(R.id.tvUnits);
        tvXIRR = getView().findViewById(R.id.tvXIRR);
        tvProfitLoss = getView().findViewById(R.id.tvProfitLoss);
        rlAdd = getView().findViewById(R.id.rlAdd);
        rlWithdraw = getView().findViewById(R.id.rlWithdraw);
        cvPassbook = getView().findViewById(R.id.cvPassbook);
        rlMain = getView().findViewById(R.id.rlMain);
        imgPassbook = getView().findViewById(R.id.imgPassbook);
        tvPassbook = getView().findViewById(R.id.tvPassbook);
        tvViewPassbook = getView().findViewById(R.id.tvViewPassbook);
        imgViewPassbook = getView().findViewById(R.id.imgViewPassbook);

        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        // The add-money dialog turns the entered amount into a single-item product list and hands
        // it to SelectInvestorActivity; no request is made from this fragment.
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater li = LayoutInflater.from(getActivity());
                View customView = li.inflate(R.layout.dialog_my_purse_add_money, null);
                customView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final EditText etAmount = customView.findViewById(R.id.etAmount);
                customView.findViewById(R.id.tvAddNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only emptiness is checked. The text is passed on unparsed, so any
                        // non-empty string reaches the next screen as txn_amount.
                        if (!TextUtils.isEmpty(etAmount.getText().toString())) {
                            try {
                                // The dialog is dismissed before the JSON is built. If a key
                                // lookup throws, the dialog is already gone and only the
                                // generic-error toast appears.
                                alertDialog.dismiss();
                                JSONArray productArray = new JSONArray();
                                JSONObject productObject = new JSONObject();
                                productObject.put("amc_code", schemeMasterResult.get("AMC_CODE"));
                                productObject.put("amc_name", schemeMasterResult.get("AMC_NAME"));
                                // The session gateway name picks the scheme code. Only "NSE" in
                                // any letter case selects NSE_SCHEME_CODE; any other value, or no
                                // value, selects BSE_SCHEME_CODE. getString throws if that key is
                                // absent, which lands in the catch below.
                                if ("NSE".equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "GWNAME"))) {
                                    productObject.put("prod_code", schemeMasterResult.getString("NSE_SCHEME_CODE"));
                                } else {
                                    productObject.put("prod_code", schemeMasterResult.getString("BSE_SCHEME_CODE"));
                                }
                                productObject.put("prod_name", schemeMasterResult.get("SCHEME_NAME"));
                                productObject.put("reinv_flag", schemeMasterResult.get("REINVEST_TAG"));
                                productObject.put("folio", folio);
                                productObject.put("txn_amount", etAmount.getText().toString());
                                productObject.put("sub_txn_type", "N");
                                productObject.put("id", "-1");
                                productArray.put(productObject);
                                // The products travel as a JSON array string under
                                // "selectedProducts", and the same "N" sub-transaction type is
                                // repeated as a separate extra.
                                Intent intent = new Intent(getActivity(), SelectInvestorActivity.class);
                                intent.putExtra("selectedProducts", productArray.toString());
                                intent.putExtra("subTxnType", "N");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertDialog.setView(customView);
                alertDialog.show();
            }
        });

        // The withdraw dialog only collects an amount; the request itself is made by
        // withdrawMoney.
        rlWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater li = LayoutInflater.from(getActivity());
                View customView = li.inflate(R.layout.dialog_my_purse_withdraw_money, null);
                customView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final EditText etAmount = customView.findViewById(R.id.etAmount);
                TextView tvWithdrawableAmount = customView.findViewById(R.id.tvWithdrawableAmount);
                // The withdrawable figure is copied verbatim from tvProfitLoss, so it shows
                // whatever fetchMyBalance or showEmptyFolio last wrote, including the "₹ " prefix
                // or the plain "0".
                tvWithdrawableAmount.setText(tvProfitLoss.getText().toString());
                customView.findViewById(R.id.tvWithdrawNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The amount is not compared with the balance or parsed here. The raw text
                        // goes to withdrawMoney, which sends it as the "amount" parameter.
                        if (!TextUtils.isEmpty(etAmount.getText().toString())) {
                            alertDialog.dismiss();
                            withdrawMoney(etAmount.getText().toString());
                        } else {
                            Toast.makeText(getActivity(), "Please enter amount to withdraw", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertDialog.setView(customView);
                alertDialog.show();
            }
        });

        // add (not replace) stacks the passbook over this fragment, and the back-stack entry
        // returns here on Back. showEmptyFolio removes this listener for folios that do not exist
        // yet.
        cvPassbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment nextFragment = MyPursePassbookFragment.newInstance(folio);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, nextFragment)
                        .addToBackStack(MyPursePassbookFragment.class.getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }
        });

        // Any failure here, such as a missing or malformed JSON argument, is only logged.
        // Assignments after the failing line are skipped, so a bad schemeMasterResult leaves folio
        // empty and the empty-folio path runs.
        if (getArguments() != null) {
            try {
                schemeMasterResult = new JSONObject(getArguments().getString("schemeMasterResult"));
                folio = getArguments().getString("folio");
                investorId = getArguments().getString("investorId");
                // optString yields an empty string when AMC_ID is absent, and that value is still
                // passed to Utility.getImageUrl.
                String amcId = schemeMasterResult.optString("AMC_ID");
                Picasso.with(getActivity()).load(Utility.getImageUrl(amcId)).into((ImageView) getView().findViewById(R.id.imgMyPurseLogo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // TextUtils.isEmpty is also true for null, which getString returns when "folio" was never
        // put into the arguments.
        if (TextUtils.isEmpty(folio)) {
            showEmptyFolio();
        } else {
            getMyInvestmentsDetails();
        }
    }

    /**
     * Fetches the holding for this folio from the "myinvestments" service. Credentials are added
     * only when the session holds them. The progress dialog opened here is closed by
     * fetchMyBalance on the success path, or by this method's own callbacks on every other path.
     */
    private void getMyInvestmentsDetails() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }
            params.put("svc", "myinvestments");
            params.put("tojson", 1);
            params.put("schemeid", "15587");
            params.put("folio", folio);
            // Exactly one scope key is sent: invid when an investor id was supplied, otherwise
            // group_id from the session.
            if (!TextUtils.isEmpty(investorId)) {
                params.put("invid", investorId);
            } else {
                params.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));
            }
            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(), params, new GenericCallBackWrapper<String>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A null body or a detached fragment makes the response a no-op; every view
                    // update below needs a live activity.
                    if (response.body() != null && getActivity() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The response is treated as follows. Code 1 with results fills the
                            // screen from the first element only. Code 0, or code 1 with an empty
                            // array, is treated as a folio with no holding. Any other code shows
                            // an error and navigates back. A missing "code" key throws
                            // JSONException and takes the same error path.
                            if (jsonObject.getInt("code") == 1) {
                                JSONArray resultArray = jsonObject.getJSONArray("results");
                                if (resultArray.length() > 0) {
                                    // The balance call is started here so that its callback can
                                    // close the progress dialog and show rlMain. The text fields
                                    // below are filled from the first result independently of it.
                                    fetchMyBalance();
                                    JSONObject resultObject = resultArray.getJSONObject(0);

                                    schemeName = resultObject.optString("schemename");
                                    tvSchemeName.setText(schemeName);
                                    investorName = resultObject.optString("invname");
                                    tvFolioNumber.setText("Folio Number: " + folio);
                                    tvLatestNav.setText(resultObject.optString("currnav"));
                                    tvRiskScore.setText(resultObject.optString("riskname"));
                                    // The XIRR string is shown as received with a suffix, so
                                    // "12.5" from the server displays as "12.5 P.A".
                                    tvXIRR.setText(resultObject.optString("xirr") + " P.A");
                                } else {
                                    Utility.dismissProgressDialog();
                                    showEmptyFolio();
                                }
                            } else if (jsonObject.getInt("code") == 0) {
                                Utility.dismissProgressDialog();
                                showEmptyFolio();
                            } else {
                                Utility.dismissProgressDialog();
                                DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.dismissProgressDialog();
                            DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    // Only the dialog is closed; no message is shown and the screen stays as it
                    // was.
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
        } else {
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads units and balance for the folio from a separate service. It uses user/pass parameter
     * names rather than log/pwd and also sends a baseUrl. Because it is only called after a
     * non-empty investments result, its callback is where the progress dialog finally closes on
     * success.
     */
    private void fetchMyBalance() {
        Map<String, String> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("user", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pass", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        // replace removes every occurrence of "/finnsys/app/" from the configured base URL, so a
        // URL ending in that path is sent without it.
        params.put("baseUrl", URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", ""));
        params.put("folio", folio);

        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            RestClient.fetchMyBalance(params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Dismissed first so the dialog opened in getMyInvestmentsDetails closes
                    // whether or not the body parses.
                    Utility.dismissProgressDialog();
                    if (response.body() != null && getActivity() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When success is false, the server's message is shown in a dialog
                            // that also navigates back, and rlMain stays hidden.
                            if (jsonObject.getBoolean("success")) {
                                rlMain.setVisibility(View.VISIBLE);
                                tvUnits.setText(jsonObject.optString("balanceUnits"));
                                // A missing balanceAmount defaults to 0. The formatted balance is
                                // captured once for the view-passbook click and passed in both
                                // balance arguments of MyPurseTransactionFragment.
                                final String balance = Utility.currencyFormat(jsonObject.optDouble("balanceAmount", 0));
                                // The view-passbook listener is set only here. On the empty-folio
                                // path this call never runs, so no listener is set there.
                                tvViewPassbook.setOnClickListener(view -> getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                                        MyPurseTransactionFragment.newInstance(2, schemeMasterResult.toString(), investorName, folio, balance, balance)).addToBackStack(MyPurseTransactionFragment.class.getName()).commit());
                                // Any non-zero amount, negative ones included, is shown with the
                                // "₹ " prefix. Exactly zero, or a missing value, shows a bare "0"
                                // and hides the withdraw button.
                                if (jsonObject.optDouble("balanceAmount", 0) != 0) {
                                    tvProfitLoss.setText("₹ " + Utility.currencyFormat(jsonObject.optDouble("balanceAmount")));
                                } else {
                                    tvProfitLoss.setText("0");
                                    rlWithdraw.setVisibility(View.GONE);
                                }
                            } else {
                                DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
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
                        DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                    }
                }
            }));
        } else {
            Utility.dismissProgressDialog();
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * Builds the same credential, baseUrl and folio parameters as fetchMyBalance, adds the amount
     * and, when the session has them, the investor email and mobile, then calls the redeem
     * service.
     */
    private void withdrawMoney(String amount) {
        HashMap<String, String> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("user", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pass", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        params.put("baseUrl", URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", ""));
        params.put("folio", folio);
        params.put("amount", amount);
        if (SessionUtil.hasKey(getActivity(), "investorEmail")) {
            params.put("email", SessionUtil.getValueForKey(getActivity(), "investorEmail"));
        }
        if (SessionUtil.hasKey(getActivity(), "mobile")) {
            params.put("mobile", SessionUtil.getValueForKey(getActivity(), "mobile"));
        }

        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            // The main panel is hidden while the request runs. onResponse shows it again whenever
            // the fragment is still attached; the error and failure callbacks only close the
            // progress dialog.
            rlMain.setVisibility(View.GONE);
            RestClient.redeemBalance(params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() != null) {
                        Utility.dismissProgressDialog();
                        rlMain.setVisibility(View.VISIBLE);
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (jsonObject.getBoolean("success")) {
                                    Utility.dismissProgressDialog();
                                }
                                // The server's message is shown whether success is true or false.
                                // The balance and units on screen are not reloaded after a
                                // withdrawal.
                                DialogUtil.showDialog(getActivity(), "", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not valid JSON, or that lacks "success" or
                                // "message", ends up in this generic-error dialog.
                                DialogUtil.showDialog(getActivity(), "", getString(R.string.generic_error));
                            }
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    if (getActivity() != null) {
                        Utility.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        Utility.dismissProgressDialog();
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            }));
        } else {
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the screen for a folio that does not exist yet. It takes NAV and scheme name from the
     * scheme JSON and uses fixed zero values for units, XIRR and balance. It also greys out the
     * passbook controls, hides withdraw and removes the passbook click. It reads
     * schemeMasterResult, so it expects init to have parsed it.
     */
    private void showEmptyFolio() {
        rlMain.setVisibility(View.VISIBLE);
        tvFolioNumber.setText("New folio will be created.");
        tvLatestNav.setText(schemeMasterResult.optString("NAV"));
        tvRiskScore.setText("Low");
        tvUnits.setText("0.0");
        tvXIRR.setText("0.00% P.A");
        // The balance is shown with the same "₹ " prefix as a non-zero balance from
        // fetchMyBalance, unlike the bare "0" used there for a zero balance.
        tvProfitLoss.setText("₹ " + Utility.currencyFormat(0));
        imgPassbook.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_999));
        tvPassbook.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999));
        tvViewPassbook.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999));
        // MULTIPLY tints the passbook icon with the same grey as the texts, marking it as
        // inactive.
        imgViewPassbook.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_999), PorterDuff.Mode.MULTIPLY);
        rlWithdraw.setVisibility(View.GONE);
        // Clearing the listener means a tap on the passbook card no longer opens
        // MyPursePassbookFragment for this folio.
        cvPassbook.setOnClickListener(null);
        tvSchemeName.setText(schemeMasterResult.optString("SCHEME_NAME", ""));
    }
}
