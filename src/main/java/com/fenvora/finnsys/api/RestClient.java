/*
 * Static entry points for the remote calls shown here. Each method asks RetrofitUtil for a service
 * bound to one base URL and a timeout and invokes a single endpoint. It then either enqueues the
 * call with the caller's Callback, so the result arrives asynchronously, or hands back an RxJava
 * Observable for the caller to subscribe to. Endpoints answering with raw text use getClient with
 * Callback<String>, while those mapped to response model types use getGsonClient. No state is kept
 * between calls, and RetrofitUtil is asked for a client on every invocation. Where a Context is
 * taken it is passed to getClient; for callService and callLogin it also picks the base URL.
 */
package com.fenvora.finnsys.api;

import android.content.Context;

import com.fenvora.finnsys.common.RetrofitUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.model.nse.AchMandateRegistrationsRequest;
import com.fenvora.finnsys.model.nse.AdditionalBankMandateRequest;
import com.fenvora.finnsys.model.nse.CreateCustomerRequest;
import com.fenvora.finnsys.model.nse.IinDetailsRequest;
import com.fenvora.finnsys.model.nse.PurchaseTransactionRequest;
import com.fenvora.finnsys.model.nse.RedemptionTransactionRequest;
import com.fenvora.finnsys.model.nse.SwitchTransactionRequest;
import com.fenvora.finnsys.model.request.AccountRequest;
import com.fenvora.finnsys.model.request.BseAccountRequest;
import com.fenvora.finnsys.model.request.ChannelLoginRequest;
import com.fenvora.finnsys.model.request.CreateContractRequest;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.request.ExecuteVerificationRequest;
import com.fenvora.finnsys.model.request.OnboardingLoginRequest;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.request.VideoExecuteRequest;
import com.fenvora.finnsys.model.response.AadhaarExecuteResponse;
import com.fenvora.finnsys.model.response.AccountCreateResponse;
import com.fenvora.finnsys.model.response.BaseResponse;
import com.fenvora.finnsys.model.response.CancelledChequeExecuteResponse;
import com.fenvora.finnsys.model.response.CaptchaResponse;
import com.fenvora.finnsys.model.response.ChannelLoginResponse;
import com.fenvora.finnsys.model.response.CheckKycResponse;
import com.fenvora.finnsys.model.response.CreateContractResponse;
import com.fenvora.finnsys.model.response.DLExecuteResponse;
import com.fenvora.finnsys.model.response.ExecutePOIResponse;
import com.fenvora.finnsys.model.response.ExecuteVerificationResponse;
import com.fenvora.finnsys.model.response.GenerateTransactionIdResponse;
import com.fenvora.finnsys.model.response.IpApiJsonResponse;
import com.fenvora.finnsys.model.response.OnboardingLoginResponse;
import com.fenvora.finnsys.model.response.PassportExecuteResponse;
import com.fenvora.finnsys.model.response.PennyTransferExecuteResponse;
import com.fenvora.finnsys.model.response.SaveEsignedContractResponse;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;
import com.fenvora.finnsys.model.response.VerifyBankAccountExecuteResponse;
import com.fenvora.finnsys.model.response.VideoExecuteResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Callback;

public class RestClient {

    /**
     * Timeout handed to RetrofitUtil by every method below except the callService overload that
     * takes its own connectionTimeout; its unit is whatever RetrofitUtil applies.
     */
    private final static int DEFAULT_TIMEOUT = 60;

    /**
     * Delegates to the overload below with DEFAULT_TIMEOUT, so both go through one request path
     * and params become the request data of the callService endpoint.
     */
    public static void callService(Context context, Map<String, Object> params, Callback<String> callback) {
        callService(context, DEFAULT_TIMEOUT, params, callback);
    }

    /**
     * The base URL is looked up from the Context at call time rather than fixed, and the Context
     * is also handed to getClient; enqueue returns at once and the callback later receives either
     * the String body or the failure.
     */
    public static void callService(Context context, int connectionTimeout, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient(URLConstants.getBaseUrl(context), connectionTimeout, context).callService(params).enqueue(callback);
    }

