/*
 * Callback that passes the view flag, the investor id and the list of InvestmentBean entries an
 * implementer reloads with.
 */
package com.fenvora.finnsys.listener;

import com.fenvora.finnsys.model.InvestmentBean;

import java.util.List;

public interface OnInvestmentFragmentReloadListener {
    void reloadFragment(boolean individualPortfolioView, Long investorId, List<InvestmentBean> investments);
}
