/*
 * Callback with one method, called when a fragment becomes visible.
 */
package com.fenvora.finnsys.common;

public interface IFragmentVisibleListener {

    void onFragmentVisible();
}
