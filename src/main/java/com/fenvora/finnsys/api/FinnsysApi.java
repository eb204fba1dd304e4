/*
 * Declares the Retrofit endpoint contract, from which a generated proxy builds one HTTP request
 * per method call; the interface holds no state. Most methods return Call<String> or
 * Observable<String> carrying the raw response text, while the onboarding methods return typed
 * models produced by the converter. Relative paths resolve against the base URL of the Retrofit
 * instance that creates the proxy, but a path starting with '/' resolves against the host root
 * instead. Several methods share one endpoint (callApi, onboardings/execute, the StarMFWebService
 * path) and differ only in request body, query map or declared response type.
 */
package com.fenvora.finnsys.api;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface FinnsysApi {

    @FormUrlEncoded
    @POST("master.login.asp")
    Call<String> callLogin(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("master.service.asp")
    Call<String> callService(@FieldMap Map<String, Object> map);

    /**
     * serviceName is URL-encoded into the path, so a value containing '/' becomes %2F rather than
     * an extra path segment. The queryMap entries are appended as query parameters.
     */
    @GET("mftools/json/{serviceName}")
    Call<String> callFinnsysParent(@Path("serviceName") String serviceName,
                                          @QueryMap Map<String, Object> queryMap);

    /**
     * This is the same endpoint as getAdvisorInfo; this method passes arn, while getAdvisorInfo
     * passes mob.
     */
    @GET("getArnInfo.php")
    Call<String> callWrapper(@Query("arn") String arn);

    /**
     * The Object body goes through whichever converter the Retrofit instance has, and the two
     * static headers mark the body as SOAP XML.
     */
    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @POST("StarMFWebService/StarMFWebService.svc/Secure")
    Call<String> callStarMFWebService(@Body Object obj);

    /**
     * This request is identical to callStarMFWebService, with the same path, headers and body
     * handling.
     */
    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @POST("StarMFWebService/StarMFWebService.svc/Secure")
    Call<String> callMFUploadService(@Body Object obj);

    /**
     * An Observable return type needs an RxJava call adapter, and each subscription issues its own
     * request.
     */
    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @POST("MFOrderEntry/MFOrder.svc/Secure")
    io.reactivex.Observable<String> callMFOrder(@Body Object obj);

    /**
     * If masterType is null, Retrofit leaves master_typ out of the query string.
     */
    @GET("mftools/json/api.master.php")
    io.reactivex.Observable<String> getMasters(@Query("master_typ") Integer masterType);

    @GET("/mypurse/getAvailableBalance")
    Call<String> fetchMyBalance(@QueryMap Map<String, String> paramsMap);

    /**
     * The form-body rules of callLogin apply here too, but only a HashMap is accepted.
     */
    @FormUrlEncoded
    @POST("/mypurse/redeem")
    Call<String> redeemBalance(@FieldMap HashMap<String, String> paramsMap);

    /**
     * All callApi POSTs share one path and send their request object as the body. The caller's map
     * becomes the query string, so the body type and the map are the only things that tell the
     * operations apart.
     */
    @POST("callApi")
    retrofit2.Call<String> callIinDetails(@Body IinDetailsRequest iinDetailsRequest, @QueryMap Map<String, Object> map);

    @POST("callApi")
    retrofit2.Call<String> callCreateCustomer(@Body CreateCustomerRequest createCustomerRequest, @QueryMap Map<String, Object> map);

    @POST("callApi")
    retrofit2.Call<String> callPurchaseTransaction(@Body PurchaseTransactionRequest purchaseTransactionRequest, @QueryMap Map<String, Object> map);

    @POST("callApi")
    retrofit2.Call<String> callRedemptionTransaction(@Body RedemptionTransactionRequest redemptionTransactionRequest, @QueryMap Map<String, Object> map);

    @POST("callApi")
    retrofit2.Call<String> callSwitchTransaction(@Body SwitchTransactionRequest switchTransactionRequest, @QueryMap Map<String, Object> map);

    @POST("callApi")
    retrofit2.Call<String> createMandate(@Body AchMandateRegistrationsRequest achMandateRegistrationsRequest, @QueryMap Map<String, Object> map);

    /**
     * Unlike the other callApi methods, this is a GET with no body, so everything travels in the
     * query map.
     */
    @GET("callApi")
    Observable<String> fetchNseMaster(@QueryMap Map<String, Object> map);

    /**
     * This method is declared exactly like fetchAchMandateReport, so what the server returns
     * depends only on the body and map the caller builds.
     */
    @POST("callApi")
    Observable<String> fetchAddlBankMandate(@Body AdditionalBankMandateRequest request, @QueryMap Map<String, Object> map);

    @POST("callApi")
    Observable<String> fetchAchMandateReport(@Body AdditionalBankMandateRequest request, @QueryMap Map<String, Object> map);

    /**
     * The request uses the websvc path rather than the json path used by callFinnsysParent, and
     * the same %2F encoding applies to serviceName.
     */
    @GET("mftools/websvc/{serviceName}")
    io.reactivex.Observable<String> getBseMaster(@Path("serviceName") String serviceName);

    // Onboarding APIs
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("organs/captchax/captchas")
    Call<CaptchaResponse> createCaptcha();

    /**
     * It uses the same path as createCaptcha but sends a GET with the typed text and captcha id as
     * query parameters, and the reply is decoded as a list.
     */
    @GET("organs/captchax/captchas")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<CaptchaResponse>> verifyCaptcha(@Query("text") String captchaText, @Query("id") String captchaId);

    /**
     * The token is sent per call as the Authorization header, and a null token means the header is
     * left out.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/login")
    Call<OnboardingLoginResponse> onboardingLogin(@Header("Authorization") String identityToken, @Body OnboardingLoginRequest onboardingLoginRequest);

    /**
     * Any null argument is dropped from the query string, not sent empty.
     */
    @GET("status")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<CheckKycResponse> checkKYCStatus(@Query("arn") String arn, @Query("investorId") String investorId, @Query("pan") String pan);

    /**
     * This is the only login here that sends no Authorization header, and its response goes
     * through the JSON converter.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("channels/login")
    Call<ChannelLoginResponse> channelLogin(@Body ChannelLoginRequest channelLoginRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/updateForm")
    Call<UpdateFormResponse> updateForm(@Header("Authorization") String identityToken, @Body UpdateFormRequest updateFormRequest);

    /**
     * endUrl replaces the relative path entirely. An absolute URL is used as is; a relative one is
     * resolved against the base URL.
     */
    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<AccountCreateResponse> createTxnAccount(@Url String endUrl, @Body AccountRequest account);

    @Multipart
    @Headers("Accept: application/json")
    @POST("/api/files/upload")
    Call<UploadDocumentResponse> uploadDocument(@Header("Authorization") String token, @Part MultipartBody.Part docType, @Part MultipartBody.Part image);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/contract")
    Call<CreateContractResponse> createContractRequest(@Header("Authorization") String token, @Body CreateContractRequest createContractRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<SaveEsignedContractResponse> saveEsignedContractRequest(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    /**
     * All the onboardings/execute methods post to the same path, and most use
     * DocumentExecuteRequest. Only the declared response type differs, so the caller must pick the
     * method whose response model matches the step requested in the body.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<VerifyBankAccountExecuteResponse> execute(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<PennyTransferExecuteResponse> executePennyTransfer(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<CancelledChequeExecuteResponse> executeCancelledCheque(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<ExecutePOIResponse> executePOI(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    /**
     * This method posts its own request type to the shared execute path instead of
     * DocumentExecuteRequest.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<ExecuteVerificationResponse> executeVerificationRequest(@Header("Authorization") String token, @Body ExecuteVerificationRequest executeVerificationRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<GenerateTransactionIdResponse> generateTransactionId(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    /**
     * executeVideo also sends a dedicated request type, VideoExecuteRequest.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<VideoExecuteResponse> executeVideo(@Header("Authorization") String token, @Body VideoExecuteRequest videoExecuteRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<PassportExecuteResponse> executePassport(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<DLExecuteResponse> executeDL(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("onboardings/execute")
    Call<AadhaarExecuteResponse> executeAadhaar(@Header("Authorization") String token, @Body DocumentExecuteRequest documentExecuteRequest);

    @GET("getArnInfo.php")
    Call<String> getAdvisorInfo(@Query("mob") String mob);

    /**
     * Every map entry becomes a query parameter, and a null key or value throws before the call is
     * made.
     */
    @GET("app.versions.php")
    Call<String> checkVersion(@QueryMap Map<String, Object> paramMap);

    /**
     * The root-relative '/json' ignores any base path, and the static User-Agent header is sent on
     * every call.
     */
    @GET("/json")
    @Headers({"User-Agent: Finnsys"})
    Call<IpApiJsonResponse> ipApiJson();

    /**
     * The response body is decoded straight into BaseResponse, and no static headers are set.
     */
    @POST("account")
    Call<BaseResponse> createBseAccount(@Body BseAccountRequest bseAccountRequest);

}
