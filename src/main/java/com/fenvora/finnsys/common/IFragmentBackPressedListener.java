/*
 * Callback asking an implementer to handle a back press, returning a boolean.
 */
package com.fenvora.finnsys.common;

public interface IFragmentBackPressedListener {

    boolean backPressed();
}
