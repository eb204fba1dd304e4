/*
 * Callback that hands a JSON array of transactions to an implementer to reload with.
 */
package com.fenvora.finnsys.listener;

import org.json.JSONArray;

public interface OnCartFragmentReloadListener {
    void reloadFragment(JSONArray transactions);
}
