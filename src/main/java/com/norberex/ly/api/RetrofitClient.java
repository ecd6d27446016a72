/*
 * Builds one OkHttpClient and uses it both for the OkGo singleton and for a Retrofit instance with
 * RxJava2 call adapting and Gson conversion. Callers go through instance(), optionally setBaseUrl,
 * then build(), and only after that createApi. retrofit is static, so every RetrofitClient shares
 * it and each build() replaces it. An interceptor adds deviceType, the current user's token and a
 * default pageSize to every request URL.
 */
package com.norberex.ly.api;

import android.text.TextUtils;

import com.norberex.ly.Application;
import com.norberex.ly.bean.User;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.dalvanix.okgogo.OKGoClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final int DEFAULT_TIMEOUT_SECONDS = 20;
    /**
     * Page size the interceptor adds when the request URL has none.
     */
    private static final int PAGE_SIZE = 20;
    private String baseUrl;
    private static Retrofit retrofit;
    private static RetrofitClient retrofitClient;

    /**
     * Created on the first call and returned on every later call.
     */
    public static RetrofitClient instance() {
        if (retrofitClient == null) {
            retrofitClient = new RetrofitClient();
        }
        return retrofitClient;
    }

    public RetrofitClient setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public void build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cookieJar(new CookieJarImpl(new SPCookieStore(Application.instance)))
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // Example: shop/order/get?flag=1&pageNo=2 with a logged-in user becomes
                        // ...?flag=1&pageNo=2&deviceType=android&token=<token>&pageSize=20. A URL
                        // that already carries pageSize=10 keeps that value.
                        Request oldRequest = chain.request();
                        HttpUrl.Builder newUrlBuilder = oldRequest.url().newBuilder().scheme(oldRequest.url().scheme()).host(oldRequest.url().host())
                                .addQueryParameter("deviceType", "android");
                        if (User.get() != null) {
                            newUrlBuilder.addQueryParameter("token", User.get().getToken());
                        }
                        // TextUtils.isEmpty treats a missing parameter (null) and an empty
                        // "pageSize=" both as absent.
                        if (TextUtils.isEmpty(oldRequest.url().queryParameter("pageSize"))) {
                            newUrlBuilder.addQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
                        }
                        // Method and body are carried over unchanged, so only the URL differs.
                        // Parameters sent in a POST body are not seen by the pageSize check.
                        Request newRequest = oldRequest.newBuilder()
                                .method(oldRequest.method(), oldRequest.body())
                                .url(newUrlBuilder.build())
                                .build();
                        return chain.proceed(newRequest);
                    }
                });
        OkHttpClient okHttpClient = builder.build();

        //okgo请求封装
        OkGo.getInstance().init(Application.instance)
                .setRetryCount(3)
                .setOkHttpClient(okHttpClient)
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1);

        // An unset or empty baseUrl falls back to UrlContants.BASE_URL, which, unlike in
        // RetrofitUtil, gets no version segment.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UrlContants.BASE_URL;
        }

        //retrofit请求封装
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
        // Retrofit rejects a base URL without a trailing '/', so one was added just above. For
        // example, ".../app-api" becomes ".../app-api/".
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(okHttpClient);
        retrofit = retrofitBuilder.build();


        // OKGoClient receives baseUrl as set, without the slash that was added for Retrofit.
        OKGoClient.setBaseUrl(baseUrl);
    }

    public <T> T createApi(Class<T> service) {
        // retrofit is only assigned in build(), so calling this before any build() throws
        // NullPointerException.
        return retrofit.create(service);
    }
}
