/*
 * Callback that delivers a function name together with the JSON object returned for it.
 */
package com.fenvora.finnsys.listener;

import org.json.JSONObject;

public interface OnInvestmentDataUpdateListener {
    void updateData(String function, JSONObject response);
}
