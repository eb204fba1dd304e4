/*
 * Callback through which DialogUtil reports a status and a message.
 */
package com.fenvora.finnsys.common;

public interface IDialogCallback {
    void dialogResponse(String status, String message);
}