    /**
     * Same Context-based base URL lookup as callService but a separate login endpoint, always with
     * DEFAULT_TIMEOUT.
     */
    public static void callLogin(Context context, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient(URLConstants.getBaseUrl(context), DEFAULT_TIMEOUT, context).callLogin(params).enqueue(callback);
    }

    /**
     * Unlike the methods above, getClient is called without a Context and with a fixed wrapper
     * base URL; the arn value is the only input sent.
     */
    public static void callWrapper(String arn, Callback<String> callback) {
        RetrofitUtil.getClient("https://www.sample-advisor.example/wrapper/", DEFAULT_TIMEOUT).callWrapper(arn).enqueue(callback);
    }

    /**
     * Shares the wrapper base URL with callWrapper; the mobile string is the only input.
     */
    public static void getAdvisorInfo(String mobile, Callback<String> callback) {
        RetrofitUtil.getClient("https://www.sample-advisor.example/wrapper/", DEFAULT_TIMEOUT).getAdvisorInfo(mobile).enqueue(callback);
    }

    /**
     * serviceName selects the target on the parent endpoint and params carry its inputs; the base
     * URL here is the site root, one level above the wrapper path used above.
     */
    public static void callFinnsysParent(String serviceName, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient("https://www.sample-advisor.example/", DEFAULT_TIMEOUT).callFinnsysParent(serviceName, params).enqueue(callback);
    }

    /**
     * The Observable is returned instead of enqueuing, so nothing is sent from here; the caller's
     * subscription drives the request and receives the String body, or the error through onError.
     */
    public static Observable<String> getMasters(Integer masterType) {
        return RetrofitUtil.getClient("https://www.sample-advisor.example/", DEFAULT_TIMEOUT).getMasters(masterType);
    }

    /**
     * Same pattern as getMasters, keyed by a type string instead of an Integer.
     */
    public static Observable<String> getBseMaster(String type) {
        return RetrofitUtil.getClient("https://www.sample-advisor.example/", DEFAULT_TIMEOUT).getBseMaster(type);
    }

