/*
 * Adapts a Retrofit Callback to GenericResponseInterface by checking a "responsecode" field in
 * each successful body. A code of "-1" triggers Utility.logout, "-2" or "-3" shows a toast and
 * calls onResponseError, and any other code, a missing field or a non-object body goes to
 * onResponse. HTTP errors, replies with no body and transport failures reach onFailure.
 */
package com.fenvora.finnsys.api;

import android.content.Context;
import android.widget.Toast;

import com.fenvora.finnsys.common.Utility;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenericCallBackWrapper<T> implements Callback<T> {
    private Context context;
    private GenericResponseInterface<T> genericResponseInterface;

    public GenericCallBackWrapper(Context context, GenericResponseInterface<T> genericResponseInterface) {
        this.context = context;
        this.genericResponseInterface = genericResponseInterface;
    }

    @Override
    public void onResponse(retrofit2.Call<T> call, Response<T> response) {
        if (response.body() != null) {
            try {
                JSONObject object = null;
                // String bodies are parsed directly, while typed bodies are serialized back to
                // JSON with Gson so the same field check covers both.
                if (response.body() instanceof String) {
                    object = new JSONObject(response.body().toString());
                } else {
                    object = new JSONObject(new Gson().toJson(response.body()));
                }
                if (object.has("responsecode")) {
                    // Android's getString coerces non-string values, so a numeric -1 compares
                    // equal to "-1".
                    String responseCode = object.getString("responsecode");
                    if (responseCode.equals("-1")) {
                        // For code "-1", neither onResponse nor onFailure is called on the
                        // listener.
                        Utility.logout(context);
                    } else if (responseCode.equals("-2") || responseCode.equals("-3")) {
                        Toast.makeText(context, "Something went wrong. Please try again later. Issue reported " + responseCode, Toast.LENGTH_LONG).show();
                        genericResponseInterface.onResponseError();
                    } else {
                        genericResponseInterface.onResponse(call, response);
                    }
                } else
                    genericResponseInterface.onResponse(call, response);
            } catch (JSONException e) {
                // A body that is not a JSON object, such as a JSON array, lands here and is passed
                // through unchanged.
                genericResponseInterface.onResponse(call, response);
            }
        } else {
            // body() is also null for a successful 204 or 205 reply. Such a reply has no errorBody
            // either, so it ends as onFailure with the message "204".
            ResponseBody body = response.errorBody();
            if (body != null) {
                String error = "";
                try {
                    // The error body can be read only once. If reading fails, error stays empty
                    // and the message becomes, for example, "500 ".
                    error = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                genericResponseInterface.onFailure(call, new Throwable(response.code() + " " + error));
            } else
                genericResponseInterface.onFailure(call, new Throwable("" + response.code()));
        }
    }

    @Override
    public void onFailure(retrofit2.Call<T> call, Throwable t) {
        genericResponseInterface.onFailure(call, t);
    }
}
