/*
 * Backs the recharge view with two requests. getAmountAndReadCurrency loads an
 * AmountAndReadCurrencyModel for the list, and orderAdd creates an order for a chosen bean id.
 * Each shows the loading dialog, runs its call on the io scheduler, delivers results on the main
 * thread and dismisses the dialog in every callback. Successes go to refreshListView and
 * onPaySuccess, while failures from either request go to the same onFailure.
 */
package com.norberex.ly.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.Response;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.mvp.model.AmountAndReadCurrencyModel;
import com.norberex.ly.mvp.model.OrderAddModel;
import com.norberex.ly.mvp.view.IRechargeView;
import com.norberex.ly.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RechargePresenter extends BasePresenter<IRechargeView> {

    @Override
    public void onAttached() {

    }

    public RechargePresenter(Context context, IRechargeView iView) {
        super(context, iView);
    }

    @SuppressLint("CheckResult")
    public void getAmountAndReadCurrency() {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // This endpoint takes no arguments, so the constant URL is used as it is, without
        // String.format.
        String url = UrlContants.BOOK_AMOUNT_AND_READ_CURRENCY;
        LogUtil.e("getAmountAndReadCurrency.url = " + url);
        Observable<Response<AmountAndReadCurrencyModel>> call = retrofitService.amountAndReadCurrency(url);
        // observeOn(mainThread) is needed because refreshListView and the dialog calls touch the
        // view.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<AmountAndReadCurrencyModel>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<AmountAndReadCurrencyModel> response) {
                iView.dismissLoadingDialog();
                // Throwable.getMessage can return null, so the view may receive a null message.
                iView.onFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<AmountAndReadCurrencyModel> response) {
                iView.dismissLoadingDialog();
                iView.refreshListView(response.getData());
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void orderAdd(int beanId) {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // The int id is turned into a string by concatenation before formatting; for example, a
        // beanId of 3 fills the template with "3".
        String url = String.format(UrlContants.BOOK_ORDER_ADD, beanId + "");
        LogUtil.e("orderAdd.url = " + url);
        Observable<Response<OrderAddModel>> call = retrofitService.orderAdd(url);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<OrderAddModel>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<OrderAddModel> response) {
                iView.dismissLoadingDialog();
                // Both requests report failure through the same onFailure, so the call alone does
                // not tell the view which request failed.
                iView.onFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<OrderAddModel> response) {
                iView.dismissLoadingDialog();
                // The data of the created order is passed straight to the view, and this presenter
                // does nothing further with it.
                iView.onPaySuccess(response.getData());
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });
    }

}