    /**
     * NSE calls
     */
    public static void callCreateCustomer(CreateCustomerRequest body, Map<String, Object> params, Callback<String> callback) {
        // Each NSE method below sends a typed request body together with params to one shared
        // versioned base URL; that literal is repeated in every method of the group, so a change
        // to it must be made in all of them.
        RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).callCreateCustomer(body, params).enqueue(callback);
    }

    public static void callIinDetails(IinDetailsRequest body, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).callIinDetails(body, params).enqueue(callback);
    }

    /**
     * Returns an Observable like fetchAchMandateReport below, and both take the same
     * AdditionalBankMandateRequest body type.
     */
    public static Observable<String> fetchAddlBankMandate(AdditionalBankMandateRequest body, Map<String, Object> params) {
        return RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).fetchAddlBankMandate(body, params);
    }

    /**
     * Purchase, redemption and switch orders each post their own request type through the same
     * pattern; the callback gets the raw String reply and the caller must parse it.
     */
    public static void callPurchaseTransaction(PurchaseTransactionRequest body, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).callPurchaseTransaction(body, params).enqueue(callback);
    }

    public static void callRedemptionTransaction(RedemptionTransactionRequest body, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).callRedemptionTransaction(body, params).enqueue(callback);
    }

    public static void callSwitchTransaction(SwitchTransactionRequest body, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).callSwitchTransaction(body, params).enqueue(callback);
    }

    /**
     * Registers a mandate from the AchMandateRegistrationsRequest and reports back asynchronously
     * through the callback.
     */
    public static void createMandate(AchMandateRegistrationsRequest body, Map<String, Object> params, Callback<String> callback) {
        RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).createMandate(body, params).enqueue(callback);
    }

    public static Observable<String> fetchAchMandateReport(AdditionalBankMandateRequest body, Map<String, Object> params) {
        return RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).fetchAchMandateReport(body, params);
    }

    /**
     * Takes only params, with no request body, unlike the other NSE calls.
     */
    public static Observable<String> fetchNseMaster(Map<String, Object> params) {
        return RetrofitUtil.getClient("https://api.sample-backend.example/nse/v1/", DEFAULT_TIMEOUT).fetchNseMaster(params);
    }

    /**
     * BSE calls
     */
    public static Observable<String> callMFOrder(Object body) {
        // BSE methods here accept the body as a plain Object, so any type the client can serialise
        // is accepted; callMFOrder alone returns an Observable rather than enqueuing.
        return RetrofitUtil.getClient("https://www.bsestarmf.in/", DEFAULT_TIMEOUT).callMFOrder(body);
    }

    public static void callMFUploadService(Object body, Callback<String> callback) {
        RetrofitUtil.getClient("https://www.bsestarmf.in/", DEFAULT_TIMEOUT).callMFUploadService(body).enqueue(callback);
    }

    public static void callStarMFWebService(Object body, Callback<String> callback) {
        RetrofitUtil.getClient("https://www.bsestarmf.in/", DEFAULT_TIMEOUT).callStarMFWebService(body).enqueue(callback);
    }

    /**
     * Unlike the calls above, this uses getGsonClient and a different base URL, so the reply
     * arrives parsed as BaseResponse.
     */
    public static void createBseAccount(BseAccountRequest body, Callback<BaseResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/bse/v2/", DEFAULT_TIMEOUT).createBseAccount(body).enqueue(callback);
    }

    public static void fetchMyBalance(Map<String, String> fields, Callback<String> callback) {
        // The base URL is the bare host, so the service interface's path is resolved from the
        // root; the String map is passed as the request fields.
        RetrofitUtil.getClient("https://api.sample-backend.example", DEFAULT_TIMEOUT).fetchMyBalance(fields).enqueue(callback);
    }

    /**
     * Requires a HashMap rather than any Map, unlike fetchMyBalance, but otherwise reaches the
     * same host the same way.
     */
    public static void redeemBalance(HashMap<String, String> fields, Callback<String> callback) {
        RetrofitUtil.getClient("https://api.sample-backend.example", DEFAULT_TIMEOUT).redeemBalance(fields).enqueue(callback);
    }

    /**
     * KYC calls
     */
    public static void channelLogin(ChannelLoginRequest body, Callback<ChannelLoginResponse> callback) {
        // KYC calls below use getGsonClient so each callback receives its own response model;
        // channelLogin sends only a request body, with no token.
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).channelLogin(body).enqueue(callback);
    }

    public static void createCaptcha(Callback<CaptchaResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).createCaptcha().enqueue(callback);
    }

    /**
     * The callback receives a list of CaptchaResponse rather than a single object; the text and id
     * are passed as two separate values.
     */
    public static void verifyCaptcha(String captchaText, String captchaId, Callback<List<CaptchaResponse>> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).verifyCaptcha(captchaText, captchaId).enqueue(callback);
    }

    /**
     * The accessToken travels separately from the body; the token-bearing methods below follow the
     * same shape.
     */
    public static void onboardingLogin(String accessToken, OnboardingLoginRequest body, Callback<OnboardingLoginResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).onboardingLogin(accessToken, body).enqueue(callback);
    }

    public static void uploadDocument(String apiToken, MultipartBody.Part type, MultipartBody.Part doc, Callback<UploadDocumentResponse> callback) {
        // Goes to a different host than the rest of the KYC group and authenticates with apiToken;
        // the document type and the file travel as two separate multipart parts.
        RetrofitUtil.getGsonClient("https://persist.signzy.tech", DEFAULT_TIMEOUT).uploadDocument(apiToken, type, doc).enqueue(callback);
    }

    /**
     * From here through generateTransactionId, every method takes DocumentExecuteRequest as the
     * body and differs only in the endpoint invoked and the response model its callback receives.
     */
    public static void executePOI(String accessToken, DocumentExecuteRequest body, Callback<ExecutePOIResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executePOI(accessToken, body).enqueue(callback);
    }

    public static void executeAadhaar(String accessToken, DocumentExecuteRequest body, Callback<AadhaarExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executeAadhaar(accessToken, body).enqueue(callback);
    }

    public static void executeDL(String accessToken, DocumentExecuteRequest body, Callback<DLExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executeDL(accessToken, body).enqueue(callback);
    }

    public static void executePassport(String accessToken, DocumentExecuteRequest body, Callback<PassportExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executePassport(accessToken, body).enqueue(callback);
    }

    public static void executeCancelledCheque(String accessToken, DocumentExecuteRequest body, Callback<CancelledChequeExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executeCancelledCheque(accessToken, body).enqueue(callback);
    }

    public static void executePennyTransfer(String accessToken, DocumentExecuteRequest body, Callback<PennyTransferExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executePennyTransfer(accessToken, body).enqueue(callback);
    }

    /**
     * Named only execute, yet its callback expects VerifyBankAccountExecuteResponse; pick the
     * method by its response type, not by its name.
     */
    public static void execute(String accessToken, DocumentExecuteRequest body, Callback<VerifyBankAccountExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).execute(accessToken, body).enqueue(callback);
    }

    public static void generateTransactionId(String accessToken, DocumentExecuteRequest body, Callback<GenerateTransactionIdResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).generateTransactionId(accessToken, body).enqueue(callback);
    }

    /**
     * Uses its own VideoExecuteRequest body instead of DocumentExecuteRequest.
     */
    public static void executeVideo(String accessToken, VideoExecuteRequest body, Callback<VideoExecuteResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executeVideo(accessToken, body).enqueue(callback);
    }

    public static void executeVerificationRequest(String accessToken, ExecuteVerificationRequest body, Callback<ExecuteVerificationResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).executeVerificationRequest(accessToken, body).enqueue(callback);
    }

    /**
     * Contract creation takes CreateContractRequest, while saving the signed contract below goes
     * back to DocumentExecuteRequest.
     */
    public static void createContractRequest(String accessToken, CreateContractRequest body, Callback<CreateContractResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).createContractRequest(accessToken, body).enqueue(callback);
    }

    public static void saveEsignedContractRequest(String accessToken, DocumentExecuteRequest body, Callback<SaveEsignedContractResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).saveEsignedContractRequest(accessToken, body).enqueue(callback);
    }

    public static void updateForm(String accessToken, UpdateFormRequest body, Callback<UpdateFormResponse> callback) {
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).updateForm(accessToken, body).enqueue(callback);
    }

    public static void checkKYCStatus(String arn, String investorId, String pan, Callback<CheckKycResponse> callback) {
        // Sends arn, investorId and pan as three separate values with no access token, unlike the
        // neighbouring KYC calls.
        RetrofitUtil.getGsonClient("https://api.sample-backend.example/kyc/v1/", DEFAULT_TIMEOUT).checkKYCStatus(arn, investorId, pan).enqueue(callback);
    }

    public static void checkVersion(Context context, Map<String, Object> params, Callback<String> callback) {
        // Passes the Context to getClient like callService does, but with the fixed wrapper base
        // URL rather than one looked up from the Context.
        RetrofitUtil.getClient("https://www.sample-advisor.example/wrapper/", DEFAULT_TIMEOUT, context).checkVersion(params).enqueue(callback);
    }

    public static void createTxnAccount(String finapinOnboardingToken, AccountRequest body, Callback<AccountCreateResponse> callback) {
        // The onboarding token is passed as its own argument, and the reply from the bare host is
        // parsed into AccountCreateResponse.
        RetrofitUtil.getGsonClient("https://api.sample-backend.example", DEFAULT_TIMEOUT).createTxnAccount(finapinOnboardingToken, body).enqueue(callback);
    }

    /**
     * Location fetch
     */
    public static void ipApiJson(Callback<IpApiJsonResponse> callback) {
        // Takes no input at all; the reply is parsed into IpApiJsonResponse for the location
        // lookup.
        RetrofitUtil.getGsonClient("https://ipapi.co", DEFAULT_TIMEOUT).ipApiJson().enqueue(callback);
    }
}
