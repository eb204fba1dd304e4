/*
 * Shared base for KYC document steps. Tapping the pick area launches pickIntent; the chosen
 * content is read fully into memory and posted as a multipart upload tagged with documentType, and
 * the returned URL goes to the subclass's onUploaded. A subclass then builds request(url) and
 * passes a Callback from executed, whose Reader turns the service's reply into the details text
 * and reveals Proceed. showProgress swaps the pick area for the spinner while calls run, and each
 * callback returns early once the fragment is detached. The static showError and push helpers are
 * also used by other KYC screens.
 */
package com.fenvora.finnsys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.response.ExecuteResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A KYC step that takes one document from the device (a picked image, or a recorded video), uploads
 * it to the document store and hands its address to the step, which has the KYC service read it.
 */
public abstract class KYCDocumentFragment extends Fragment implements IFragmentBackPressedListener {
    /**
     * Request code for the pick started in onViewCreated; onActivityResult checks it.
     */
    private static final int PICK_DOCUMENT = 41;
    /**
     * These views are protected so subclasses can set titles, the preview and the consent box.
     * They are bound in onViewCreated and are null before it runs.
     */
    protected TextView tvTitle, tvDetails, tvPick;
    protected ImageView imgDocument;
    protected CheckBox cbConsent;
    protected View llPick, rlProceed;
    protected ProgressBar progressBar;

    /** What the service reads from the document, as shown to the user (null: nothing to go on with). */
    interface Reader<T> {
        String read(T response);
    }

    /** The document's type at the store and the service, e.g. "pan". */
    protected abstract String documentType();

    /**
     * Called with the store's URL once an upload succeeds. The spinner is still showing at that
     * point, so the implementation's follow-up call must end it, as the callbacks from executed
     * and failed both do.
     */
    protected abstract void onUploaded(String url);

    /**
     * Run by the Proceed button, which executed makes visible only after a non-null read.
     */
    protected abstract void proceed();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config flags choose the common or the custom layout. Both must define the ids bound in
        // onViewCreated.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_kyc_document, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_kyc_document, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDetails = view.findViewById(R.id.tvDetails);
        tvPick = view.findViewById(R.id.tvPick);
        imgDocument = view.findViewById(R.id.imgDocument);
        cbConsent = view.findViewById(R.id.cbConsent);
        llPick = view.findViewById(R.id.llPick);
        rlProceed = view.findViewById(R.id.rlProceed);
        progressBar = view.findViewById(R.id.progress_bar);
        // The pick area launches whatever pickIntent returns, so a subclass changes the accepted
        // content by overriding that method alone.
        llPick.setOnClickListener(v -> startActivityForResult(pickIntent(), PICK_DOCUMENT));
        rlProceed.setOnClickListener(v -> proceed());
        // Consumes clicks so they don't reach the step underneath
        view.findViewById(R.id.rlMain).setOnClickListener(v -> {
        });
    }

    /**
     * Accepts images by default; subclasses can override this to pick other content.
     */
    protected Intent pickIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without a URI are ignored.
        if (requestCode == PICK_DOCUMENT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            upload(data.getData());
    }

    private void upload(Uri uri) {
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole file is buffered in memory, because the same bytes feed both the preview
        // decode and the request body.
        byte[] bytes;
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies until read returns -1; a read of 0 bytes would also end the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            return;
        }
        // The MIME type comes from the resolver. When it is unknown, the file part falls back to
        // application/octet-stream.
        String type = getActivity().getContentResolver().getType(uri);
        // The upload's file name is the URI's last path segment, or the document type when the URI
        // has none.
        String name = uri.getLastPathSegment() == null ? documentType() : uri.getLastPathSegment();
        // Only non-video documents get a preview. decodeByteArray returns null for bytes it cannot
        // decode, and a null bitmap clears the image.
        if (!"video".equals(documentType())) imgDocument.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        showProgress(true);
        RestClient.uploadDocument(token(), MultipartBody.Part.createFormData("type", documentType()),
                MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), bytes)),
                new Callback<UploadDocumentResponse>() {
                    @Override
                    public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
                        // The reply may arrive after the fragment has left its activity; nothing
                        // is touched in that case.
                        if (getActivity() == null) return;
                        if (response.body() != null) {
                            // The spinner stays on here; the subclass's follow-up call ends it.
                            onUploaded(response.body().getUrl());
                        } else {
                            showProgress(false);
                            // A reply without a parsed body is treated as refused, and its error
                            // body is shown.
                            showError(getActivity(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadDocumentResponse> call, Throwable t) {
                        failed();
                    }
                });
    }

    protected String token() {
        // Bearer token for the KYC calls, read from the session on each call.
        return SessionUtil.getValueForKey(getActivity(), "authorization_token");
    }

    protected VideoKYCActivity.KYCData kycData() {
        // Assumes the host is VideoKYCActivity; otherwise the cast throws.
        return ((VideoKYCActivity) getActivity()).kycData;
    }

    protected DocumentExecuteRequest request(String url) {
        // The execute request covers one uploaded image: merchantId from the session, this step's
        // type, and a one-element list of image URLs.
        DocumentExecuteRequest request = new DocumentExecuteRequest();
        request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
        request.setType(documentType());
        request.setImages(Collections.singletonList(url));
        return request;
    }

    /** The callback of onboardings/execute: shows what was read and lets the user proceed. */
    protected <T extends ExecuteResponse<?>> Callback<T> executed(final Reader<T> reader) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Like the upload callback, this does nothing once the fragment is detached.
                if (getActivity() == null) return;
                showProgress(false);
                // A body without an object counts as refused, and the error body's message is
                // shown.
                if (response.body() != null && response.body().getObject() != null) {
                    String shown = reader.read(response.body());
                    // A null from the reader leaves the pick area visible but Proceed hidden, so
                    // the user can pick another document.
                    if (shown == null) return;
                    tvDetails.setText(shown);
                    rlProceed.setVisibility(View.VISIBLE);
                } else {
                    showError(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                failed();
            }
        };
    }

    protected void showProgress(boolean show) {
        // Hiding the pick area while a call runs stops a second upload from starting.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        llPick.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    protected void failed() {
        // Ends the spinner and shows the generic error for transport failures, unless the fragment
        // is already detached.
        if (getActivity() == null) return;
        showProgress(false);
        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }

    /** The message of a refused call, {"error":{"details":[{"message":…}]}}, else the generic error. */
    static void showError(Activity activity, Response<?> response) {
        // Any missing part of that JSON shape, or a missing error body, falls through to the
        // toast.
        try {
            DialogUtil.showDialog(activity, "", new JSONObject(response.errorBody().string()).getJSONObject("error")
                    .getJSONArray("details").getJSONObject(0).getString("message"));
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }

    /** Puts the next step on top of this one, back returning here. */
    static void push(FragmentActivity activity, Fragment fragment) {
        // Using add rather than replace keeps this step alive under the next one. The rlMain click
        // sink in onViewCreated stops taps from reaching it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    public boolean backPressed() {
        return false;
    }
}
