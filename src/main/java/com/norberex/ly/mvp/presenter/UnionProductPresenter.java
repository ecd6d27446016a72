/*
 * Presenter for a product screen that makes two network requests and reports their results to an
 * IUnionProductView. Each public method shows the loading dialog, builds a request URL by filling
 * the goods id (and, for the exchange, a device token) into a URL template, and runs the Retrofit
 * call on the IO scheduler. Results are delivered on the Android main thread, so the view
 * callbacks can touch UI directly. Success hands the response data to the view. Failure passes the
 * throwable's message to a separate failure callback for each request. The dialog is dismissed in
 * every callback path.
 */
package com.norberex.ly.mvp.presenter;

import android.content.Context;

import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.Response;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.mvp.model.CouponBalancePayModel;
import com.norberex.ly.mvp.model.NavigationContentModel;
import com.norberex.ly.mvp.view.IUnionProductView;
import com.norberex.ly.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UnionProductPresenter extends BasePresenter<IUnionProductView> {
    public UnionProductPresenter(Context context, IUnionProductView iView) {
        super(context, iView);
    }

    /**
     * Nothing is needed on attach; requests start only when the screen calls one of the two
     * methods below.
     */
    @Override
    public void onAttached() {

    }

    /**
     * Fetches the estimate for the given goods id and sends the returned NavigationContentModel to
     * refreshWebView, or the error message to getUnionPayFailure.
     */
    public void estimateUnionPay(String good_id){
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // The goods id is inserted into the URL template by String.format, so the template's
        // placeholders must match the single argument passed here.
        String url = String.format(UrlContants.APP_ESTIMATE_UNIONPAY, good_id);
        Observable<Response<NavigationContentModel>> call = retrofitService.estimateUnionPay(url);
        // Work is subscribed and unsubscribed on the IO pool, while observeOn moves every callback
        // to the main thread before any view method runs.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<Response<NavigationContentModel>>() {
                    @Override
                    public void onFailed(int requestId, Throwable t, Response<NavigationContentModel> response) {
                        iView.dismissLoadingDialog();
                        iView.getUnionPayFailure(t.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<NavigationContentModel> response) {
                        iView.dismissLoadingDialog();
                        // The data is passed on as returned, without a null check, so the view
                        // receives whatever the response holds.
                        NavigationContentModel data = response.getData();
                        iView.refreshWebView(data);
                    }

                    @Override
                    public void onComplete() {
                        // Dismissing again at stream completion means a successful request can
                        // dismiss twice, so the view's dismissLoadingDialog must tolerate a
                        // repeated call.
                        iView.dismissLoadingDialog();
                    }
                });

    }

    /**
     * Performs the coupon/balance exchange for a goods id and device token, reporting to
     * exchangeCouponSuccess or gexchangeFailure.
     */
    public void exchangeCouponPay(String good_id, String deviceToken){
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // The template is filled with two arguments in order: the goods id first, then the device
        // token.
        String url = String.format(UrlContants.APP_BALANCE_PAY, good_id, deviceToken);
        LogUtil.e("exchangeCouponPay.url = " + url);
        Observable<Response<CouponBalancePayModel>> call = retrofitService.exchangeCouponPay(url);
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<Response<CouponBalancePayModel>>() {
                    @Override
                    public void onFailed(int requestId, Throwable t, Response<CouponBalancePayModel> response) {
                        iView.dismissLoadingDialog();
                        iView.gexchangeFailure(t.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<CouponBalancePayModel> response) {
                        iView.dismissLoadingDialog();
                        CouponBalancePayModel data = response.getData();
                        iView.exchangeCouponSuccess(data);
                    }

                    @Override
                    public void onComplete() {
                        iView.dismissLoadingDialog();
                    }
                });

    }



}
