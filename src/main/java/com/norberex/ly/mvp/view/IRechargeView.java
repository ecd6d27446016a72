/*
 * Contract for the recharge screen. It lists amount options from an AmountAndReadCurrencyModel,
 * reports failures, and receives the created order when payment succeeds.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.AmountAndReadCurrencyModel;
import com.norberex.ly.mvp.model.OrderAddModel;

public interface IRechargeView extends IBaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

    void refreshListView(AmountAndReadCurrencyModel model);

    void onFailure(String msg);

    void onPaySuccess(OrderAddModel model);
}
