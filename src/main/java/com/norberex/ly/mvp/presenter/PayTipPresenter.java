/*
 * Serves the pay-tip view with the same two chapter routes as the reading presenter.
 * couponPaySectionDetail requests the chapter through the coupon-pay endpoint, and
 * loadSectionDetail requests it through the plain detail endpoint. Both show the loading dialog,
 * make the request off the main thread, save the text to a local file with BookRepository and then
 * pass the SectionDetailBean to the view's onSuccess. Errors from both routes go to onFailure.
 */
package com.norberex.ly.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.Response;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.mvp.model.BookSectionDetailModel.SectionDetailBean;
import com.norberex.ly.mvp.model.local.BookRepository;
import com.norberex.ly.mvp.view.IFeeTipView;
import com.norberex.ly.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PayTipPresenter extends BasePresenter<IFeeTipView> {

    @Override
    public void onAttached() {

    }

    public PayTipPresenter(Context context, IFeeTipView iView) {
        super(context, iView);
    }

    @SuppressLint("CheckResult")
    public void couponPaySectionDetail(String bookId, String sectionId, String section) {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // Fills the coupon-pay template with bookId, sectionId and section in that order, the same
        // arguments the detail route uses.
        String url = String.format(UrlContants.BOOK_COUPON_PAY, bookId, sectionId, section);
        LogUtil.e("loadSectionDetail.url = " + url);
        Observable<Response<SectionDetailBean>> call = retrofitService.couponPaySectionDetail(url);
        // subscribeOn(io) keeps the request off the main thread. observeOn(mainThread) lets the
        // callbacks call the view.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<SectionDetailBean>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<SectionDetailBean> response) {
                iView.dismissLoadingDialog();
                // In BookReadPresenter, failures from this endpoint go to onPayFailure; here they
                // go to onFailure.
                iView.onFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<SectionDetailBean> response) {
                iView.dismissLoadingDialog();
                // The boolean returned by the save is not used, so onSuccess runs whether or not
                // the file was written.
                BookRepository.getInstance().saveChapterContent(bookId, section, response.getData().getContent());
                iView.onSuccess(response.getData());
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void loadSectionDetail(String bookId, String sectionId, String section) {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // Uses the same template and argument order as the coupon-pay route, but through the
        // detail endpoint.
        String url = String.format(UrlContants.BOOK_SECTION_DETAIL, bookId, sectionId, section);
        LogUtil.e("loadSectionDetail.url = " + url);
        Observable<Response<BookSectionDetailModel>> call = retrofitService.getSectionDetailList(url);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<BookSectionDetailModel>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<BookSectionDetailModel> response) {
                iView.dismissLoadingDialog();
                iView.onFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<BookSectionDetailModel> response) {
                iView.dismissLoadingDialog();
                // getSectionDetail unwraps the bean because this endpoint wraps it in
                // BookSectionDetailModel, while the coupon-pay endpoint returns it directly.
                BookRepository.getInstance().saveChapterContent(bookId, section, response.getData().getSectionDetail().getContent());
                iView.onSuccess(response.getData().getSectionDetail());
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });
    }
}
