package com.fenvora.finnsys.common;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns any 301 into an IOException, so the call fails after the session state has been updated.
 * It only sees the 301 because RetrofitUtil turns off followRedirects whenever it adds this
 * interceptor.
 */
public class RedirectInterceptor implements Interceptor {

    private Context context;

    public RedirectInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response.code() == 301) {
            // Toggles the stored protocol for later requests. With nothing stored, http is
            // assumed, so the first switch goes to https.
            if (!Config.IS_COMMON) {
                /** Get the protocol stored into session */
                String currentProtocol = "http";
                if (SessionUtil.hasKey(context, "protocol"))
                    currentProtocol = SessionUtil.getValueForKey(context, "protocol");

                /** Change the protocol to switch URL */
                String protocol = "http".equalsIgnoreCase(currentProtocol) ? "https" : "http";

                /** Store protocol to session; a move to http is only taken from a redirect received over https */
                if ("https".equals(protocol) || request.isHttps())
                    SessionUtil.saveValueForKey(context, "protocol", protocol);
            } else {
                Utility.dismissProgressDialog();
                Utility.logout(context);
            }
            // The body is closed because this response is never returned, and an open body would
            // keep its connection.
            response.close();
            throw new IOException("Permanent redirect");
        }

        return response;
    }
}
