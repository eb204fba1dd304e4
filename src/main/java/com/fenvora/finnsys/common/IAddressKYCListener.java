/*
 * Callback to show or hide a dropdown from one boolean flag.
 */
package com.fenvora.finnsys.common;

public interface IAddressKYCListener {
    void showHideDropdown(boolean isSameAddress);
}
