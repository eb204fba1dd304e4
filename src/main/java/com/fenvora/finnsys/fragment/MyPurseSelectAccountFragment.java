/*
 * Shows the folios a user holds under one scheme's AMC, lets them pick one and opens the account
 * details screen for it. The scheme record arrives as a JSON string argument. init() parses it for
 * the AMC id, then getAccountList() asks the service for the folio list and fills the RecyclerView
 * adapter, whose rows each load their own balance through fetchMyBalance(). Choosing a row stores
 * its folio, actual folio and investor id in fragment fields; the proceed button reads those
 * fields, either confirming and calling makeDefault() when several folios exist or opening details
 * directly. An empty list, a code other than 1, or a single folio skips the choice and goes
 * straight to details.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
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

public class MyPurseSelectAccountFragment extends Fragment {
    private RecyclerView rvAccount;
    private TextView tvSchemeName;
    private RelativeLayout rlProceed, rlMain;
    private SchemeAccountsAdapter schemeAccountsAdapter;
    /**
     * Starts as an empty array rather than null so getItemCount() returns 0 until the folio list
     * arrives; the service's results array later replaces it wholesale.
     */
    private JSONArray schemeAccounts = new JSONArray();
    /**
     * folioNumber and investorId start empty and are what the details screen receives, so the
     * empty-list and non-success paths open details with empty values; amcId stays null until the
     * arguments are parsed.
     */
    private String folioNumber = "", investorId = "", amcId;
    private JSONObject schemeMasterResult;

    /**
     * Adapter position of the chosen row, with -1 meaning nothing is chosen; the proceed button
     * refuses to continue while it is -1, and binding uses it to show the check mark on one row.
     */
    private int selectedFolioPosition = -1;

    /**
     * The row's actualfolio value, kept apart from the displayed folio because makeDefault() sends
     * this one as the folio parameter.
     */
    private String actualFolio = "";

    /**
     * The scheme record travels as JSON text under the same key that init() reads back, so the two
     * must change together.
     */
    public static MyPurseSelectAccountFragment newInstance(String schemeMasterResult) {
        MyPurseSelectAccountFragment fragment = new MyPurseSelectAccountFragment();
        Bundle args = new Bundle();
        args.putString("schemeMasterResult", schemeMasterResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout choice follows the same Config flags as the row layout in the adapter; both
        // fragment layouts must provide every view id looked up in init().
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_my_purse_select_account, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_my_purse_select_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Must run after the view exists, since every lookup goes through getView().
     */
    private void init() {
        tvSchemeName = getView().findViewById(R.id.tvSchemeName);
        rvAccount = getView().findViewById(R.id.rvAccount);
        rlProceed = getView().findViewById(R.id.rlProceed);
        rlMain = getView().findViewById(R.id.rlMain);

        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvAccount.setLayoutManager(linearLayoutManager);

        schemeAccountsAdapter = new SchemeAccountsAdapter();
        rvAccount.setAdapter(schemeAccountsAdapter);

        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: with nothing chosen a toast is shown; with more than one folio
                // the user confirms before makeDefault(); otherwise, with a single folio, details
                // open at once with the stored folio and investor id.
                if (selectedFolioPosition == -1) {
                    Toast.makeText(getActivity(), "Please select Folio", Toast.LENGTH_LONG).show();
                } else if (schemeAccounts != null && schemeAccounts.length() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Both the builder and the built dialog are non-cancelable and ignore outside
                    // touches, so the user has to press PROCEED or CANCEL.
                    builder.setCancelable(false);
                    builder.setTitle("Make Default");
                    builder.setMessage("Are you sure you want to make this folio default?");

                    builder.setPositiveButton("PROCEED", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // makeDefault() navigates on its own only after the service replies
                            // with code 1, so the dialog closes without waiting for it.
                            makeDefault();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    MyPurseAccountDetailsFragment myPurseAccountDetailsFragment = MyPurseAccountDetailsFragment.newInstance(schemeMasterResult.toString(), folioNumber, investorId);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myPurseAccountDetailsFragment).addToBackStack("Select Account").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                }
            }
        });

        // The arguments are parsed before getAccountList() because its request needs amcId; a
        // parse failure is only logged, which leaves schemeMasterResult and amcId unset.
        if (getArguments() != null) {
            try {
                schemeMasterResult = new JSONObject(getArguments().getString("schemeMasterResult"));
                // optString defaults keep the header blank instead of throwing when SCHEME_NAME or
                // AMC_ID is absent; amcId then becomes an empty string.
                tvSchemeName.setText(schemeMasterResult.optString("SCHEME_NAME", ""));
                amcId = schemeMasterResult.optString("AMC_ID", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getAccountList();
    }

    /**
     * Requests the folio list for the AMC; credentials are added only when the session holds them.
     */
    private void getAccountList() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username"))
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            if (SessionUtil.hasKey(getActivity(), "password"))
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            params.put("svc", "mypursefoliomaster");
            params.put("amcid", amcId);
            params.put("tojson", "1");

            // Boolean.parseBoolean is false for null or any text other than true, ignoring case.
            // When it is true the request is narrowed to one investor, and currentInvestorId must
            // hold a decimal number, because Long.parseLong throws NumberFormatException
            // otherwise.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView")))
                params.put("invid", Long.parseLong(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")));

            Utility.showProgressDialog(getActivity());

            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // Code 1 with rows fills the list; code 1 with an empty array pops the
                            // top back-stack entry and opens details; any other code opens details
                            // without popping.
                            if (jsonObject.getInt("code") == 1) {
                                rlMain.setVisibility(View.VISIBLE);
                                schemeAccounts = jsonObject.getJSONArray("results");
                                if (schemeAccounts != null && schemeAccounts.length() > 0) {
                                    // The adapter reads schemeAccounts directly, so a full refresh
                                    // is enough after the array is swapped.
                                    schemeAccountsAdapter.notifyDataSetChanged();
                                } else {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    goToMyPurseAccountDetails();
                                }
                            } else {
                                goToMyPurseAccountDetails();
                            }
                        } catch (JSONException e) {
                            // getInt and getJSONArray throw JSONException when code or results is
                            // missing or has the wrong type, and that case shows the generic error
                            // dialog.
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
                    DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                }
            }));
        } else {
            // No request was started on this path, yet the progress dialog is dismissed before the
            // no-connection dialog appears.
            Utility.dismissProgressDialog();
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * Calls the same service as getAccountList() with an extra folio parameter set to actualFolio,
     * the value stored for the row the user confirmed.
     */
    private void makeDefault() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username"))
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            if (SessionUtil.hasKey(getActivity(), "password"))
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            params.put("svc", "mypursefoliomaster");
            params.put("amcid", amcId);
            params.put("tojson", "1");
            params.put("folio", actualFolio);

            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView")))
                params.put("invid", Long.parseLong(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")));

            Utility.showProgressDialog(getActivity());

            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // Only code 1 navigates; any other code just closes the progress
                            // dialog and leaves the user on the list.
                            if (jsonObject.getInt("code") == 1) {
                                goToMyPurseAccountDetails();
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
                    DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                }
            }));
        } else {
            Utility.dismissProgressDialog();
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * Adds the details screen on top of this one instead of replacing it, under the back-stack
     * name Select Account, so pressing back returns here; the proceed handler builds the same
     * transaction inline.
     */
    private void goToMyPurseAccountDetails() {
        MyPurseAccountDetailsFragment myPurseAccountDetailsFragment = MyPurseAccountDetailsFragment.newInstance(schemeMasterResult.toString(), folioNumber, investorId);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myPurseAccountDetailsFragment).addToBackStack("Select Account").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    private class SchemeAccountsAdapter extends RecyclerView.Adapter<SchemeAccountsAdapter.AccountViewHolder> {

        /**
         * Returning the position makes every row its own view type, so RecyclerView only reuses a
         * holder for the position it was created for.
         */
        @Override
        public int getItemViewType(final int position) {
            return position;
        }

        @NonNull
        @Override
        public SchemeAccountsAdapter.AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_info, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_account_info, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final SchemeAccountsAdapter.AccountViewHolder holder, final int position) {
            try {
                final JSONObject schemeAccount = schemeAccounts.getJSONObject(position);
                holder.tvAccountHolderName.setText(schemeAccount.optString("investor_name"));
                holder.tvFolioNumber.setText(schemeAccount.optString("folio"));

                // Cleared first so that the setChecked calls below, made while syncing the radio
                // button, don't fire a listener left from an earlier bind.
                holder.rbAccount.setOnCheckedChangeListener(null);

                if (selectedFolioPosition == position) {
                    holder.llImageCheck.setVisibility(View.VISIBLE);
                    holder.tvMakeDefault.setVisibility(View.VISIBLE);
                    holder.rbAccount.setChecked(true);
                } else {
                    holder.llImageCheck.setVisibility(View.GONE);
                    holder.tvMakeDefault.setVisibility(View.GONE);
                    holder.rbAccount.setChecked(false);
                }

                // With exactly one folio the row chooses itself during binding, with no user
                // action: its values are stored, the top back-stack entry is popped and the
                // details screen is opened.
                if (schemeAccounts.length() == 1) {
                    holder.rbAccount.setChecked(true);
                    holder.tvMakeDefault.setVisibility(View.GONE);
                    actualFolio = schemeAccount.optString("actualfolio");
                    folioNumber = holder.tvFolioNumber.getText().toString();
                    investorId = schemeAccount.optString("investor_id");
                    selectedFolioPosition = position;

                    getActivity().getSupportFragmentManager().popBackStack();
                    goToMyPurseAccountDetails();
                } else {
                    // Tapping anywhere on the row checks its radio button, which runs the checked
                    // listener attached below.
                    holder.rlAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.rbAccount.setChecked(true);
                        }
                    });
                }

                // Each bind starts a balance request for the displayed folio, so a full refresh
                // such as notifyDataSetChanged() requests every row's balance again.
                fetchMyBalance(holder.tvCurrentValue, holder.tvBalanceUnits, holder.progressCurrentValue, holder.progressBalanceUnits, holder.tvFolioNumber.getText().toString());

                holder.rbAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            try {
                                actualFolio = schemeAccount.optString("actualfolio");
                                folioNumber = holder.tvFolioNumber.getText().toString();
                                // investorId reads the row at the holder's current adapter
                                // position, while actualFolio uses the object captured at bind
                                // time; the two agree while the list is unchanged.
                                investorId = schemeAccounts.getJSONObject(holder.getAdapterPosition()).optString("investor_id");
                                selectedFolioPosition = position;

                                // Rebinding every row moves the check mark and the make-default
                                // label to the new choice and unchecks the previous one.
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the balance units and value for one folio into the given row views; the two
         * progress bars are hidden once any reply or failure arrives.
         */
        private void fetchMyBalance(final TextView tvCurrentValue, final TextView tvBalanceUnits, final ProgressBar progressCurrentValue,
                                    final ProgressBar progressBalanceUnits, String folioNumber) {
            // This service takes user and pass keys, not the log and pwd keys used by the
            // folio-list requests.
            Map<String, String> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username"))
                params.put("user", SessionUtil.getValueForKey(getActivity(), "username"));
            if (SessionUtil.hasKey(getActivity(), "password"))
                params.put("pass", SessionUtil.getValueForKey(getActivity(), "password"));
            // Removes every /finnsys/app/ occurrence from the configured base URL, so a base
            // ending in that path is sent as the part before it.
            params.put("baseUrl", URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", ""));
            params.put("folio", folioNumber);

            // Without a connection nothing is requested, and the row's progress bars stay visible.
            if (NetworkUtil.isConnectedToInternet(getActivity())) {
                RestClient.fetchMyBalance(params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        progressCurrentValue.setVisibility(View.GONE);
                        progressBalanceUnits.setVisibility(View.GONE);
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // getBoolean throws JSONException when success is missing, and
                                // that case shows dashes just like a false result; only a
                                // successful reply also makes rlMain visible.
                                if (jsonObject.getBoolean("success")) {
                                    rlMain.setVisibility(View.VISIBLE);
                                    tvBalanceUnits.setText(jsonObject.optString("balanceUnits"));
                                    // optDouble yields NaN when balanceAmount is absent, and that
                                    // NaN is passed on to Utility.currencyFormat.
                                    tvCurrentValue.setText("Rs. " + Utility.currencyFormat(jsonObject.optDouble("balanceAmount")));
                                } else {
                                    tvBalanceUnits.setText("-");
                                    tvCurrentValue.setText("-");
                                }
                            } catch (JSONException e) {
                                tvBalanceUnits.setText("-");
                                tvCurrentValue.setText("-");
                            }
                        }
                    }

                    @Override
                    public void onResponseError() {
                        progressCurrentValue.setVisibility(View.GONE);
                        progressBalanceUnits.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progressCurrentValue.setVisibility(View.GONE);
                        progressBalanceUnits.setVisibility(View.GONE);
                    }
                }));
            }
        }

        @Override
        public int getItemCount() {
            // Follows schemeAccounts, so the count matches whichever array the last folio-list
            // reply stored.
            return schemeAccounts.length();
        }

        /**
         * Holds one row's views; every id looked up here must exist in both row layouts chosen in
         * onCreateViewHolder().
         */
        public class AccountViewHolder extends RecyclerView.ViewHolder {
            private TextView tvAccountHolderName, tvFolioNumber, tvCurrentValue, tvBalanceUnits, tvMakeDefault;
            private LinearLayout llImageCheck;
            private RadioButton rbAccount;
            private RelativeLayout rlAccount;
            private ProgressBar progressCurrentValue, progressBalanceUnits;

            public AccountViewHolder(@NonNull View itemView) {
                super(itemView);
                tvAccountHolderName = itemView.findViewById(R.id.tvAccountHolderName);
                tvFolioNumber = itemView.findViewById(R.id.tvFolioNumber);
                tvCurrentValue = itemView.findViewById(R.id.tvCurrentValue);
                tvBalanceUnits = itemView.findViewById(R.id.tvBalanceUnits);
                tvMakeDefault = itemView.findViewById(R.id.tvMakeDefault);
                llImageCheck = itemView.findViewById(R.id.llImageCheck);
                rbAccount = itemView.findViewById(R.id.rbAccount);
                rlAccount = itemView.findViewById(R.id.rlAccount);
                progressCurrentValue = itemView.findViewById(R.id.progressCurrentValue);
                progressBalanceUnits = itemView.findViewById(R.id.progressBalanceUnits);
            }
        }
    }
}
