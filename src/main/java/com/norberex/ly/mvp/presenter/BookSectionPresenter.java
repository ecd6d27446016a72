/*
 * Loads a book's chapter list for the section view. getSectionList shows the loading dialog, fills
 * the list URL with the book id, runs the request on the io scheduler and delivers the result on
 * the main thread. Success passes the response data to refreshListView, and failure passes the
 * error message to onRequestFailure, each after dismissing the dialog.
 */
package com.norberex.ly.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.Response;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.mvp.view.IBookSectionView;
import com.norberex.ly.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BookSectionPresenter extends BasePresenter<IBookSectionView> {

    @Override
    public void onAttached() {

    }

    public BookSectionPresenter(Context context, IBookSectionView iView) {
        super(context, iView);
    }

    @SuppressLint("CheckResult")
    public void getSectionList(String bookId) {
        iView.showLoadingDialog();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // The list template takes only the book id.
        String url = String.format(UrlContants.BOOK_SECTION_LIST, bookId);
        LogUtil.e("getSectionList.url = " + url);
        Observable<Response<BookSectionModel>> call = retrofitService.getSectionList(url);
        // The callbacks arrive on the main thread because of observeOn. The dialog calls and
        // refreshListView need this because they touch the view.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<Response<BookSectionModel>>() {

            @Override
            public void onFailed(int code, Throwable e, Response<BookSectionModel> response) {
                iView.dismissLoadingDialog();
                // Throwable.getMessage can return null, so the view may receive a null message.
                iView.onRequestFailure(e.getMessage());
            }

            @Override
            public void onSuccess(Response<BookSectionModel> response) {
                iView.dismissLoadingDialog();
                iView.refreshListView(response.getData());
            }

            @Override
            public void onComplete() {
                iView.dismissLoadingDialog();
            }
        });
    }

}
