/*
 * Presenter that loads the book list for an IBookView. getBookList creates the API client, logs
 * the BOOK_LIST url through P, runs the request on the IO scheduler and delivers the result on the
 * main thread. On success the response data goes to refreshListView; on failure a toast shows the
 * exception message. onAttached and onComplete do nothing.
 */
package com.norberex.ly.mvp.presenter

import android.content.Context

import cn.trinea.android.common.util.ToastUtils

import com.cybevex.es.util.P
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.Response
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.api.UrlContants
import com.norberex.ly.api.service.RetrofitService
import com.norberex.ly.mvp.model.BookListModel
import com.norberex.ly.mvp.view.IBookView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BookPresenter(context: Context?, iView: IBookView?) : BasePresenter<IBookView>(context, iView) {
    override fun onAttached() {

    }

    fun getBookList() {
        val api = RetrofitUtil.createApi(RetrofitService::class.java)
        val url = UrlContants.BOOK_LIST
        P.p(url)
        val call = api.getBookList(url)
        // The network call and its disposal run on the IO scheduler, and observeOn moves the
        // callbacks to the main thread because they touch the view and show toasts.
        call.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasicResultHandlerObserver<Response<BookListModel>>() {
                override fun onSuccess(value: Response<BookListModel>) {
                    // value.data is passed on without a null check.
                    iView.refreshListView(value.data)
                }

                override fun onFailed(type: Int, e: Throwable, value: Response<BookListModel>) {
                    ToastUtils.show(context, e.message)
                }

                override fun onComplete() {

                }

            })
    }
}
