/*
 * Collects one JPEG signature for each signing applicant, then builds either an NSE
 * create-customer request or a BSE account request from the fragment arguments, chosen by the
 * session's GWNAME value. onViewCreated decides once which signature sections are visible. That
 * visibility then drives both the completeness check in createAccount and which joint-holder
 * fields each request carries. takePhoto stores the chosen applicant number in a field before the
 * picker opens, so onActivityResult knows which slot to fill. After a successful create call,
 * saveCode posts the returned code to the portal service, and every path through the calls ends by
 * closing the progress dialog that createAccount opened.
 */
package com.fenvora.finnsys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.nse.CreateCustomerRequest;
import com.fenvora.finnsys.model.request.BseAccountRequest;
import com.fenvora.finnsys.model.response.BaseResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last step: takes the signature of each applicant (camera or gallery) and creates the account
 * from the arguments the earlier steps collected, then records its BSE client code or NSE IIN for
 * the investor.
 */
public class CreateClientSignatureUploadFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
     * capture from a gallery pick.
     */
    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_GALLERY = 302;
    /**
     * These arrays are indexed by applicant number 1 to 3, and slot 0 is a placeholder. This lets
     * the loops and the applicant field use the number directly, e.g. applicant 2 maps to
     * llSignature2, ivSignature2 and btnSignature2.
     */
    private static final int[] SECTIONS = {0, R.id.llSignature1, R.id.llSignature2, R.id.llSignature3};
    private static final int[] IMAGES = {0, R.id.ivSignature1, R.id.ivSignature2, R.id.ivSignature3};
    private static final int[] BUTTONS = {0, R.id.btnSignature1, R.id.btnSignature2, R.id.btnSignature3};

    /**
     * Holds the Base64 JPEG for each applicant, with the same 1-based indexing. A slot stays null
     * until a picture for it decodes, and createAccount treats a null slot in a visible section as
     * missing.
     */
    private final String[] signatures = new String[4];
    /**
     * The applicant whose signature is being taken, set by takePhoto before the picker opens.
     * While it is still 0, no button has been used yet and onActivityResult ignores any result.
     */
    private int applicant;
    /**
     * The gateway from the session. "NSE", in any case, selects the NSE flow and its argument
     * names; any other value, including null, selects the BSE ones.
     */
    private String gwName;

    public static CreateClientSignatureUploadFragment newInstance() {
        return new CreateClientSignatureUploadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config flags choose between the common layout and the custom one. Both must define the
        // view ids looked up below, or findViewById returns null and the calls on it throw.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_client_signature_upload, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_client_signature_upload, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");
        // Joint holders sign too; the third only when named.
        String holdingNature = arg("holdingNature");
        // Only the holding natures JO, AS and ES show a second section. Any other value, including
        // an empty argument, hides sections 2 and 3.
        boolean joint = "JO".equalsIgnoreCase(holdingNature) || "AS".equalsIgnoreCase(holdingNature) || "ES".equalsIgnoreCase(holdingNature);
        // The key for the third applicant's name differs by gateway: NSE steps pass
        // applicantName3, and BSE steps pass thirdApplicantFirstName.
        boolean third = !TextUtils.isEmpty(arg("NSE".equalsIgnoreCase(gwName) ? "applicantName3" : "thirdApplicantFirstName"));
        view.findViewById(R.id.llSignature2).setVisibility(joint ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.llSignature3).setVisibility(joint && third ? View.VISIBLE : View.GONE);
        // Each button passes its applicant number as a string tag through the photo dialog. The
        // dialog hands that tag back to takePhoto as photoTag.
        for (int i = 1; i <= 3; i++) {
            final String tag = String.valueOf(i);
            view.findViewById(BUTTONS[i]).setOnClickListener(v -> DialogUtil.dialogTakePhoto(getActivity(), tag, (option, photoTag) -> takePhoto(option, photoTag)));
        }
        view.findViewById(R.id.rlProceed).setOnClickListener(v -> createAccount());
    }

    private void takePhoto(String option, String photoTag) {
        // The tag set in onViewCreated is parsed back into the 1-based index. A non-numeric tag
        // would make parseInt throw.
        applicant = Integer.parseInt(photoTag);
        // Any option other than exactly "Camera" opens the gallery picker.
        if ("Camera".equals(option)) {
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small bitmap in the
            // "data" extra, which is what onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and results that arrive before any button was tapped all
        // leave the signatures unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || applicant == 0) {
            return;
        }
        Bitmap bitmap = null;
        // Read errors, such as a content URI that cannot be opened, are logged here and then fall
        // through to the null check below.
        try {
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(getActivity(), "The image could not be read.", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoding as JPEG at quality 80 gives both sources one format. NO_WRAP keeps the
        // Base64 string free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // Picking again for the same applicant replaces that applicant's earlier signature and
        // preview.
        signatures[applicant] = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        ((ImageView) getView().findViewById(IMAGES[applicant])).setImageBitmap(bitmap);
    }

    /**
     * Validates the input, then hands off to the request builder for the gateway. The progress
     * dialog shown here is dismissed later, by saveCode or by showError.
     */
    private void createAccount() {
        for (int i = 1; i <= 3; i++) {
            // Only visible sections are required, so a hidden joint holder never blocks
            // submission. For example, a holding nature outside JO, AS and ES needs only
            // signatures[1].
            if (getView().findViewById(SECTIONS[i]).getVisibility() == View.VISIBLE && signatures[i] == null) {
                Toast.makeText(getActivity(), "Please add the signature of applicant " + i + ".", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            return;
        }
        Utility.showProgressDialog(getActivity());
        // This is the same gwName test used in onViewCreated, so the argument keys read by the
        // chosen builder match those used for the visibility check.
        if ("NSE".equalsIgnoreCase(gwName)) {
            createNseCustomer();
        } else {
            createBseAccount();
        }
    }

    /**
     * A missing arguments bundle and a missing key both give "", and present values are trimmed.
     * So this method never returns null.
     */
    private String arg(String key) {
        String value = getArguments() == null ? null : getArguments().getString(key);
        return value == null ? "" : value.trim();
    }

    /**
     * True only for an argument that is non-empty after trimming, so a value of only spaces counts
     * as absent.
     */
    private boolean has(String key) {
        return !TextUtils.isEmpty(arg(key));
    }

    /**
     * Removes every occurrence of "/finnsys/app/" from the configured base URL, so a base ending
     * in that path loses the suffix.
     */
    private String baseUrl() {
        return URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", "");
    }

    private void createBseAccount() {
        // getBoolean returns false when the key is absent, so a missing flag means the applicant
        // is not a minor. Unlike arg, this line needs getArguments to be non-null.
        boolean minor = getArguments().getBoolean("minor");
        BseAccountRequest request = new BseAccountRequest();
        request.setUserName(SessionUtil.getValueForKey(getActivity(), "username"));
        request.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
        request.setBaseUrl(baseUrl());
        request.setClientCode(arg("clientCode"));
        request.setApplicantFirstName(arg("applicantFirstName"));
        request.setApplicantLastName(arg("applicantLastName"));
        request.setTaxStatus(arg("taxStatus"));
        request.setApplicantGender(arg("gender"));
        request.setApplicantDob(arg("dob"));
        request.setOccupationCode(arg("occupation"));
        request.setHoldingNature(arg("holdingNature"));
        // A minor's own PAN is not sent; the guardian block further down is filled for minors
        // instead.
        if (!minor) {
            request.setApplicantPan(arg("pan1"));
        }
        // The joint-holder fields follow the section visibility set in onViewCreated rather than
        // re-reading holdingNature. This keeps them matched to what the signature check required.
        if (getView().findViewById(R.id.llSignature2).getVisibility() == View.VISIBLE) {
            request.setSecondApplicantFirstName(arg("secondApplicantFirstName"));
            request.setSecondApplicantLastName(arg("secondApplicantLastName"));
            request.setSecondApplicantDob(arg("secondApplicantDob"));
            request.setSecondApplicantPan(arg("pan2"));
            request.setSecondApplicantSignature(signatures[2]);
        }
        if (getView().findViewById(R.id.llSignature3).getVisibility() == View.VISIBLE) {
            request.setThirdApplicantFirstName(arg("thirdApplicantFirstName"));
            request.setThirdApplicantLastName(arg("thirdApplicantLastName"));
            request.setThirdApplicantDob(arg("thirdApplicantDob"));
            request.setThirdApplicantPan(arg("pan3"));
            request.setThirdApplicantSignature(signatures[3]);
        }
        // For minors, guardian name, date of birth and PAN come from the guardian arguments
        // collected earlier.
        if (minor) {
            request.setGuardianFirstName(arg("guardianFirstName"));
            request.setGuardianLastName(arg("guardianLastName"));
            request.setGuardianDob(arg("guardianDob"));
            request.setGuardianPan(arg("guardianPan"));
        }
        // The bank, address and contact fields below are always set, as "" when their argument is
        // absent.
        request.setAccountType1(arg("accountType"));
        request.setAccountTypeText1(arg("accountType_text"));
        request.setAccountNo1(arg("accountNum"));
        request.setIfscCode1(arg("ifscCode"));
        request.setBankName(arg("bankName"));
        request.setBankBranch(arg("branchName"));
        request.setApplicantAddLine1(arg("address1"));
        request.setApplicantAddLine2(arg("address2"));
        request.setApplicantCity(arg("city"));
        request.setApplicantState(arg("state"));
        request.setApplicantStateText(arg("state_text"));
        request.setApplicantPinCode(arg("pin"));
        request.setApplicantEmail(arg("email"));
        request.setApplicantMobile(arg("mobile"));
        // NRI address fields are filled only when the earlier step set nriDetailsRequired.
        if (getArguments().getBoolean("nriDetailsRequired")) {
            request.setNriAddLine1(arg("nriAddress1"));
            request.setNriAddLine2(arg("nriAddress2"));
            request.setNriCity(arg("nriCity"));
            request.setNriState(arg("nriState"));
            request.setNriPinCode(arg("nriPin"));
            request.setNriCountry(arg("nriCountry"));
        }
        // A nominee is sent only when a name was given. The relation is sent with it and has no
        // check of its own.
        if (has("nomineeName")) {
            request.setNomineeName1(arg("nomineeName"));
            request.setNomineeRelation1(arg("nomineeRelation"));
        }
        request.setPlaceOfBirth(arg("placeOfBirth"));
        request.setCountryOfBirth(arg("countryOfBirth"));
        request.setIncomeSlab(arg("annualIncome"));
        // The first applicant's signature is always sent; createAccount has already ensured it is
        // present, because section 1 is never hidden here.
        request.setApplicantSignature(signatures[1]);
        RestClient.createBseAccount(request, new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Success needs both a parsed body and its success flag. The client code that is
                // saved is the one this request sent, not a value taken from the reply.
                if (response.body() != null && response.body().isSuccess()) {
                    saveCode("savebsecode", "bsecode", arg("clientCode"), "Your BSE client code is ");
                } else {
                    // Prefers the server's message. With no body, the HTTP status is appended to
                    // the generic text, e.g. a 500 reply shows that text followed by 500.
                    showError(response.body() != null ? response.body().getMessage() : getString(R.string.error_generic_with_error_code) + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network or conversion failures show the throwable's message after the generic
                // text.
                showError(getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        });
    }

    private void createNseCustomer() {
        CreateCustomerRequest.ServiceRequest request = new CreateCustomerRequest.ServiceRequest();
        // Minors send an empty PAN, as in the BSE request.
        request.pan = getArguments().getBoolean("minor") ? "" : arg("pan1");
        request.dob = arg("dob");
        request.investorName = arg("applicantName1");
        request.addr1 = arg("address1");
        request.addr2 = arg("address2");
        request.city = arg("city");
        request.pincode = arg("pin");
        request.state = arg("state");
        request.mobileNo = arg("mobile");
        request.email = arg("email");
        request.occupation = arg("occupation");
        request.taxStatus = arg("taxStatus");
        request.holdingNature = arg("holdingNature");
        // The NSE bank field is filled from the bankCode argument, not from bankName.
        request.bankName = arg("bankCode");
        request.branchName = arg("branchName");
        request.branchAddr1 = arg("branchAddress");
        request.accountType = arg("accountType");
        request.accNo = arg("accountNum");
        request.ifscCode = arg("ifscCode");
        if (getArguments().getBoolean("nriDetailsRequired")) {
            request.nriAddr1 = arg("nriAddress1");
            request.nriAddr2 = arg("nriAddress2");
            request.nriCity = arg("nriCity");
            request.nriState = arg("nriState");
            request.nriPincode = arg("nriPin");
            request.nriCountry = arg("nriCountry");
        }
        // A single nominee gets the whole share: the count is "1" and the percent is "100".
        if (has("nomineeName")) {
            request.noOfNominee = "1";
            request.nominee1Name = arg("nomineeName");
            request.nominee1Relation = arg("nomineeRelation");
            request.nominee1Percent = "100";
        }
        if (getArguments().getBoolean("minor")) {
            request.guardianName = arg("guardianName");
            request.guardianPan = arg("guardianPan");
        }
        // The jh1 fields take the second applicant's arguments and the jh2 fields take the
        // third's. Each set is filled only when its section is shown.
        if (getView().findViewById(R.id.llSignature2).getVisibility() == View.VISIBLE) {
            request.jh1Name = arg("applicantName2");
            request.jh1Pan = arg("pan2");
            request.jh1Email = arg("email2");
            request.jh1MobileNo = arg("mobile2");
        }
        if (getView().findViewById(R.id.llSignature3).getVisibility() == View.VISIBLE) {
            request.jh2Name = arg("applicantName3");
            request.jh2Pan = arg("pan3");
            request.jh2Email = arg("email3");
            request.jh2MobileNo = arg("mobile3");
        }
        CreateCustomerRequest body = new CreateCustomerRequest();
        body.setRequest(request);
        // The credentials, base URL and API name go as separate parameters next to the request
        // body.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", SessionUtil.getValueForKey(getActivity(), "username"));
        params.put("password", SessionUtil.getValueForKey(getActivity(), "password"));
        try {
            // The base URL is URL-encoded as UTF-8. If encoding throws, the raw value is sent
            // instead.
            params.put("baseUrl", URLEncoder.encode(baseUrl(), "UTF-8"));
        } catch (Exception e) {
            params.put("baseUrl", baseUrl());
        }
        params.put("apiName", "CREATECUSTOMER");
        RestClient.callCreateCustomer(body, params, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply body is parsed as XML. A null body or malformed XML gives an empty or
                // partial map, which then fails the check below.
                Map<String, String> reply = parseReply(response.body());
                // Success means service_return_code is exactly "0" and a non-empty iin came back.
                // The keys are lower case because parseReply lowercases tag names.
                if ("0".equals(reply.get("service_return_code")) && !TextUtils.isEmpty(reply.get("iin"))) {
                    saveCode("savenseiin", "iin", reply.get("iin"), "Your IIN is ");
                } else {
                    // Shows the service's return_msg when the reply had one; otherwise the generic
                    // text with the HTTP status code.
                    showError(reply.containsKey("return_msg") ? reply.get("return_msg") : getString(R.string.error_generic_with_error_code) + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showError(getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        });
    }

    /** The text of each element of the NSE reply, by tag. */
    private Map<String, String> parseReply(String xml) {
        // Tags are treated as flat, without nesting, so an element's text is stored under its own
        // tag name wherever it sits in the tree.
        Map<String, String> reply = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Holds the name of the most recently opened tag and is cleared on any end tag. For
            // example, in <a><b>x</b>y</a> only b maps to x, and y is dropped.
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Tag names are lowercased, so SERVICE_RETURN_CODE and service_return_code map
                    // to the same key.
                    tag = parser.getName().toLowerCase();
                } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                    // A later element with the same tag overwrites an earlier one, so a repeated
                    // tag keeps its last text.
                    reply.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            // A parse error keeps whatever was collected before it, so callers may get a partial
            // map.
            e.printStackTrace();
        }
        return reply;
    }

    /** Records the new account's code for the investor at the advisor's portal. */
    private void saveCode(String svc, String key, String code, String shown) {
        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        params.put("svc", svc);
        // The investor id key depends on a session flag. When individualPortfolioView parses as
        // true, currentInvestorId is used; otherwise investorId is used. A missing flag parses as
        // false.
        params.put("invid", SessionUtil.getValueForKey(getActivity(),
                Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView")) ? "currentInvestorId" : "investorId"));
        // The code goes under the caller's key, bsecode or iin, and svc names the matching save
        // service.
        params.put(key, code);
        RestClient.callService(getActivity(), params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // Only code 1 counts as saved. Any other value shows msg, or the generic error
                    // when msg is absent.
                    if (reply.getInt("code") == 1) {
                        // The message joins the caller's prefix, the code and a full stop, e.g.
                        // "Your IIN is " followed by the returned iin.
                        DialogUtil.showErrorDialog(getActivity(), "Account created", shown + code + ".");
                        return;
                    }
                    showError(reply.optString("msg", getString(R.string.generic_error)));
                } catch (Exception e) {
                    // A non-JSON body or a missing "code" field ends here.
                    showError(getString(R.string.generic_error));
                }
            }

            @Override
            public void onResponseError() {
                // Only the progress dialog is closed here; this fragment shows no message of its
                // own for this case.
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showError(getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        }));
    }

    /**
     * Every failure path in this fragment goes through here, so the progress dialog opened in
     * createAccount is closed before the message appears.
     */
    private void showError(String message) {
        Utility.dismissProgressDialog();
        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), message);
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    /**
     * Both becoming visible and resuming set the progress bar to step four and show it. Both
     * assume the host is CreateClientActivity; otherwise the cast throws.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((CreateClientActivity) getActivity()).showHideState(true);
        // The host's step indicator is updated before the superclass's onResume runs.
        super.onResume();
    }
}
