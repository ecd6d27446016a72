/*
 * Declares Retrofit endpoints for books, sections, navigation, coupon and balance payment,
 * ordering and version checks. The annotations carry no path, so every method takes its address
 * through @Url and the caller builds the whole URL, including any query. Results arrive as RxJava
 * Observables that do nothing until subscribed. Most are wrapped in the app's Response type. The
 * version check and the form post are the exceptions: the first yields AppVersion directly and the
 * second a raw body.
 */
package com.norberex.ly.api.service;

import com.norberex.ly.api.Response;
import com.norberex.ly.bean.AppVersion;
import com.norberex.ly.mvp.model.AmountAndReadCurrencyModel;
import com.norberex.ly.mvp.model.BookListModel;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.mvp.model.CouponBalancePayModel;
import com.norberex.ly.mvp.model.NavigationContentModel;
import com.norberex.ly.mvp.model.NavigationDetailModel;
import com.norberex.ly.mvp.model.NavigationTitleModel;
import com.norberex.ly.mvp.model.OrderAddModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitService {
    /**
     * 书籍列表
     *
     * @return
     */
    @GET
    Observable<Response<BookListModel>> getBookList(@Url String url);


    /**
     * 小节列表
     * @param url
     * @return
     */
    @GET
    Observable<Response<BookSectionModel>> getSectionList(@Url String url);

    /**
     *  小节内容列表
     * @param url
     * @return
     */
    @GET
    Observable<Response<BookSectionDetailModel>> getSectionDetailList(@Url String url);

    /**
     * 书籍导航列表
     * @param url
     * @return
     */
    @GET
    Observable<Response<NavigationTitleModel>> getNavigationTitles(@Url String url);

    /**
     * 导航内容
     * @param url
     * @return
     */
    @GET
    Observable<Response<NavigationDetailModel>> getNavigationContent(@Url String url);

    /**
     * 优惠券抵现小节内容
     * @param url
     * @return
     */
    @GET
    Observable<Response<BookSectionDetailModel.SectionDetailBean>> couponPaySectionDetail(@Url String url);

    /**
     * 兑换券和余额支付
     * @param url
     * @return
     */
    @GET
    Observable<Response<CouponBalancePayModel>> exchangeCouponPay(@Url String url);

    /**
     * 下单接口
     *
     */
    @GET
    Observable<Response<OrderAddModel>> orderAdd(@Url String url);

    /**
     *  预估银联支付
     */
    @GET
    Observable<Response<NavigationContentModel>>  estimateUnionPay(@Url String url);

    /**
     * 查询阅读券，阅读币
     * @param url
     * @return
     */
    @GET
    Observable<Response<AmountAndReadCurrencyModel>> amountAndReadCurrency(@Url String url);

    /**
     * 检查版本，更新接口
     *
     */
    @GET
    Observable<AppVersion> checkVersion(@Url String url);

    /**
     * Generic form POST: each map entry is URL-encoded as one form field, and the raw ResponseBody
     * is returned unparsed, so the caller must read and close it.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

}
