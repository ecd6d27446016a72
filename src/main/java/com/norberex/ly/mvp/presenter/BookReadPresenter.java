/*
 * Fetches one chapter's text for the reading view through either the plain detail endpoint or the
 * coupon-pay endpoint. It saves the text to a local file with BookRepository and only then hands
 * it to the view with showCategory. Each request shows the loading dialog before subscribing, runs
 * the network call on the io scheduler and delivers its callbacks on the main thread. Each
 * callback dismisses the dialog. Both routes fill a URL template with bookId, sectionId and
 * section, and pass bookId and section on to name the saved file.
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
import com.norberex.ly.mvp.model.BookSectionModel.SectionBean;
import com.norberex.ly.mvp.model.local.BookRepository;
import com.norberex.ly.mvp.view.IBookReadView;
import com.norberex.ly.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookReadPresenter extends BasePresenter<IBookReadView> {

    @Override
    public void onAttached() {

    }

    public BookReadPresenter(Context context, IBookReadView iView) {
        super(context, iView);
    }

    /**
     * Chooses the route from the bean's isIsPay flag: true goes to the detail endpoint and false
     * goes to the coupon-pay endpoint. The bean's ids are turned into strings by concatenation
     * before they are passed on.
     */
    @SuppressLint("CheckResult")
    public void loadSectionDetail(SectionBean sectionBean) {
        if (sectionBean.isIsPay()) {
            loadSectionDetail(sectionBean.getBookId() + "", sectionBean.getSectionId() + "", sectionBean.getSection());
        } else {
            couponPaySectionDetail(sectionBean.getBookId() + "", sectionBean.getSectionId() + "", sectionBean.getSection());
        }
    }

    public void loadSectionDetail(String bookId, String sectionId, String section) {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // String.format fills the template's placeholders in the order bookId, sectionId, section.
        String url = String.format(UrlContants.BOOK_SECTION_DETAIL, bookId, sectionId, section);
        LogUtil.e("loadSectionDetail.url = " + url);
        Observable<Response<BookSectionDetailModel>> call = retrofitService.getSectionDetailList(url);
        // subscribeOn(io) keeps the request off the main thread. observeOn(mainThread) is needed
        // because every callback calls into the view.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<BookSectionDetailModel>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<BookSectionDetailModel> response) {
                iView.dismissLoadingDialog();
                // Throwable.getMessage can return null, so the view may receive a null message.
                iView.onFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<BookSectionDetailModel> response) {
                iView.dismissLoadingDialog();
                // The chapter is written to disk before the view is told. The view gets the
                // content only when the local copy was saved; when the write fails, it gets a
                // local-file error message instead.
                boolean b = BookRepository.getInstance().saveChapterContent(bookId, section, response.getData().getSectionDetail().getContent());
                LogUtil.d("----------------- 1.b = " + b);
                if (b) {
                    iView.showCategory(response.getData().getSectionDetail());
                } else {
                    iView.onFailure("保存本地文件失败");
                }
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });

    }

    /**
     * Follows the same flow as the detail route but uses the coupon-pay endpoint. This endpoint's
     * data is the SectionDetailBean itself, not a model that wraps it.
     */
    public void couponPaySectionDetail(String bookId, String sectionId, String section) {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        String url = String.format(UrlContants.BOOK_COUPON_PAY, bookId, sectionId, section);
        LogUtil.e("couponPaySectionDetail.url = " + url);
        Observable<Response<SectionDetailBean>> call = retrofitService.couponPaySectionDetail(url);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<SectionDetailBean>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<SectionDetailBean> response) {
                iView.dismissLoadingDialog();
                // Request failures on this route go to onPayFailure, so the view can tell them
                // apart from load failures. A failed file save below still goes to onFailure.
                iView.onPayFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<SectionDetailBean> response) {
                iView.dismissLoadingDialog();
                boolean b = BookRepository.getInstance().saveChapterContent(bookId, section, response.getData().getContent());
                LogUtil.d("------------------ 2.b = " + b);
                if (b) {
                    iView.showCategory(response.getData());
                } else {
                    iView.onFailure("保存本地文件失败");
                }
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });

    }

    /**
     * Returns without fetching when either the list or the bean is null. Otherwise it fetches the
     * chapter that sectionBean describes, choosing the route from its pay flag.
     */
    public void loadChapter(String bookId, List<SectionBean> bookSectionList, int chapterId, SectionBean
            sectionBean) {
        if (null == bookSectionList || null == sectionBean) {
            return;
        }
        LogUtil.d(" ----------2.------------");

        loadSectionDetail(sectionBean);
    }
}
