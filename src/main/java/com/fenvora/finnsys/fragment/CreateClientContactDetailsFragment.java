/*
 * Second screen of the create-client flow: it loads a state list from the server, lets the user
 * pick a state from a dialog, prefills the address and contact fields, and for certain tax status
 * codes also asks for an overseas address, then hands everything to the bank details screen. The
 * session gateway name picks the path: NSE posts a STATE request and parses an XML DataSet of
 * state_master records, while any other value fetches bse.state.asp and collects STATE_CODE and
 * STATE_NAME tags. Both parsers write the shared code field and the parallel stateCodeList and
 * stateList, and the state dialog maps the picked row to a code through their common index. A
 * return code other than "0" or a request error finishes the activity, and so does a missing
 * connection on the NSE path. On Proceed, isValidData copies every field into members and checks
 * them, then a bundle built on the incoming arguments goes to the next fragment.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.kofigyan.stateprogressbar.StateProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * create client flow screen, shown second.
 * collects contact details.
 *
 */

public class CreateClientContactDetailsFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Values captured from the inputs by isValidData and then copied into the bundle on Proceed;
     * stateCode is the exception, set only when a row is picked in the state dialog.
     */
    private String address1, address2 = "", city, stateCode, pinCode, mobile, email;

    /**
     * Overseas address values, also read by isValidData on every Proceed; they are checked only
     * when nriDetailsRequired is true, but they are always put in the bundle.
     */
    private String nriAddress1 = "", nriAddress2 = "", nriCity = "", nriState = "", nriPincode = "", nriCountry = "";
    /**
     * Set to true in init when the tax status argument is in the fixed set of codes; this shows
     * the NRI section and makes isValidData require its five fields.
     */
    private boolean nriDetailsRequired = false;
    private String gwName;
    /**
     * Return code from the last state master response parsed on either gateway path; "0" means the
     * list loaded and the form can be shown. It stays null if no service_return_code tag was read.
     */
    private String code;

    /**
     * stateCodeList and stateList are parallel, so index i of one matches index i of the other;
     * cityList and pincodeList are paired the same way by index.
     */
    private List<String> stateCodeList, stateList, cityList, pincodeList;
    /**
     * service_return_code read from a city master response by readCityResponse.
     */
    private String cityApiCode;
    /**
     * The userInfo argument parsed as JSON, used in init to prefill the form.
     */
    private JSONObject jsonObject;
    /**
     * The state master request in flight, kept so onDestroyView can cancel it.
     */
    private Disposable disposable;

    /**
     * No arguments are set here; the caller must call setArguments, because init reads taxStatus
     * from the arguments and Proceed copies them with putAll.
     */
    public static CreateClientContactDetailsFragment newInstance() {
        return new CreateClientContactDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config flags choose between the common layout and the custom layout; both are expected
        // to hold the same view ids, since init and isValidData look them up without checking.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_client_contact_details, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_client_contact_details, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Wires the state picker and Proceed, shows the NRI section when needed, starts the gateway's
     * state request and prefills fields from the optional userInfo JSON. It runs from
     * onViewCreated because every step here uses getView().
     */
    private void init() {
        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");
        stateCodeList = new ArrayList<>();
        stateList = new ArrayList<>();
        // The state field opens a picker rather than taking typed input, because stateCode can
        // only be set by choosing from the loaded list.
        getView().findViewById(R.id.state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateDialog();
            }
        });
        getView().findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidData also refreshes the member fields read below, so it has to run before
                // the bundle is built.
                if(!isValidData()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Copying the incoming arguments first carries the earlier step's values forward;
                // the keys added after this overwrite any with the same name. "state" holds the
                // code and "state_text" holds the label shown to the user.
                bundle.putAll(getArguments());
                bundle.putString("address1", address1);
                bundle.putString("address2", address2);
                bundle.putString("city", city);
                bundle.putString("state", stateCode);
                bundle.putString("state_text", ((TextView) getView().findViewById(R.id.state)).getText().toString());
                bundle.putString("pin", pinCode);
                bundle.putString("mobile", mobile);
                bundle.putString("email", email);
                bundle.putString("nriAddress1", nriAddress1);
                bundle.putString("nriAddress2", nriAddress2);
                bundle.putString("nriCity", nriCity);
                bundle.putString("nriState", nriState);
                bundle.putString("nriPin", nriPincode);
                bundle.putString("nriCountry", nriCountry);
                bundle.putBoolean("nriDetailsRequired", nriDetailsRequired);
                CreateClientBankDetailsFragment fragment = CreateClientBankDetailsFragment.newInstance();
                fragment.setArguments(bundle);
                // The bank screen is added on top rather than replacing this one, and it goes on
                // the back stack, so Back pops it and this fragment reappears with its inputs as
                // they were.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                        .addToBackStack(CreateClientBankDetailsFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
        });
        ((TextView) getView().findViewById(R.id.email)).setText(SessionUtil.getValueForKey(getActivity(), "investorEmail"));

        // The NRI section stays hidden and optional unless taxStatus exactly matches one of the
        // listed codes; a null taxStatus matches none of them.
        String taxStatus = getArguments().getString("taxStatus");

        if("21".equalsIgnoreCase(taxStatus) || "24".equalsIgnoreCase(taxStatus) || "23".equalsIgnoreCase(taxStatus) || "35".equalsIgnoreCase(taxStatus)
                || "36".equalsIgnoreCase(taxStatus) || "26".equalsIgnoreCase(taxStatus) || "28".equalsIgnoreCase(taxStatus)
                || "11".equalsIgnoreCase(taxStatus) || "27".equalsIgnoreCase(taxStatus) || "62".equalsIgnoreCase(taxStatus)
                || "61".equalsIgnoreCase(taxStatus) || "22".equalsIgnoreCase(taxStatus) || "70".equalsIgnoreCase(taxStatus)
                || "43".equalsIgnoreCase(taxStatus) || "45".equalsIgnoreCase(taxStatus) || "41".equalsIgnoreCase(taxStatus)
                || "42".equalsIgnoreCase(taxStatus) || "46".equalsIgnoreCase(taxStatus) || "44".equalsIgnoreCase(taxStatus)) {
            getView().findViewById(R.id.nri_section).setVisibility(View.VISIBLE);
            nriDetailsRequired = true;
        }

        // The gateway decides which master list to load and which section to show. "NSE" uses the
        // XML state API and the dropdown fields. Any other value uses the BSE state list, and
        // the BSE city and pin_code fields.
        if("NSE".equalsIgnoreCase(gwName)) {
            fetchNSEMasters();
        } else {
            fetchStateMaster();
        }

        // userInfo is optional. Each field below is filled only when its JSON value is non-empty,
        // so anything missing keeps its default, such as the session email set above.
        if(getArguments() != null && getArguments().containsKey("userInfo") && !TextUtils.isEmpty(getArguments().getString("userInfo"))) {
            try {
                jsonObject = new JSONObject(getArguments().getString("userInfo"));
                String address = "";
                if(!TextUtils.isEmpty(jsonObject.optString("add1"))) {
                    address = address + jsonObject.optString("add1");
                }
                if(!TextUtils.isEmpty(jsonObject.optString("add2"))) {
                    address = address + ", " + jsonObject.optString("add2");
                }
                ((EditText) getView().findViewById(R.id.address_1)).setText(address);
                if(!TextUtils.isEmpty(jsonObject.optString("add3"))) {
                    ((EditText) getView().findViewById(R.id.address_2)).setText(jsonObject.optString("add3"));
                }
                if(!TextUtils.isEmpty(jsonObject.optString("mobile"))) {
                    ((EditText) getView().findViewById(R.id.mobile)).setText(jsonObject.optString("mobile"));
                    // A prefilled mobile number is locked: the field can no longer be clicked or
                    // focused, so the user cannot edit it.
                    getView().findViewById(R.id.mobile).setClickable(false);
                    getView().findViewById(R.id.mobile).setFocusable(false);
                    getView().findViewById(R.id.mobile).setFocusableInTouchMode(false);
                }
                // A non-empty email from userInfo replaces the investorEmail value set from the
                // session earlier in init.
                if(!TextUtils.isEmpty(jsonObject.optString("email"))) {
                    ((EditText) getView().findViewById(R.id.email)).setText(jsonObject.optString("email"));
                }
                // City and pincode go into whichever pair of fields the gateway's section shows,
                // the same ids isValidData reads back later.
                if(!TextUtils.isEmpty(jsonObject.optString("city"))) {
                    if(!"NSE".equalsIgnoreCase(gwName)) {
                        ((EditText) getView().findViewById(R.id.city)).setText(jsonObject.optString("city"));
                    } else {
                        ((EditText) getView().findViewById(R.id.city_nse)).setText(jsonObject.optString("city"));
                    }
                }
                if(!TextUtils.isEmpty(jsonObject.optString("pincode"))) {
                    if(!"NSE".equalsIgnoreCase(gwName)) {
                        ((EditText) getView().findViewById(R.id.pin_code)).setText(jsonObject.optString("pincode"));
                    } else {
                        ((EditText) getView().findViewById(R.id.pin_code_nse)).setText(jsonObject.optString("pincode"));
                    }
                }
            } catch (Exception ex) {
                // If the JSON is malformed, the fields filled before the failure stay filled and
                // the rest keep their defaults.
                ex.printStackTrace();
            }
        }
    }

    private void fetchNSEMasters() {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            // The base URL has the "/finnsys/app/" segment removed and is then URL-encoded to
            // travel as a parameter. UTF-8 is always supported in Java, so the catch does not run
            // in practice.
            String baseUrl = URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", "");
            try {
                baseUrl = URLEncoder.encode(baseUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Credentials come from the session and are sent with every NSE master request;
            // apiName selects which master list the server returns.
            Map<String, Object> params = new HashMap<>();
            params.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            params.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            params.put("baseUrl", baseUrl);
            params.put("apiName", "STATE");
            Utility.showProgressDialog(getActivity());
            // The request runs on the io scheduler and the callbacks run on the main thread,
            // because they show toasts and change view visibility.
            disposable = RestClient.fetchNseMaster(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) throws Exception {
                            Utility.dismissProgressDialog();
                            // parseState fills stateCodeList, stateList and code before the check
                            // below reads code.
                            parseState(response);
                            if(code != null && "0".equals(code)) {
                                getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.nse_section).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                // Without a state list this screen cannot go on, so an error
                                // finishes the whole activity instead of leaving an empty form.
                                getActivity().finish();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Utility.dismissProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Returns null if the XML can't be parsed; in that case the lists keep whatever was added
     * before the failure and code keeps its previous value.
     */
    private Map<String, Object> parseState(String xml) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(xml));
            // nextTag moves the parser to the root element, which readStateResponse then requires
            // to be DataSet; any other root throws and is caught above.
            xmlPullParser.nextTag();
            return readStateResponse(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks every event to the end of the document. It reads code from service_return_code and
     * adds one code/name pair per state_master start tag, keeping the two lists aligned. The map
     * it returns gets no entries; callers get the results through the lists and code.
     */
    private Map<String, Object> readStateResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, Object> stateMaster = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "DataSet");
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events, so whitespace between tags matches neither branch
            // and is skipped.
            String name = parser.getName();
            if ("service_return_code".equals(name)) {
                // Steps onto the text to read it, then onto the closing tag so the outer loop
                // moves past it.
                parser.next();
                code = parser.getText();
                parser.next();
            } else if ("state_master".equalsIgnoreCase(name)) {
                // Only the start tag begins a record; the inner loop consumes everything up to the
                // matching end tag.
                if(parser.getEventType() == XmlPullParser.START_TAG) {
                    String state = "";
                    // This local stateCode shadows the field, so parsing never changes the state
                    // the user selected.
                    String stateCode = "";
                    // read child tags until the closing state_master tag
                    while(parser.next() != XmlPullParser.END_TAG || !"state_master".equalsIgnoreCase(parser.getName())) {
                        String tag = parser.getName();
                        if ("state_code".equalsIgnoreCase(tag)) {
                            stateCode = getText(parser);
                        } else if ("state_name".equalsIgnoreCase(tag)) {
                            state = getText(parser);
                        }
                    }
                    // The locals start as "" rather than null, so a record with a missing tag is
                    // still added with an empty value, which keeps both lists the same length.
                    if(state != null && stateCode != null) {
                        stateCodeList.add(stateCode);
                        stateList.add(state);
                    }
                }
            }
        }
        return stateMaster;
    }

    /**
     * Parses a city master XML response into cityList and pincodeList, which must already exist;
     * parse errors are printed and partial results kept.
     */
    private void parseCity(String xml) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(xml));
            xmlPullParser.nextTag();
            readCityResponse(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as readStateResponse, for city_master records. Here the locals start as null, so a
     * record missing either city or pincode is dropped, which keeps cityList and pincodeList
     * aligned by index.
     */
    private void readCityResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "DataSet");
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if ("service_return_code".equals(name)) {
                parser.next();
                cityApiCode = parser.getText();
                parser.next();
            } else if ("city_master".equalsIgnoreCase(name)) {
                if(parser.getEventType() == XmlPullParser.START_TAG) {
                    String city = null;
                    String pincode = null;
                    // read child tags until the closing city_master tag
                    while(parser.next() != XmlPullParser.END_TAG || !"city_master".equalsIgnoreCase(parser.getName())) {
                        String tag = parser.getName();
                        if ("city".equalsIgnoreCase(tag)) {
                            city = getText(parser);
                        } else if ("pincode".equalsIgnoreCase(tag)) {
                            pincode = getText(parser);
                        }
                    }
                    if(city != null && pincode != null) {
                        cityList.add(city);
                        pincodeList.add(pincode);
                    }
                }
            }
        }
    }

    /**
     * Expects the parser on the start tag of a text-only element and leaves it on that element's
     * end tag; for example on <city>A</city> it returns "A" and stops at </city>.
     */
    private String getText(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        String text = parser.getText();
        parser.next();
        return text;
    }

    private void showStateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select State");
        // Rows follow stateList order, so a row's position `which` is also its index in
        // stateCodeList.
        arrayAdapter.addAll(stateList);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code comes from the parallel list and the label from the adapter; the two
                // match only while both lists were filled in step.
                stateCode = stateCodeList.get(which);
                ((TextView) getView().findViewById(R.id.state)).setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers the distinct cities from cityList and needs a state to have been chosen first.
     * Picking a city clears pinCode and resets the pin label, so a pin from the previous city is
     * not kept.
     */
    private void showCityDialog() {
        if(stateCode != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            builder.setTitle("Select City");
            List<String> cities = new ArrayList<>();
            // Removes duplicates but keeps the order of first appearance; for example [A, B, A]
            // becomes [A, B].
            for(int i = 0; i < cityList.size(); i++) {
                if(!cities.contains(cityList.get(i))) {
                    cities.add(cityList.get(i));
                }
            }
            arrayAdapter.addAll(cities);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    city = arrayAdapter.getItem(which);
                    pinCode = null;
                    ((TextView) getView().findViewById(R.id.city_nse)).setText(arrayAdapter.getItem(which));
                    ((TextView) getView().findViewById(R.id.pin_code_nse)).setText("Select Pin Code");
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            Toast.makeText(getActivity(), "Please select a state first.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Offers the distinct pincodes paired by index with the chosen city, compared ignoring case.
     * For example cityList [A, B, A], pincodeList [1, 2, 3] and city "a" give [1, 3].
     */
    private void showPincodeDialog() {
        if(city != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            builder.setTitle("Select Pin Code");
            List<String> pincodes = new ArrayList<>();
            for(int i = 0; i < cityList.size(); i++) {
                if(city.equalsIgnoreCase(cityList.get(i))) {
                    if(!pincodes.contains(pincodeList.get(i))) {
                        pincodes.add(pincodeList.get(i));
                    }
                }
            }
            arrayAdapter.addAll(pincodes);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pinCode = arrayAdapter.getItem(which);
                    ((TextView) getView().findViewById(R.id.pin_code_nse)).setText(arrayAdapter.getItem(which));
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            Toast.makeText(getActivity(), "Please select a city first.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * BSE path: fetches bse.state.asp and parses it into the shared state lists and code. With no
     * connection only a toast is shown and the activity stays open, unlike the NSE path.
     */
    private void fetchStateMaster() {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            disposable = RestClient.getBseMaster("bse.state.asp").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) throws Exception {
                            Utility.dismissProgressDialog();
                            // A null response only dismisses the progress dialog; the form stays
                            // in its current state.
                            if(response != null) {
                                parseBseStateMaster(response);
                                // equalsIgnoreCase on the "0" literal is false when code is null,
                                // so a response without a return code takes the error branch.
                                if("0".equalsIgnoreCase(code)) {
                                    getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.bse_section_1).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.bse_section_2).setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Utility.dismissProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseBseStateMaster(String response) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(response));
            xmlPullParser.nextTag();
            readBseStateMaster(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the NSE reader, this checks no root element or record wrapper. Every STATE_CODE and
     * STATE_NAME tag, matched with exact case, is appended where it occurs, so the pairing by
     * index holds only if each state supplies exactly one of each.
     */
    private void readBseStateMaster(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if ("service_return_code".equals(name)) {
                parser.next();
                code = parser.getText();
                parser.next();
            } else if ("STATE_CODE".equals(name)) {
                parser.next();
                stateCodeList.add(parser.getText());
                parser.next();
            } else if ("STATE_NAME".equals(name)) {
                parser.next();
                stateList.add(parser.getText());
                parser.next();
            }
        }
    }

    /**
     * First copies every input into the member fields, NRI ones included, so Proceed sends exactly
     * what was checked. Then it tests the fields in a fixed order, showing a toast for the first
     * empty one and returning false.
     */
    private boolean isValidData() {

        address1 = ((EditText) getView().findViewById(R.id.address_1)).getText().toString();
        address2 = ((EditText) getView().findViewById(R.id.address_2)).getText().toString();
        // City and pin are read from the field pair that matches the gateway, the same pair that
        // init prefilled.
        if(!"NSE".equalsIgnoreCase(gwName)) {
            city = ((EditText) getView().findViewById(R.id.city)).getText().toString();
            pinCode = ((EditText) getView().findViewById(R.id.pin_code)).getText().toString();
        } else {
            city = ((EditText) getView().findViewById(R.id.city_nse)).getText().toString();
            pinCode = ((EditText) getView().findViewById(R.id.pin_code_nse)).getText().toString();
        }
        mobile = ((EditText) getView().findViewById(R.id.mobile)).getText().toString();
        email = ((EditText) getView().findViewById(R.id.email)).getText().toString();

        nriAddress1 = ((EditText) getView().findViewById(R.id.nri_address_1)).getText().toString();
        nriAddress2 = ((EditText) getView().findViewById(R.id.nri_address_2)).getText().toString();
        nriCity = ((EditText) getView().findViewById(R.id.nri_city)).getText().toString();
        nriState = ((EditText) getView().findViewById(R.id.nri_state)).getText().toString();
        nriCountry = ((EditText) getView().findViewById(R.id.nri_country)).getText().toString();
        nriPincode = ((EditText) getView().findViewById(R.id.nri_pin_code)).getText().toString();

        if(TextUtils.isEmpty(address1)) {
            Toast.makeText(getActivity(), "Address Line 1 is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(city)) {
            Toast.makeText(getActivity(), "City is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // stateCode is not read from a view; it is empty until a row is picked in the state
        // dialog, even if the form was otherwise prefilled.
        if(TextUtils.isEmpty(stateCode)) {
            Toast.makeText(getActivity(), "State is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(pinCode)) {
            Toast.makeText(getActivity(), "Pin code is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), "Mobile number is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), "Email is required.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The NRI checks apply only for the tax statuses that made the section visible in init.
        if(nriDetailsRequired) {
            if(TextUtils.isEmpty(nriAddress1)) {
                Toast.makeText(getActivity(), "NRI Address Line 1 is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(TextUtils.isEmpty(nriCity)) {
                Toast.makeText(getActivity(), "NRI City is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(TextUtils.isEmpty(nriState)) {
                Toast.makeText(getActivity(), "NRI State is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(TextUtils.isEmpty(nriPincode)) {
                Toast.makeText(getActivity(), "NRI Pin Code is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(TextUtils.isEmpty(nriCountry)) {
                Toast.makeText(getActivity(), "NRI Country is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false on every call; this screen does no work of its own when back is pressed.
     */
    @Override
    public boolean backPressed() {
        return false;
    }

    /**
     * Same step indicator update as onResume, run when the activity reports this screen as
     * visible: it marks step two and shows the indicator.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    /**
     * Sets the step indicator before the superclass call, each time this fragment resumes.
     */
    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((CreateClientActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    /**
     * A state list still loading when the view goes is dropped, with its progress dialog, as its
     * answer would find no view. A new view loads it again.
     */
    @Override
    public void onDestroyView() {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            Utility.dismissProgressDialog();
        }
        super.onDestroyView();
    }
}
