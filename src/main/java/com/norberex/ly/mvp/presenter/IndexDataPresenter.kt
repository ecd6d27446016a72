/*
 * Presenter that loads the navigation detail for one mart. getNavigationContent puts martId into
 * the NAVI_DETAIL url template, runs the request on the IO scheduler and hands the model's list to
 * the view on the main thread. A failure is reported as a toast with the exception message.
 * onAttached and onComplete have empty bodies.
 */
package com.norberex.ly.mvp.presenter

import android.content.Context

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.Response
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.api.UrlContants
import com.norberex.ly.api.service.RetrofitService
import com.norberex.ly.mvp.model.NavigationDetailModel
import com.norberex.ly.mvp.view.IIndexDataView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IndexDataPresenter(context: Context?, iView: IIndexDataView?) : BasePresenter<IIndexDataView>(context, iView) {
    override fun onAttached() {

    }

    fun getNavigationContent(martId:String) {
        val api = RetrofitUtil.createApi(RetrofitService::class.java)
        // String.format inserts martId as it is, without encoding, at the format specifier in the
        // template.
        val url = String.format(UrlContants.NAVI_DETAIL, martId)
        val call = api.getNavigationContent(url)
        call.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasicResultHandlerObserver<Response<NavigationDetailModel>>() {
                // The callback runs on the main thread because of observeOn.
                override fun onSuccess(value: Response<NavigationDetailModel>) {
                    // The !! throws if the response carries no data, so refreshContentView is only
                    // reached with a non-null model.
                    iView.refreshContentView(value.data!!.list)
                }

                override fun onFailed(type: Int, e: Throwable, value: Response<NavigationDetailModel>) {
                    ToastUtils.show(context, e.message)
                }

                override fun onComplete() {

                }

            })
    }
}
