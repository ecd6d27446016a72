/*
 * Presenter for the index screen that fetches the navigation titles. getNavigationList reads the
 * stored Location and adds its coordinates to the NAVI_TITLES url when both are usable. It logs
 * the url through P, runs the request on the IO scheduler and passes the titles list to the view
 * on the main thread. Errors show a toast with the exception message.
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
import com.norberex.ly.bean.Location
import com.norberex.ly.mvp.model.NavigationTitleModel
import com.norberex.ly.mvp.view.IIndexView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IndexPresenter(context: Context?, iView: IIndexView?) : BasePresenter<IIndexView>(context, iView) {
    override fun onAttached() {

    }

    fun getNavigationList() {
        val api = RetrofitUtil.createApi(RetrofitService::class.java)
        val loc = Location.get()
        var url = UrlContants.NAVI_TITLES
        // Coordinates are added only when both are strictly greater than zero. For example, 31.2
        // and 121.5 give NAVI_TITLES?lat=31.2&lng=121.5, while a null location, zeros or any
        // negative value leave the url unchanged.
        if (loc != null && loc.locationLatitude > 0.0 && loc.locationLongitude > 0.0) {
            val lat = loc.locationLatitude
            val lng = loc.locationLongitude
            url = "$url?lat=$lat&lng=$lng"
        }
        // The url is printed only when P.isDebug is true.
        P.p(url)
        val call = api.getNavigationTitles(url)
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<Response<NavigationTitleModel>>() {
                    override fun onSuccess(value: Response<NavigationTitleModel>) {
                        // The !! throws when the response has no data.
                        iView.refreshContentView(value.data!!.list)
                    }

                    override fun onFailed(type: Int, e: Throwable, value: Response<NavigationTitleModel>) {
                        ToastUtils.show(context, e.message)
                    }

                    override fun onComplete() {

                    }

                })
    }
}
