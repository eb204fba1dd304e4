/*
 * Callback that reports whether the individual portfolio view is on and which investor id applies.
 */
package com.fenvora.finnsys.listener;

public interface OnInvestmentFragmentInteractionListener {
    void onInvestorChange(boolean individualPortfolioView, Long investorId);
}
