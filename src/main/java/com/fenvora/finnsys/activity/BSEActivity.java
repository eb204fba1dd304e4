/*
 * Places mutual-fund orders with the BSE StAR MF order service for each product passed in the
 * launching intent, tallies the replies, removes ordered items from the cart and, where a payment
 * is due, opens the payment page. onCreate checks connectivity, initiateTransaction fetches a
 * session password, and startTransaction has placeOrder, placeSwitchOrder or placeSipOrder append
 * one request per product to requests before zipping them. Once every reply is in, showResult
 * leads to clearCart, then sendSuccessNotification and showCompletionDialog, whose payment button
 * runs proceedToPayment and then loadPaymentGateway. successCount, failCount, errors and ids
 * accumulate across the first batch and any retry batch, and subTxnType chooses the request kind
 * and the wording at every step.
 */
package com.fenvora.finnsys.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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
import com.fenvora.finnsys.model.bse.LumpSumOrderRequest;
import com.fenvora.finnsys.model.bse.MFOrderGetPasswordRequest;
import com.fenvora.finnsys.model.bse.MFUploadServiceGetPasswordRequest;
import com.fenvora.finnsys.model.bse.MFUploadServiceRequest;
import com.fenvora.finnsys.model.bse.SipOrderRequest;
import com.fenvora.finnsys.model.bse.SwitchOrderRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BSEActivity extends AbstractBSEActivity {
    /**
     * Read from the intent in onCreate. The code tests "N" (lump sum), "S" (SIP), "R" (redeem) and
     * "W" (switch). Any value other than "S" or "W" goes through placeOrder.
     */
    private String subTxnType;
    /**
     * successCount and failCount only grow, across both the first batch and the retry batch, so
     * showResult and the dialogs see the totals of both.
     */
    private int successCount = 0;
    private int failCount = 0;
    /**
     * Newline-separated lines of the form "prod_name - message", added for each failed order and
     * shown as is in the result dialogs.
     */
    private String errors = "";
    /**
     * Comma-separated product "id" values of successful orders, for example "12,15", passed to
     * clearCart as the items to delete.
     */
    private String ids = "";
    /**
     * Set by placeSipOrder from the mandateStatus extra. Every SIP order reads the same extra, so
     * every order sets the same value. showCompletionDialog uses it to decide whether a SIP needs
     * the payment dialog.
     */
    private boolean firstOrderRequired = true;

    /**
     * The place* methods append to this list, and Observable.zip consumes it. It is replaced
     * before the retry batch so that placeOrder appends only retry requests there.
     */
    private List<Observable<String>> requests = new ArrayList<>();

    // a failed password call, or an order reply that is not of the shape read, ends the screen, as the payment calls do
    private final Consumer<Throwable> onError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Toast.makeText(BSEActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bse);
        getSupportActionBar().setTitle("BSE Gateway");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        // Read before initiateTransaction because every later step branches on it.
        subTxnType = getIntent().getStringExtra("subTxnType");
        // Without a connection, only the no-connection dialog is shown and no order call is made.
        if (NetworkUtil.isConnectedToInternet(this)) {
            initiateTransaction();
        } else {
            DialogUtil.showNoInternetConnectionDialog(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs in with the stored BSE user id and password to get a session password for the order
     * calls. The reply is "code|value": code "100" passes value on as the password, and any other
     * code shows value as an error. For example, "100|XYZ" calls startTransaction("XYZ"). An empty
     * result does nothing, so the screen stays open.
     */
    private void initiateTransaction() {
        MFOrderGetPasswordRequest request = new MFOrderGetPasswordRequest();
        request.aHeader.action = "http://bsestarmf.in/MFOrderEntry/getPassword";
        request.aHeader.to = "https://bsestarmf.in/MFOrderEntry/MFOrder.svc/Secure";
        request.body.object.aUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        request.body.object.bPassword = SessionUtil.getValueForKey(this, "BSE_PWD");

        // The network call is subscribed on the IO scheduler and observed on the main thread, so
        // the dialogs and the next steps start on the UI thread.
        RestClient.callMFOrder(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                String result = parseResponse((String) o, "getPasswordResult");
                if (!TextUtils.isEmpty(result)) {
                    // The pipe is escaped because split takes a regex, and a bare "|" would split
                    // between every character.
                    String[] data = result.split("\\|");
                    if ("100".equalsIgnoreCase(data[0])) {
                        startTransaction(data[1]);
                    } else {
                        DialogUtil.showErrorDialog(BSEActivity.this, "Error", data[1]);
                    }
                }
            }
        }, onError);
    }

    /**
     * Each product in the selectedProducts JSON array becomes one request, added in array order.
     * Index i of the zipped results therefore belongs to product i. A JSONException from parsing
     * the extra or from building a request lands in the catch below.
     */
    private void startTransaction(String password) {
        try {
            final JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                if ("S".equalsIgnoreCase(subTxnType)) {
                    placeSipOrder(password, selectedProducts.getJSONObject(i));
                } else if ("W".equalsIgnoreCase(subTxnType)) {
                    placeSwitchOrder(password, selectedProducts.getJSONObject(i));
                } else {
                    placeOrder(password, selectedProducts.getJSONObject(i));
                }
            }
            // zip emits only after every request has replied. Each request has a failure mapped to
            // an empty string, so one failed call counts as a generic failure for that product
            // instead of ending the whole batch.
            Observable.zip(requests, new Function<Object[], Object>() {
                @Override
                public Object apply(Object[] objects) throws Exception {
                    JSONArray retryArray = new JSONArray();
                    for (int i = 0; i < objects.length; i++) {
                        String result = null;
                        if ("S".equalsIgnoreCase(subTxnType)) {
                            result = parseResponse((String) objects[i], "xsipOrderEntryParamResult");
                        } else if ("W".equalsIgnoreCase(subTxnType)) {
                            result = parseResponse((String) objects[i], "switchOrderEntryParamResult");
                        } else {
                            result = parseResponse((String) objects[i], "orderEntryParamResult");
                        }
                        if (!TextUtils.isEmpty(result)) {
                            String[] data = result.split("\\|");
                            // Success is read from the eighth pipe field being "0", and the
                            // seventh field carries the message used on failure. For example, with
                            // a reply whose eighth field is "2" and whose seventh field is
                            // "INVALID SCHEME", the errors line becomes "prod_name - INVALID
                            // SCHEME".
                            if ("0".equalsIgnoreCase(data[7])) {
                                successCount++;
                                if (!TextUtils.isEmpty(ids)) {
                                    ids += ",";
                                }
                                ids += selectedProducts.getJSONObject(i).getString("id");
                            } else {
                                JSONObject product = selectedProducts.getJSONObject(i);
                                // Lumpsum orders past cut-off are retried with the "-L0" suffix removed
                                if (data[6].contains("CUT OFF TIME CROSSED") && "N".equalsIgnoreCase(subTxnType) &&
                                        product.getString("prod_code").endsWith("-L0")) {
                                    String prodCode = product.getString("prod_code");
                                    prodCode = prodCode.replace("-L0", "");
                                    product.put("prod_code", prodCode);
                                    retryArray.put(product);
                                } else {
                                    failCount++;
                                    errors += product.getString("prod_name") + " - " + data[6] + "\n";
                                }
                            }
                        } else {
                            // Also reached when the call itself failed, because onErrorReturnItem
                            // turned the failure into an empty string.
                            failCount++;
                            errors += selectedProducts.getJSONObject(i).getString("prod_name") + " - " + getString(R.string.generic_error) + "\n";
                        }
                    }
                    // Retries form a second batch zipped on its own. This outer function returns
                    // without calling showResult, and the inner function or its error handler
                    // calls it once the retries finish, so the result appears once, with totals
                    // from both batches.
                    if (retryArray.length() > 0) {
                        // A fresh list keeps the already answered first-batch requests out of the
                        // retry zip. Index i of the retry results then matches retryArray index i.
                        requests = new ArrayList<>();
                        for (int i = 0; i < retryArray.length(); i++) {
                            placeOrder(password, retryArray.getJSONObject(i));
                        }
                        Observable.zip(requests, new Function<Object[], Object>() {
                            @Override
                            public Object apply(Object[] objects) throws Exception {
                                for (int i = 0; i < objects.length; i++) {
                                    // Retries are lump-sum orders only, so their replies are
                                    // always read under orderEntryParamResult.
                                    String result = parseResponse((String) objects[i], "orderEntryParamResult");
                                    if (!TextUtils.isEmpty(result)) {
                                        String[] data = result.split("\\|");
                                        if ("0".equalsIgnoreCase(data[7])) {
                                            successCount++;
                                            if (!TextUtils.isEmpty(ids)) {
                                                ids += ",";
                                            }
                                            ids += retryArray.getJSONObject(i).getString("id");
                                        } else {
                                            failCount++;
                                            errors += retryArray.getJSONObject(i).getString("prod_name") + " - " + data[6] + "\n";
                                        }
                                    } else {
                                        failCount++;
                                        errors += retryArray.getJSONObject(i).getString("prod_name") + " - " + getString(R.string.generic_error) + "\n";
                                    }
                                }
                                // The zip function runs before observeOn, so it is not bound to
                                // the main thread. This is why showResult and clearCart post their
                                // dialogs with runOnUiThread.
                                showResult();
                                return new Object();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                            }
                        }, new Consumer<Throwable>() {
                            // the retried orders failed; those placed before are still reported and leave the cart
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                for (int i = 0; i < retryArray.length(); i++) {
                                    failCount++;
                                    errors += retryArray.getJSONObject(i).getString("prod_name") + " - " + getString(R.string.generic_error) + "\n";
                                }
                                showResult();
                            }
                        });
                    } else {
                        // With no retries, the first batch alone decides the outcome.
                        showResult();
                    }
                    // The emitted object only completes the chain, and the subscriber below
                    // ignores it.
                    return new Object();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                }
            }, onError);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed product data ends the screen before any result is tallied.
            Toast.makeText(BSEActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * With at least one success, the flow moves to clearCart, which leads to the completion
     * dialog. With none, successCount is 0, so the requested and failed counts both equal
     * failCount. For example, three failures show "3 orders requested. 3 orders failed." followed
     * by the errors. The dialog cannot be dismissed without pressing Close, which finishes the
     * screen.
     */
    private void showResult() {
        if (successCount > 0) {
            clearCart(ids);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(BSEActivity.this).setTitle("Request Failed!").setCancelable(false)
                            .setMessage(failCount + " orders requested.\n" + failCount + " orders failed.\n" + errors)
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BSEActivity.this.finish();
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Builds a lump-sum or redemption order: the buy/sell flag is "P" for "N" and "R" otherwise.
     * For "R", all_units is sent as is. When it is "N", an empty txn_amount sends txn_units as the
     * quantity, and any other amount is sent as the order value. When all_units is not "N",
     * neither quantity nor amount is set. Other types always send txn_amount. A missing key throws
     * JSONException to the caller.
     */
    private void placeOrder(String password, JSONObject orderData) throws JSONException {
        LumpSumOrderRequest request = new LumpSumOrderRequest();
        request.aHeader.action = "http://bsestarmf.in/MFOrderEntry/orderEntryParam";
        request.aHeader.to = "https://bsestarmf.in/MFOrderEntry/MFOrder.svc/Secure";
        // Each request gets its own transaction number from getOrderNumber.
        request.body.object.bTransNo = getOrderNumber();
        request.body.object.dUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        request.body.object.eMemberId = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        request.body.object.fClientCode = getIntent().getStringExtra("iin");
        request.body.object.gSchemeCode = orderData.getString("prod_code");
        if ("N".equalsIgnoreCase(subTxnType)) {
            request.body.object.hBuySell = "P";
        } else {
            request.body.object.hBuySell = "R";
        }
        request.body.object.nFolioNo = orderData.getString("folio");
        request.body.object.sEUIN = SessionUtil.getValueForKey(this, "BSE_EUIN");
        request.body.object.xPassword = password;
        if ("R".equalsIgnoreCase(subTxnType)) {
            request.body.object.mAllRedeem = orderData.getString("all_units");
            if ("N".equalsIgnoreCase(orderData.getString("all_units"))) {
                if ("".equalsIgnoreCase(orderData.getString("txn_amount"))) {
                    request.body.object.lQty = orderData.getString("txn_units");
                } else {
                    request.body.object.kOrderVal = orderData.getString("txn_amount");
                }
            }
        } else {
            request.body.object.kOrderVal = orderData.getString("txn_amount");
        }
        // A missing pur_type defaults to "F", which leaves the purchase type unset here. Only "A"
        // marks the order as ADDITIONAL.
        if ("A".equalsIgnoreCase(orderData.optString("pur_type", "F"))) {
            request.body.object.iBuySellType = "ADDITIONAL";
        }
        // The call is deferred to the zip, and a failure becomes "" so that startTransaction can
        // count it per product.
        requests.add(RestClient.callMFOrder(request).onErrorReturnItem(""));
    }

    /**
     * Builds a switch from prod_code to tgt_prod_code. Units and amount follow the same rule as a
     * redemption: all_units "N" with an empty txn_amount sends txn_units, and otherwise it sends
     * txn_amount. Any other all_units value sends neither.
     */
    private void placeSwitchOrder(String password, JSONObject orderData) throws JSONException {
        SwitchOrderRequest request = new SwitchOrderRequest();
        request.aHeader.action = "http://bsestarmf.in/MFOrderEntry/switchOrderEntryParam";
        request.aHeader.to = "https://bsestarmf.in/MFOrderEntry/MFOrder.svc/Secure";
        request.body.object.bTransNo = getOrderNumber();
        request.body.object.dUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        request.body.object.eMemberId = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        request.body.object.fClientCode = getIntent().getStringExtra("iin");
        request.body.object.gFromSchemeCd = orderData.getString("prod_code");
        request.body.object.gToSchemeCd = orderData.getString("tgt_prod_code");
        request.body.object.nFolioNo = orderData.getString("folio");
        request.body.object.sEUIN = SessionUtil.getValueForKey(this, "BSE_EUIN");
        request.body.object.xPassword = password;
        request.body.object.mAllUnitsFlag = orderData.getString("all_units");
        if ("N".equalsIgnoreCase(orderData.getString("all_units"))) {
            if ("".equalsIgnoreCase(orderData.getString("txn_amount"))) {
                request.body.object.lSwitchUnits = orderData.getString("txn_units");
            } else {
                request.body.object.kOrderVal = orderData.getString("txn_amount");
            }
        }
        requests.add(RestClient.callMFOrder(request).onErrorReturnItem(""));
    }

    /**
     * Builds a SIP registration. Cart dates in day-abbreviated month-year form are re-formatted as
     * day/month/year for the start date. The installment count comes from the start and end dates
     * according to sip_freq. An unknown sip_freq leaves the installment count unset and sends an
     * empty frequency.
     */
    private void placeSipOrder(String password, JSONObject orderData) throws JSONException {
        SipOrderRequest request = new SipOrderRequest();
        request.aHeader.action = "http://bsestarmf.in/MFOrderEntry/xsipOrderEntryParam";
        request.aHeader.to = "https://bsestarmf.in/MFOrderEntry/MFOrder.svc/Secure";
        DateFormat cartDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        DateFormat bseDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        request.body.object.bUniqueRefNo = getOrderNumber();
        request.body.object.cSchemeCode = orderData.getString("prod_code");
        request.body.object.dMemberCode = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        request.body.object.eClientCode = getIntent().getStringExtra("iin");
        request.body.object.fUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        try {
            // If the start date fails to parse, jStartDate stays unset. The two parses below then
            // leave their Calendar at the current time.
            request.body.object.jStartDate = bseDateFormat.format(cartDateFormat.parse(orderData.getString("sip_st_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar startDate = Calendar.getInstance();
        try {
            startDate.setTime(cartDateFormat.parse(orderData.getString("sip_st_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar endDate = Calendar.getInstance();
        try {
            endDate.setTime(cartDateFormat.parse(orderData.getString("sip_en_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String sipFreq = orderData.getString("sip_freq");
        String sipFreqStr = "";
        if ("WD".equalsIgnoreCase(sipFreq)) {
            long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();
            // Whole days, truncated, divided by seven also truncates. For example, a 30-day span
            // gives 4 weekly installments.
            long days = diff / (24 * 60 * 60 * 1000);
            request.body.object.nNoOfInstallment = days / 7;
            sipFreqStr = "WEEKLY";
        } else if ("OM".equalsIgnoreCase(sipFreq)) {
            // The count uses only year and month and ignores the day of month. For example, an end
            // date ten months after the start in the same year gives 10 for "OM", 10/3 = 3 for
            // "Q", 10/6 = 1 for "H" and 10/12 = 0 for "Y".
            int countOfMonths = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12 + endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
            request.body.object.nNoOfInstallment = countOfMonths;
            sipFreqStr = "MONTHLY";
        } else if ("Q".equalsIgnoreCase(sipFreq)) {
            int countOfMonths = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12 + endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
            request.body.object.nNoOfInstallment = countOfMonths / 3;
            sipFreqStr = "QUARTERLY";
        } else if ("H".equalsIgnoreCase(sipFreq)) {
            int countOfMonths = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12 + endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
            request.body.object.nNoOfInstallment = countOfMonths / 6;
            sipFreqStr = "SEMI-ANNUALLY";
        } else if ("Y".equalsIgnoreCase(sipFreq)) {
            int countOfMonths = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12 + endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
            request.body.object.nNoOfInstallment = countOfMonths / 12;
            sipFreqStr = "ANNUALLY";
        }
        request.body.object.kFrequencyType = sipFreqStr;
        request.body.object.mInstallmentAmount = orderData.getString("txn_amount");
        request.body.object.pFolioNo = orderData.getString("folio");

        // An approved mandate sends no first order ("N"). Any other status, including a missing
        // one, asks for a first order ("Y"), which makes the completion dialog offer payment.
        if ("APPROVED".equalsIgnoreCase(getIntent().getStringExtra("mandateStatus"))) {
            request.body.object.qFirstOrderFlag = "N";
            firstOrderRequired = false;
        } else {
            request.body.object.qFirstOrderFlag = "Y";
            firstOrderRequired = true;
        }
        // For mandate type "X" or "N", the mandate id goes in sMandateID. Every other type,
        // including a missing one, puts it in zzzParam2.
        if ("X".equalsIgnoreCase(getIntent().getStringExtra("mandateType")) || "N".equalsIgnoreCase(getIntent().getStringExtra("mandateType"))) {
            request.body.object.sMandateID = getIntent().getStringExtra("mandate_id");
        } else {
            request.body.object.zzzParam2 = getIntent().getStringExtra("mandate_id");
        }
        request.body.object.uEuin = SessionUtil.getValueForKey(this, "BSE_EUIN");
        request.body.object.zPassword = password;
        requests.add(RestClient.callMFOrder(request).onErrorReturnItem(""));
    }

    /**
     * Payment takes two upload-service calls in sequence. The first gets a password from the
     * stored user id, member id and password. The second, with flag "03", sends member id, client
     * iin and a return address joined by "|". A "100|value" reply at each step passes value on,
     * and the final value is the page handed to loadPaymentGateway. Other codes show value as an
     * error. Empty results leave the screen as is, and call errors finish it.
     */
    private void proceedToPayment() {
        MFUploadServiceGetPasswordRequest request = new MFUploadServiceGetPasswordRequest();
        request.aHeader.action = "http://www.bsestarmf.in/2016/01/IStarMFWebService/getPassword";
        request.aHeader.to = "https://www.bsestarmf.in/StarMFWebService/StarMFWebService.svc/Secure";
        request.body.object.aUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        request.body.object.bMemberId = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        request.body.object.cPassword = SessionUtil.getValueForKey(this, "BSE_PWD");

        RestClient.callMFUploadService(request, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = parseResponse(response.body(), "getPasswordResult");
                if (!TextUtils.isEmpty(result)) {
                    String[] data = result.split("\\|");
                    if ("100".equalsIgnoreCase(data[0])) {
                        MFUploadServiceRequest request = new MFUploadServiceRequest();
                        request.aHeader.action = "http://www.bsestarmf.in/2016/01/IStarMFWebService/MFAPI";
                        request.aHeader.to = "https://www.bsestarmf.in/StarMFWebService/StarMFWebService.svc/Secure";
                        request.body.object.bUserId = SessionUtil.getValueForKey(BSEActivity.this, "BSE_USER_ID");
                        request.body.object.cPassword = data[1];
                        request.body.object.aFlag = "03";
                        // The return address ends in "txn.return.html", the name
                        // loadPaymentGateway watches for to know the payment flow has come back.
                        // For example, member M and client C give "M|C|" followed by the base
                        // address and that page name.
                        request.body.object.param = SessionUtil.getValueForKey(BSEActivity.this, "BSE_MEMBER_ID") + "|" + getIntent().getStringExtra("iin") + "|" + URLConstants.getBaseUrl(BSEActivity.this) + "txn.return.html";
                        RestClient.callMFUploadService(request, new GenericCallBackWrapper<>(BSEActivity.this, new GenericResponseInterface<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                final String result = parseResponse(response.body(), "MFAPIResult");
                                if (!TextUtils.isEmpty(result)) {
                                    String[] data = result.split("\\|");
                                    if ("100".equalsIgnoreCase(data[0])) {
                                        loadPaymentGateway(data[1]);
                                    } else {
                                        DialogUtil.showErrorDialog(BSEActivity.this, "Error", data[1]);
                                    }
                                }
                            }

                            @Override
                            public void onResponseError() {
                                BSEActivity.this.finish();
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Toast.makeText(BSEActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                BSEActivity.this.finish();
                            }
                        }));
                    } else {
                        DialogUtil.showErrorDialog(BSEActivity.this, "Error", data[1]);
                    }
                }
            }

            @Override
            public void onResponseError() {
                BSEActivity.this.finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(BSEActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                BSEActivity.this.finish();
            }
        }));
    }

    /**
     * JavaScript is enabled for the gateway page. Every finished page hides the progress bar. A
     * finished page whose address contains "txn.return.html" shows the success dialog, whose
     * button goes home.
     */
    private void loadPaymentGateway(String url) {
        WebView webView = findViewById(R.id.gateway_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (url.contains("txn.return.html")) {
                    new AlertDialog.Builder(BSEActivity.this).setTitle("Purchase successful!")
                            .setMessage("Congratulations! you have successfully completed the purchase.")
                            .setPositiveButton("Back to Dashboard", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Utility.goToHome(BSEActivity.this);
                                }
                            }).show();
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Deletes the successful product ids from the current investor's cart through DELETE_CART,
     * adding the login fields only when they are stored. All three callbacks continue the same
     * way, so the completion dialog appears whether or not the deletion worked. Offline, the
     * deletion and the notification are skipped. The dialog is posted with runOnUiThread because
     * this can be reached from the zip function's thread.
     */
    private void clearCart(String ids) {
        if (NetworkUtil.isConnectedToInternet(this)) {
            Map<String, Object> data = new HashMap<>();
            if (SessionUtil.hasKey(this, "username")) {
                data.put("log", SessionUtil.getValueForKey(this, "username"));
            }
            if (SessionUtil.hasKey(this, "password")) {
                data.put("pwd", SessionUtil.getValueForKey(this, "password"));
            }
            data.put("svc", URLConstants.DELETE_CART);
            data.put("invid", SessionUtil.getValueForKey(BSEActivity.this, "currentInvestorId"));
            data.put("del", ids);

            RestClient.callService(this, data, new GenericCallBackWrapper<String>(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (successCount > 0) {
                        sendSuccessNotification();
                    }
                    showCompletionDialog();
                }

                @Override
                public void onResponseError() {
                    if (successCount > 0) {
                        sendSuccessNotification();
                    }
                    showCompletionDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (successCount > 0) {
                        sendSuccessNotification();
                    }
                    showCompletionDialog();
                }
            }));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCompletionDialog();
                }
            });
        }
    }

    /**
     * Orders that need payment ("N", or "S" when a first order is required) get a count dialog.
     * requested is successCount + failCount: for example, 2 successes and 1 failure give "3 orders
     * requested. 2 orders successful. 1 orders failed." Admins are told that payment links were
     * emailed and get no payment button. Other users get "Proceed to Payment". Other SIP, redeem
     * and switch cases get a "Great!" message. Any other subTxnType value leaves that message
     * empty.
     */
    private void showCompletionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BSEActivity.this);
        if ("N".equalsIgnoreCase(subTxnType) || ("S".equalsIgnoreCase(subTxnType) && firstOrderRequired)) {
            String message = (successCount + failCount) + " orders requested.\n";
            if (Config.IS_ADMIN) {
                message += "Payment link(s) for " + successCount + " orders is successfully sent  on your client's email.\n";
                dialogBuilder.setTitle("Payment link(s) sent!");
            } else {
                message += successCount + " orders successful.\n";
                dialogBuilder.setTitle("Orders Created!").setPositiveButton("Proceed to Payment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceedToPayment();
                    }
                });
            }
            // The failure line and the error list are added only when something failed.
            if (failCount > 0) {
                message += failCount + " orders failed.\n" + errors;
            }
            dialogBuilder.setCancelable(false).setMessage(message
            ).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utility.goToHome(BSEActivity.this);
                }
            }).show();
        } else {
            String message = "";
            if ("S".equalsIgnoreCase(subTxnType)) {
                if (Config.IS_ADMIN) {
                    message = "That's great! You have just booked " + successCount + " SIP for your client. " +
                            "Please advice your client to check their email for any confirmation links sent by BSE Star MF.\n";
                } else {
                    message = "That's great! You have just booked " + successCount + " SIP for you. " +
                            "We advice you to check your email for any confirmation links sent by BSE Star MF.\n";
                }
                if (failCount > 0) {
                    message += failCount + "  SIP requests failed due to following errors:\n" + errors;
                }
            } else if ("R".equalsIgnoreCase(subTxnType)) {
                if (Config.IS_ADMIN) {
                    message = "That's great! You have just completed " + successCount + " redemption transactions for your client. " +
                            "Please advice your client to check their email for any confirmation links sent by BSE Star MF.\n";
                } else {
                    message = "That's great! You have just completed " + successCount + " redemption transactions. " +
                            "We advice you to check your email for any confirmation links sent by BSE Star MF.\n";
                }
                if (failCount > 0) {
                    message += failCount + "  redemption requests failed due to following errors:\n" + errors;
                }
            } else if ("W".equalsIgnoreCase(subTxnType)) {
                if (Config.IS_ADMIN) {
                    message = "That's great! You have just completed " + successCount + " switch transactions for your client. " +
                            "Please advice your client to check their email for any confirmation links sent by BSE Star MF.\n";
                } else {
                    message = "That's great! You have just completed " + successCount + " switch transactions. " +
                            "We advice you to check your email for any confirmation links sent by BSE Star MF.\n";
                }
                if (failCount > 0) {
                    message += failCount + "  switch orders failed due to following errors:\n" + errors;
                }
            }
            dialogBuilder.setTitle("Great!").setCancelable(false).setMessage(message
            ).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utility.goToHome(BSEActivity.this);
                }
            }).show();
        }
    }

    /**
     * Sends the client a "msgtyp" 3 message that successCount orders of this type await approval
     * by email. subTxnType must not be null here, because a switch on a null String throws
     * NullPointerException. Values outside the four cases leave orderType empty. The reply is only
     * printed.
     */
    private void sendSuccessNotification() {
        String orderType = "";
        switch (subTxnType) {
            case "N":
                orderType = "Lumpsum";
                break;
            case "S":
                orderType = "SIP";
                break;
            case "R":
                orderType = "Redeem";
                break;
            case "W":
                orderType = "Switch";
                break;
        }
        Map map = new HashMap();
        if (SessionUtil.hasKey(this, "username")) {
            map.put("log", SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            map.put("pwd", SessionUtil.getValueForKey(this, "password"));
        }
        map.put("svc", URLConstants.MSG_TO_CLIENT);
        map.put("msgtyp", 3);
        map.put("ntitle", "Your " + orderType + " order(s) approval pending");
        map.put("nbody", successCount + " order(s) for transaction cart under " + orderType + " has been processed. Please check your email and approve it.");
        RestClient.callService(this, map, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                System.out.println("done");
            }

            @Override
            public void onResponseError() {
                System.out.println("failed");
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                System.out.println("failed");
            }
        }));
    }

    /**
     * The current epoch milliseconds followed by a random number from 10000 to 89999 + 10000 =
     * 99999, which is always five digits. For example, milliseconds 1234567890123 and random 42000
     * give "123456789012342000". Two calls in the same millisecond differ only in the random part.
     */
    private String getOrderNumber() {
        Random rand = new Random();
        int randNumber = rand.nextInt(90000) + 10000;
        Calendar now = Calendar.getInstance();
        return (Long.toString(now.getTimeInMillis()) +
                Integer.toString(randNumber));
    }
}
