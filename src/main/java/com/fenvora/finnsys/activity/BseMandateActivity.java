/*
 * Shows the client's mandates (OTMs) and lets the user pick one to pay with. On creation it adds
 * up txn_amount over the selected products into total, then asks the web service for an access
 * token. Only when that reply parses with status 100 does it request the mandate list with that
 * token. Both XML replies are read with XmlPullParser into maps keyed by raw prefixed tag names
 * such as b:Status. The chosen mandate's id, type code and status are kept in fields and forwarded
 * to BSEActivity on purchase, while create_otm hands the intent extras and total to
 * BseCreateMandateActivity.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.bse.StarMFMandateDetailsRequest;
import com.fenvora.finnsys.model.bse.StarMFWebServiceGetPasswordRequest;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

public class BseMandateActivity extends AppCompatActivity
{
    /**
     * One map per b:MandateDetails record, in reply order, set by listMandates; displayOtm and
     * showSelectionDialog both index into it, so a dialog position matches a list index.
     */
    private List<Map<String, String>> otmDataList;

    /**
     * Id of the mandate last shown by displayOtm; null until one is shown, and sent to BSEActivity
     * as mandate_id.
     */
    private String mandateId;

    /**
     * Holds the raw b:MandateType only for a moment; displayOtm rewrites it to I, X or N before it
     * can be sent on.
     */
    private String mandateType;

    /**
     * Raw b:Status of the shown record, displayed as is and passed on unchanged.
     */
    private String mandateStatus;

    /**
     * Sum of txn_amount over the selected products, e.g. 500 and 1500.50 give 2000.5.
     */
    private double total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The Config flags choose between the common and the custom layout; both must contain
        // every view id looked up in this class.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
        {
            setContentView(R.layout.activity_bse_mandate);
        }
        else
        {
            setContentView(R.layout.custom_activity_bse_mandate);
        }
        getSupportActionBar().setTitle("Select OTM");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        try
        {
            // selectedProducts arrives as a JSON array string; a JSONException, from bad JSON or a
            // product with no txn_amount, is caught below and leaves total at what was summed
            // before it.
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for(int i=0; i<selectedProducts.length(); i++)
            {
                JSONObject jsonObject = selectedProducts.getJSONObject(i);
                // The label is rewritten on each pass, so after the loop it shows the full sum.
                total += Double.parseDouble(jsonObject.getString("txn_amount"));
                ((TextView) findViewById(R.id.total_amount)).setText("Rs " + Utility.currencyFormat(total));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Starts the two-step network chain; the mandate views stay hidden until the token and
        // then the mandate list arrive.
        getAccessToken();
        findViewById(R.id.create_otm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(BseMandateActivity.this, BseCreateMandateActivity.class);
                intent.putExtra("iin", getIntent().getStringExtra("iin"));
                intent.putExtra("selectedProducts", getIntent().getStringExtra("selectedProducts"));
                intent.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
                // The total is sent as the string form of the double, e.g. 2000.5 becomes
                // "2000.5".
                intent.putExtra("totalAmount", String.valueOf(total));
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_purchase).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(BseMandateActivity.this, BSEActivity.class);
                intent.putExtra("iin", getIntent().getStringExtra("iin"));
                intent.putExtra("selectedProducts", getIntent().getStringExtra("selectedProducts"));
                intent.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
                // These three values come from the last displayOtm call; they are null if no
                // mandate was ever shown.
                intent.putExtra("mandate_id", mandateId);
                intent.putExtra("mandateType", mandateType);
                intent.putExtra("mandateStatus", mandateStatus);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar up arrow behaves exactly like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Builds the token request from the member id, password and user id stored in the session,
     * then reads the children of GetAccessTokenResult from the reply.
     */
    private void getAccessToken()
    {
        StarMFWebServiceGetPasswordRequest getPasswordRequest = new StarMFWebServiceGetPasswordRequest();
        getPasswordRequest.aHeader.action = "http://www.bsestarmf.in/2016/01/IStarMFWebService/GetAccessToken";
        getPasswordRequest.aHeader.to = "https://www.bsestarmf.in/StarMFWebService/StarMFWebService.svc/Secure";
        getPasswordRequest.body.object.param.aMemberId = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        getPasswordRequest.body.object.param.cPassword = SessionUtil.getValueForKey(this, "BSE_PWD");
        getPasswordRequest.body.object.param.eUserId = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        RestClient.callStarMFWebService(getPasswordRequest, new GenericCallBackWrapper<String>(this, new GenericResponseInterface<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                Map<String, String> tokenReply = parseGetAccessTokenResponse(response.body(), "GetAccessTokenResult");
                // An empty map means parsing produced nothing, and then the screen closes with the
                // error, as a failed call does.
                if(tokenReply.size() > 0)
                {
                    // Only status 100 moves on; the same b:ResponseString is then used as the
                    // token, and for any other status it becomes the message of the error dialog,
                    // which leaves the screen open.
                    if("100".equalsIgnoreCase(tokenReply.get("b:Status")))
                    {
                        listMandates(tokenReply.get("b:ResponseString"));
                    }
                    else
                    {
                        DialogUtil.showErrorDialog(BseMandateActivity.this, "Error", tokenReply.get("b:ResponseString"));
                    }
                }
                else
                {
                    Toast.makeText(BseMandateActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onResponseError()
            {
                // Closes the screen without showing a toast of its own.
                finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                Toast.makeText(BseMandateActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                finish();
            }
        }));

    }

    /**
     * Requests the mandates for the client code taken from the iin extra, authenticated with the
     * token from getAccessToken.
     */
    private void listMandates(String token)
    {
        StarMFMandateDetailsRequest mandateDetailsRequest = new StarMFMandateDetailsRequest();
        mandateDetailsRequest.aHeader.action = "http://www.bsestarmf.in/2016/01/IStarMFWebService/MandateDetails";
        mandateDetailsRequest.aHeader.to = "https://www.bsestarmf.in/StarMFWebService/StarMFWebService.svc/Secure";
        Calendar calendar = Calendar.getInstance();
        // Adding one day sets the to-date to tomorrow, formatted dd/MM/yyyy; Calendar rolls over
        // month and year ends.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        mandateDetailsRequest.body.object.param.aClientCode = getIntent().getStringExtra("iin");
        mandateDetailsRequest.body.object.param.bPassword = token;
        mandateDetailsRequest.body.object.param.eMemberCode = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        mandateDetailsRequest.body.object.param.fToDate = dateFormat.format(calendar.getTime());

        RestClient.callStarMFWebService(mandateDetailsRequest, new GenericCallBackWrapper<String>(this, new GenericResponseInterface<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                Map<String, Object> mandateDetailsResponse = parseMandateDetailsResponse(response.body());
                // A null map comes from an XML parse error; in that case the screen closes with the
                // error, as a failed call does.
                if(mandateDetailsResponse != null && mandateDetailsResponse.size() > 0)
                {
                    // With status 100 the record list decides between showing the first mandate
                    // and the no_otm message; any other status also shows no_otm instead of an
                    // error. The progress bar is hidden in both cases.
                    if("100".equalsIgnoreCase((String)mandateDetailsResponse.get("b:Status")))
                    {
                        otmDataList = (List<Map<String, String>>)mandateDetailsResponse.get("MandateDetails");
                        if(otmDataList != null && otmDataList.size() > 0)
                        {
                            // Showing record 0 first means the mandate fields are filled before
                            // the user can press purchase.
                            displayOtm(0);
                            // The dropdown only gets its listener once records exist, so
                            // showSelectionDialog never runs on an empty list.
                            findViewById(R.id.otm_dropdown).setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    showSelectionDialog();
                                }
                            });
                            findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.no_otm).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                    else
                    {
                        findViewById(R.id.no_otm).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }
                else
                {
                    Toast.makeText(BseMandateActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onResponseError()
            {
                finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                Toast.makeText(BseMandateActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                finish();
            }
        }));

    }

    /**
     * Lists each mandate id in otmDataList order, so the tapped index is the record displayOtm
     * reads.
     */
    private void showSelectionDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        dialogBuilder.setTitle("Select OTM");
        for(Map<String, String> otmData : otmDataList)
        {
            arrayAdapter.add(otmData.get("b:MandateId"));
        }
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                displayOtm(which);
                dialog.dismiss();
            }
        });
        dialogBuilder.show();

    }

    /**
     * Copies one record into the fields and views; position must be a valid index into
     * otmDataList.
     */
    private void displayOtm(int position)
    {
        Map<String, String> mandateDetails = otmDataList.get(position);
        mandateId = mandateDetails.get("b:MandateId");
        mandateType = mandateDetails.get("b:MandateType");
        mandateStatus = mandateDetails.get("b:Status");
        ((TextView) findViewById(R.id.umrn_num)).setText(mandateDetails.get("b:MandateId"));
        ((TextView)findViewById(R.id.otm_trx_limit)).setText(Utility.currencyFormat(Double.parseDouble(mandateDetails.get("b:Amount"))));
        ((TextView)findViewById(R.id.mandate_status)).setText(mandateStatus);
        ((TextView)findViewById(R.id.bankName)).setText(mandateDetails.get("b:BankName"));
        ((TextView)findViewById(R.id.ac_num)).setText(mandateDetails.get("b:BankAccNo"));
        // Maps the raw type to a one-letter code, case-insensitively: ISP gives I, XSP gives X,
        // and anything else, including a missing type, gives N.
        if("ISP".equalsIgnoreCase(mandateType))
        {
            mandateType = "I";
        }
        else if("XSP".equalsIgnoreCase(mandateType))
        {
            mandateType = "X";
        }
        else
        {
            mandateType = "N";
        }
    }


    /**
     * With namespace processing off, tag names keep their prefix, so keys look like b:Status.
     * Parse and read errors are caught, so the result is empty rather than null when nothing could
     * be read.
     */
    private Map<String, String> parseGetAccessTokenResponse(String responseString, String resultTag)
    {
        Map<String, String> responseMap = new HashMap<String, String>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try
        {
            boolean inResultTag = false;
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(responseString));
            for (;;)
            {
                int event = xmlPullParser.next();
                if (event == XmlPullParser.END_DOCUMENT)
                {
                    break;
                }
                String name = xmlPullParser.getName();
                // Inside the result element, a non-end event is read as an element start: step to
                // its text, store it, then step onto its end tag. If the next event has no text,
                // such as an empty element, nothing is stored.
                if (inResultTag && xmlPullParser.getEventType() != XmlPullParser.END_TAG)
                {
                    xmlPullParser.next();
                    String val = xmlPullParser.getText();
                    if (val == null)
                    {
                        continue;
                    }
                    responseMap.put(name, val);
                    xmlPullParser.next();
                }
                // Entering or leaving the result element flips whether child values are collected
                if (resultTag.equals(name))
                {
                    inResultTag = !inResultTag;
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return responseMap;
    }


    /**
     * Moves to the root start tag and hands off to readMandateDetailsResponse; an XML or read
     * error returns null, which listMandates treats like a failed call.
     */
    protected Map<String, Object> parseMandateDetailsResponse(String responseString)
    {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try
        {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(responseString));

            xmlPullParser.nextTag();
            return readMandateDetailsResponse(xmlPullParser);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the document in one pass: b:Status and b:Message text go straight into the map, and
     * each non-empty b:MandateDetails element becomes one map of its children, appended to a list
     * under MandateDetails. Record children are consumed by the inner loop, so a record's own
     * b:Status goes into that record's map, not the top-level entry.
     */
    private Map<String, Object> readMandateDetailsResponse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        boolean isFirstRecord = true;
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            String name = parser.getName();
            if("b:Status".equalsIgnoreCase(name) || "b:Message".equalsIgnoreCase(name))
            {
                parser.next();
                responseMap.put(name, parser.getText());
                parser.next();
            }
            else if("b:MandateDetails".equals(name) && parser.getEventType() == XmlPullParser.START_TAG)
            {
                // An empty b:MandateDetails element adds no record.
                if (parser.isEmptyElementTag())
                {
                    continue;
                }
                // Only the first record skips one extra event before reading its children; later
                // records begin reading straight from their own start tag.
                if(isFirstRecord)
                {
                    isFirstRecord = false;
                    parser.next();
                }
                Map<String, String> otmData = new HashMap<String, String>();
                // Reads child elements until an end tag appears where a child start was expected,
                // which closes the record; a child whose next event has no text is not stored.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    String tagName = parser.getName();
                    parser.next();
                    String tagValue = parser.getText();
                    if (tagValue != null)
                    {
                        otmData.put(tagName, tagValue);
                        parser.next();
                    }
                }

                // The list is created on the first record and reused after that, so records keep
                // their order in the document.
                List<Map<String, String>> otmList = new ArrayList<Map<String, String>>();
                if(responseMap.containsKey("MandateDetails"))
                {
                    otmList = (List<Map<String, String>>)responseMap.get("MandateDetails");
                }
                otmList.add(otmData);
                responseMap.put("MandateDetails", otmList);
            }
        }
        return responseMap;
    }
}
