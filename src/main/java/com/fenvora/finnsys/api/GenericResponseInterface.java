/*
 * GenericCallBackWrapper calls onResponse for accepted bodies, onFailure for HTTP or transport
 * errors, and onResponseError for codes -2 and -3.
 */
package com.fenvora.finnsys.api;

import retrofit2.Call;
import retrofit2.Response;

public interface GenericResponseInterface<T> {
    void onResponse(retrofit2.Call<T> call, Response<T> response);

    void onFailure(retrofit2.Call<T> call, Throwable t);

    void onResponseError();
}
