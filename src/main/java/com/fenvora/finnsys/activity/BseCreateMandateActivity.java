/*
 * Registers a bank mandate in two SOAP calls. getPassword is sent with the session's user, member
 * id and password, and then MFAPI with flag 06 is sent with the password that reply returned. The
 * register button builds the pipe-separated param from the iin extra, amount, account and IFSC,
 * with fixed mandate and account types, an empty MICR, today as the start and a fixed end.
 * callback splits each reply on pipes and passes it on only when it starts with 100, so the second
 * call runs only after the first succeeds. On success the mandate choice screen reopens with
 * CLEAR_TOP and this screen closes.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.bse.MFUploadServiceGetPasswordRequest;
import com.fenvora.finnsys.model.bse.MFUploadServiceRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers a new XSIP mandate for the client (extra iin) with BSE StarMF: MFAPI flag 06, param
 * ClientCode|Amount|MandateType|AccNo|AccType|IFSC|MICR|StartDate|EndDate, answered
 * 100|message|MandateId. Then the mandate choice opens again with the same extras.
 */
public class BseCreateMandateActivity extends AbstractBSEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bse_create_mandate);
        getSupportActionBar().setTitle("Create OTM");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((EditText) findViewById(R.id.mandate_amount)).setText(getIntent().getStringExtra("totalAmount"));
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = ((EditText) findViewById(R.id.mandate_amount)).getText().toString().trim();
                String account = ((EditText) findViewById(R.id.mandate_account)).getText().toString().trim();
                String ifsc = ((EditText) findViewById(R.id.mandate_ifsc)).getText().toString().trim();
                // Nothing is sent unless all three fields are non-blank after trimming.
                if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(account) || TextUtils.isEmpty(ifsc)) {
                    Toast.makeText(BseCreateMandateActivity.this, "Please enter the amount, account number and IFSC.", Toast.LENGTH_LONG).show();
                } else {
                    // For example iin C1, amount 5000, account 123 and IFSC ABCD0001 give
                    // C1|5000|X|123|SB|ABCD0001|| followed by today as dd/MM/yyyy and the fixed
                    // end date; the double bar is the empty MICR field.
                    register(getIntent().getStringExtra("iin") + "|" + amount + "|X|" + account + "|SB|" + ifsc + "||"
                            + new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()) + "|31/12/2099");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void register(final String param) {
        // The progress dialog stays up across both calls; it is closed only by the final success
        // or by one of the failure paths in callback.
        Utility.showProgressDialog(this);
        MFUploadServiceGetPasswordRequest request = new MFUploadServiceGetPasswordRequest();
        request.aHeader.action = "http://www.bsestarmf.in/2016/01/IStarMFWebService/getPassword";
        request.aHeader.to = "https://www.bsestarmf.in/StarMFWebService/StarMFWebService.svc/Secure";
        request.body.object.aUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        request.body.object.bMemberId = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        request.body.object.cPassword = SessionUtil.getValueForKey(this, "BSE_PWD");
        RestClient.callMFUploadService(request, callback(new Reply() {
            @Override
            public void accept(String[] data) {
                MFUploadServiceRequest mandate = new MFUploadServiceRequest();
                mandate.aHeader.action = "http://www.bsestarmf.in/2016/01/IStarMFWebService/MFAPI";
                mandate.aHeader.to = "https://www.bsestarmf.in/StarMFWebService/StarMFWebService.svc/Secure";
                mandate.body.object.aFlag = "06";
                mandate.body.object.bUserId = SessionUtil.getValueForKey(BseCreateMandateActivity.this, "BSE_USER_ID");
                // The second field of the getPassword result is the value this call carries as its
                // password.
                mandate.body.object.cPassword = data[1];
                mandate.body.object.param = param;
                RestClient.callMFUploadService(mandate, callback(new Reply() {
                    @Override
                    public void accept(String[] data) {
                        Utility.dismissProgressDialog();
                        // data[1] is the message part of the 100|message|MandateId reply.
                        Toast.makeText(BseCreateMandateActivity.this, data[1], Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(BseCreateMandateActivity.this, BseMandateActivity.class);
                        intent.putExtra("iin", getIntent().getStringExtra("iin"));
                        intent.putExtra("selectedProducts", getIntent().getStringExtra("selectedProducts"));
                        intent.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
                        // CLEAR_TOP closes screens above an existing mandate screen in the task,
                        // so back from it does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, "MFAPIResult"));
            }
        }, "getPasswordResult"));
    }

    /**
     * Receives the pipe-split result of a call that succeeded.
     */
    private interface Reply {
        void accept(String[] data);
    }

    /** Passes a "100|..." result on; shows any other result, or a failure, as the error. */
    private GenericCallBackWrapper<String> callback(final Reply reply, final String resultTag) {
        return new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = parseResponse(response.body(), resultTag);
                // A missing or empty result becomes one empty field, so the check below fails and
                // the generic error shows; "101|Invalid" splits into two fields and shows Invalid.
                String[] data = TextUtils.isEmpty(result) ? new String[]{""} : result.split("\\|");
                // A bare "100" with no message counts as a failure, which guarantees data[1]
                // exists for every Reply.
                if ("100".equals(data[0]) && data.length > 1) {
                    reply.accept(data);
                } else {
                    Utility.dismissProgressDialog();
                    DialogUtil.showDialog(BseCreateMandateActivity.this, "Error", data.length > 1 ? data[1] : getString(R.string.generic_error));
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                Toast.makeText(BseCreateMandateActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
