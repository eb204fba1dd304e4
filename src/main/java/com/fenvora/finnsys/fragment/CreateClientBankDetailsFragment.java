/*
 * Collects a new client's bank details for step three of the client-creation flow, then passes
 * them, along with the incoming arguments, to the signature-upload step. On view creation, the
 * session gateway name picks the path. For NSE, the bank and account-type masters are fetched
 * together and parsed from XML into bankMaster and two parallel lists. Otherwise the bank field
 * becomes free text and only an account-type list is fetched. The shared field code holds the
 * service return code, and the page is shown only when it is "0"; any failure or a missing
 * connection finishes the activity. The dialogs read the parsed lists by index, and validation
 * runs before the next fragment is added.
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateClientBankDetailsFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Service return code from the last parsed reply; on the NSE path it comes from the
     * account-type reply, while the bank reply's code is kept under "code" in bankMaster.
     */
    private String code;
    private String accountNum;
    /**
     * Account type code taken from accountTypeList, set only by the account-type dialog;
     * validation rejects it while empty.
     */
    private String accountType;
    private String ifscCode;
    private String branchName;
    private String branchAddress;
    /**
     * Gateway name from the session; init compares it to "NSE" with exact case, isValidData
     * ignoring case.
     */
    private String gwName;
    /**
     * Code of the bank picked in the NSE dialog; on the other path it stays null and is still put
     * into the outgoing bundle.
     */
    private String bankCode;
    /**
     * The account-type dialog shows descriptionList and takes the code at the same index from
     * accountTypeList, so the two lists must grow in step.
     */
    private List<String> accountTypeList;
    private List<String> descriptionList;
    /**
     * Parsed NSE bank master: "code" holds the return code and "BANK_MASTER" a list of maps with
     * bank_code and bank_name; null when parsing failed.
     */
    private Map<String, Object> bankMaster;
    /**
     * Subscription of the running master fetch, disposed in onDestroyView.
     */
    private Disposable disposable;

    public static CreateClientBankDetailsFragment newInstance() {
        return new CreateClientBankDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the common or the custom layout from the Config flags; whichever is inflated has
        // to contain every view id looked up below.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_client_bank_details, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_client_bank_details, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Wires the click handlers and starts the master fetch for the session's gateway; the two
     * lists are created before the fetch because parsing appends to them.
     */
    private void init() {
        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");
        getView().findViewById(R.id.acc_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountTypeDialog();
            }
        });
        getView().findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createClient();
            }
        });
        getView().findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBankDialog();
            }
        });
        accountTypeList = new ArrayList<>();
        descriptionList = new ArrayList<>();
        // The else branch turns the bank field into a plain editable text box by removing its
        // drawable and click handler and clearing it, since only NSE has a bank list to pick from.
        if ("NSE".equals(gwName)) {
            fetchNSEMasters();
        } else {
            ((EditText) getView().findViewById(R.id.bank)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((EditText) getView().findViewById(R.id.bank)).setOnClickListener(null);
            ((EditText) getView().findViewById(R.id.bank)).setFocusable(true);
            ((EditText) getView().findViewById(R.id.bank)).setFocusableInTouchMode(true);
            ((EditText) getView().findViewById(R.id.bank)).setCursorVisible(true);
            ((EditText) getView().findViewById(R.id.bank)).setText("");
            fetchBseMaster();
        }
    }

    /**
     * Fetches the BANK and ACCOUNT_TYPE masters together and shows the page only after both have
     * arrived and been parsed.
     */
    private void fetchNSEMasters() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // Removes the /finnsys/app/ segment and URL-encodes the rest so it can travel as a
            // parameter; if encoding throws, the unencoded value is sent.
            String baseUrl = URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", "");
            try {
                baseUrl = URLEncoder.encode(baseUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Both requests carry the same credentials and base URL and differ only in apiName.
            Map<String, Object> bankMap = new HashMap<>();
            bankMap.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            bankMap.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            bankMap.put("baseUrl", baseUrl);
            bankMap.put("apiName", "BANK");
            final List<Observable<String>> nseMasters = new ArrayList<>();
            nseMasters.add(RestClient.fetchNseMaster(bankMap));
            Map<String, Object> accountTypeMap = new HashMap<>();
            accountTypeMap.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
            accountTypeMap.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
            accountTypeMap.put("baseUrl", baseUrl);
            accountTypeMap.put("apiName", "ACCOUNT_TYPE");
            nseMasters.add(RestClient.fetchNseMaster(accountTypeMap));
            Utility.showProgressDialog(getActivity());
            // zip emits once, after both requests have replied, passing the replies in list order:
            // index 0 is the bank reply and index 1 the account-type reply. Parsing happens inside
            // this function, before the consumer runs, so the consumer can read bankMaster and
            // code.
            disposable = Observable.zip(nseMasters, new Function<Object[], Object>() {
                @Override
                public Object apply(Object[] objects) throws Exception {
                    bankMaster = parseBank((String) objects[0]);
                    parseAccountType((String) objects[1]);
                    return new Object();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object response) throws Exception {
                    Utility.dismissProgressDialog();
                    // Both return codes must be "0": the bank one stored in bankMaster and the
                    // account-type one in code. A bank parse failure leaves bankMaster null and
                    // falls to the error branch.
                    if (bankMaster != null && code != null && "0".equals(bankMaster.get("code")) && "0".equals(code)) {
                        getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.nse_section).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        // Finishing the activity ends the whole client-creation flow instead of
                        // leaving a hidden page.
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
     * Non-NSE path: fetches only the account-type master, from the bse.actype.asp resource.
     */
    private void fetchBseMaster() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            disposable = RestClient.getBseMaster("bse.actype.asp").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String response) throws Exception {
                    Utility.dismissProgressDialog();
                    // On a null reply only the progress dialog is dismissed; the page stays hidden
                    // and the activity stays open.
                    if (response != null) {
                        parseBseAccountTypeMaster(response);
                        // equalsIgnoreCase on a null code returns false, so a reply without
                        // service_return_code takes the error branch.
                        if ("0".equalsIgnoreCase(code)) {
                            getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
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
            getActivity().finish();
        }
    }

    /**
     * Parse errors are only logged, leaving in code and the lists whatever was read before the
     * error.
     */
    private void parseBseAccountTypeMaster(String datasetXml) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(datasetXml));
            xmlPullParser.nextTag();
            readBseAccountTypeMaster(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flat scan over every event: on a start tag of interest, one next() reaches its text and a
     * second moves to its end tag. ACC_TYPE and DESCRIPTION values are appended separately as met,
     * so the lists line up only when every row has both. An empty element yields null text, which
     * is still added.
     */
    private void readBseAccountTypeMaster(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            if ("service_return_code".equals(name)) {
                xmlPullParser.next();
                code = xmlPullParser.getText();
                xmlPullParser.next();
            } else if ("ACC_TYPE".equals(name)) {
                xmlPullParser.next();
                accountTypeList.add(xmlPullParser.getText());
                xmlPullParser.next();
            } else if ("DESCRIPTION".equals(name)) {
                xmlPullParser.next();
                descriptionList.add(xmlPullParser.getText());
                xmlPullParser.next();
            }
        }
    }

    /**
     * Moves on only when every required field passes isValidData.
     */
    private void createClient() {
        if (isValidData()) {
            goToUploadSignature();
        }
    }

    /**
     * Reachable only on the NSE path, as init removes this listener otherwise, and the page is
     * shown there only after bankMaster has been parsed.
     */
    private void showBankDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Bank");
        final List<Map<String, String>> bankList = (List<Map<String, String>>) bankMaster.get("BANK_MASTER");
        // Adapter positions follow bankList order, so the clicked position indexes the same bank
        // map.
        for (Map<String, String> bank : bankList) {
            arrayAdapter.add(bank.get("bank_name"));
        }
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The code goes to bankCode for validation and the bundle; the shown name goes
                // into the field and is later sent as bankName.
                bankCode = bankList.get(which).get("bank_code");
                ((TextView) getView().findViewById(R.id.bank)).setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Lists the descriptions; the chosen position picks the code at the same index, e.g. tapping
     * the second description stores accountTypeList.get(1).
     */
    private void showAccountTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Account Type");
        arrayAdapter.addAll(descriptionList);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                accountType = accountTypeList.get(which);
                ((TextView) getView().findViewById(R.id.acc_type)).setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns null on any parse error, which the NSE consumer treats as a failed fetch.
     */
    private Map<String, Object> parseBank(String xmlDataSet) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(xmlDataSet));
            xmlPullParser.nextTag();
            return readBankResponse(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a DataSet root, otherwise require throws and parseBank returns null. Each
     * BANK_MASTER start tag opens an inner loop that reads BANK_CODE and BANK_NAME up to the
     * matching end tag, then appends one map with bank_code and bank_name to the list under
     * BANK_MASTER.
     */
    private Map<String, Object> readBankResponse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        Map<String, Object> itemMap = new HashMap<>();
        xmlPullParser.require(XmlPullParser.START_TAG, null, "DataSet");
        while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            if ("service_return_code".equals(name)) {
                xmlPullParser.next();
                itemMap.put("code", xmlPullParser.getText());
                xmlPullParser.next();
            } else if ("BANK_MASTER".equalsIgnoreCase(name) && xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                String bankCodeText = "";
                String bankNameText = "";
                // getText consumes each child's text and end tag, so the next pass of this loop
                // sees the following child or the row's end tag.
                while (!(xmlPullParser.next() == XmlPullParser.END_TAG && "BANK_MASTER".equalsIgnoreCase(xmlPullParser.getName()))) {
                    String tagName = xmlPullParser.getName();
                    if ("BANK_CODE".equalsIgnoreCase(tagName)) {
                        bankCodeText = getText(xmlPullParser);
                    } else if ("BANK_NAME".equalsIgnoreCase(tagName)) {
                        bankNameText = getText(xmlPullParser);
                    }
                }
                // The texts start as empty strings and become null only for an empty child
                // element, which has no text event; such a row is dropped.
                if (bankCodeText != null && bankNameText != null) {
                    List<Map<String, String>> itemList = new ArrayList<>();
                    // The row list is created on the first row and reused afterwards, so rows keep
                    // document order.
                    if (itemMap.containsKey("BANK_MASTER")) {
                        itemList = (List<Map<String, String>>) itemMap.get("BANK_MASTER");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("bank_code", bankCodeText);
                    map.put("bank_name", bankNameText);
                    itemList.add(map);
                    itemMap.put("BANK_MASTER", itemList);
                }
            }
        }
        return itemMap;
    }

    /**
     * Parses the account-type reply, filling accountTypeList, descriptionList and code as it goes;
     * returns null on a parse error.
     */
    private Map<String, Object> parseAccountType(String xmlDataSet) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(xmlDataSet));
            xmlPullParser.nextTag();
            return readAccountTypeResponse(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same walk as readBankResponse, for account_type rows holding acc_type and description; a
     * non-DataSet root makes require throw.
     */
    private Map<String, Object> readAccountTypeResponse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        Map<String, Object> itemMap = new HashMap<>();
        xmlPullParser.require(XmlPullParser.START_TAG, null, "DataSet");
        while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            if ("service_return_code".equals(name)) {
                xmlPullParser.next();
                code = xmlPullParser.getText();
                xmlPullParser.next();
            } else if ("account_type".equalsIgnoreCase(name) && xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                String accountTypeText = "";
                String description = "";
                while (!(xmlPullParser.next() == XmlPullParser.END_TAG && "account_type".equalsIgnoreCase(xmlPullParser.getName()))) {
                    String tagName = xmlPullParser.getName();
                    if ("acc_type".equalsIgnoreCase(tagName)) {
                        accountTypeText = getText(xmlPullParser);
                    } else if ("description".equalsIgnoreCase(tagName)) {
                        description = getText(xmlPullParser);
                    }
                }
                // Both lists are appended together, which keeps them index-aligned; a row with an
                // empty child is dropped from both.
                if (accountTypeText != null && description != null) {
                    accountTypeList.add(accountTypeText);
                    descriptionList.add(description);
                }
            }
        }
        return itemMap;
    }

    /**
     * Reads the text of the element at the current start tag and leaves the parser on its end tag;
     * for an empty element it returns null and leaves the parser one event past that end tag.
     */
    private String getText(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        xmlPullParser.next();
        String text = xmlPullParser.getText();
        xmlPullParser.next();
        return text;
    }

    /**
     * Copies the text fields into the member fields first, so goToUploadSignature sends exactly
     * what was checked. Checks run in a fixed order and stop at the first failure with a toast.
     */
    private boolean isValidData() {
        accountNum = ((EditText) getView().findViewById(R.id.acc_no)).getText().toString();
        ifscCode = ((EditText) getView().findViewById(R.id.ifsc_code)).getText().toString();
        branchName = ((EditText) getView().findViewById(R.id.branch_name)).getText().toString();
        branchAddress = ((EditText) getView().findViewById(R.id.branch_address)).getText().toString();
        // NSE requires a picked bank code; other gateways require typed bank text.
        if ("NSE".equalsIgnoreCase(gwName)) {
            if (TextUtils.isEmpty(bankCode)) {
                Toast.makeText(getActivity(), "Please select a bank.", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (TextUtils.isEmpty(((EditText) getView().findViewById(R.id.bank)).getText().toString())) {
            Toast.makeText(getActivity(), "Bank is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(branchName)) {
            Toast.makeText(getActivity(), "Branch Name is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(accountType)) {
            Toast.makeText(getActivity(), "Account type is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(accountNum)) {
            Toast.makeText(getActivity(), "Account number is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(ifscCode)) {
            Toast.makeText(getActivity(), "IFSC code is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    /**
     * Marks step three in the host's progress bar; the casts require the host to be a
     * CreateClientActivity.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    /**
     * Repeats the same progress-bar update on resume, before calling super.
     */
    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((CreateClientActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    /**
     * Master lists still loading when the view goes are dropped, with their progress dialog, as
     * their answer would find no view. A new view loads them again.
     */
    @Override
    public void onDestroyView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            Utility.dismissProgressDialog();
        }
        super.onDestroyView();
    }

    /**
     * Copies the incoming arguments so earlier steps' values travel on, then adds the bank fields.
     * The next fragment is added over this one rather than replacing it, and the back-stack entry
     * lets back return here.
     */
    private void goToUploadSignature() {
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        bundle.putString("bankCode", bankCode);
        // bankName is the field text on both paths: the picked bank name on NSE, the typed text
        // otherwise.
        bundle.putString("bankName", ((EditText) getView().findViewById(R.id.bank)).getText().toString());
        bundle.putString("accountNum", accountNum);
        bundle.putString("accountType", accountType);
        // Both the account type code and its shown description are sent.
        bundle.putString("accountType_text", ((TextView) getView().findViewById(R.id.acc_type)).getText().toString());
        bundle.putString("ifscCode", ifscCode);
        bundle.putString("branchName", branchName);
        bundle.putString("branchAddress", branchAddress);
        CreateClientSignatureUploadFragment createClientSignatureUploadFragment = CreateClientSignatureUploadFragment.newInstance();
        createClientSignatureUploadFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createClientSignatureUploadFragment).addToBackStack(CreateClientBankDetailsFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
}
