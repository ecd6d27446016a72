/*
 * Static counterpart of RetrofitClient. init() builds the same interceptor-equipped OkHttpClient,
 * hands it to the OkGo singleton and to a Retrofit instance, and sets the OKGoClient base URL.
 * createApi only works after init(). The base URL is the debug or release URL, chosen by
 * Constants.Variable.IS_DEBUG(), with VERSION appended as a path segment. It also exposes the base
 * URL constants that UrlContants reads, plus a Qiniu upload zone.
 */
package com.norberex.ly.api;

import android.text.TextUtils;

import com.norberex.ly.Application;
import com.norberex.ly.bean.User;
import com.norberex.ly.utils.Constants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.dalvanix.okgogo.OKGoClient;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil<T> {

    /**
     * Inserted between the base URL and each relative API path. UrlContants keeps its own separate
     * VERSION.
     */
    public static final String VERSION = "2.0.0";
    /**
     * Read from the ly.baseUrl system property once, when the class initializes. Without the
     * property it falls back to a built-in default.
     */
    public static final String DEFAULT_DEBUG_URL = System.getProperty("ly.baseUrl", "https://api.shop.example/app-api");

    public static final String DEFAULT_RELEASE_URL = System.getProperty("ly.baseUrl", "https://api.shop.example/app-api");
    /** Qiniu's upload host (setting ly.qiniuUpHost, host:port); unset, null leaves the SDK its own (AutoZone). */
    public static final Zone QINIU_ZONE = System.getProperty("ly.qiniuUpHost") == null ? null : new FixedZone(new String[]{System.getProperty("ly.qiniuUpHost")});
    private static final int DEFAULT_TIMEOUT_SECONDS = 20;
    private static final int PAGE_SIZE = 20;

    /**
     * Assigned only by init(). Until then createApi throws NullPointerException.
     */
    private static Retrofit retrofit;

    public static void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cookieJar(new CookieJarImpl(new SPCookieStore(Application.instance)))
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // Same rewrite as in RetrofitClient. deviceType=android is always added,
                        // token only while User.get() is non-null, and pageSize=20 only when the
                        // URL lacks one or has it empty.
                        Request oldRequest = chain.request();
                        HttpUrl.Builder newUrlBuilder = oldRequest.url().newBuilder().scheme(oldRequest.url().scheme()).host(oldRequest.url().host())
                                .addQueryParameter("deviceType", "android");
                        if (User.get() != null) {
                            newUrlBuilder.addQueryParameter("token", User.get().getToken());
                        }

                        if (TextUtils.isEmpty(oldRequest.url().queryParameter("pageSize"))) {
                            newUrlBuilder.addQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
                        }

                        // Method and body pass through unchanged, so parameters in a POST body are
                        // neither altered nor counted by the pageSize check.
                        Request newRequest = oldRequest.newBuilder()
                                .method(oldRequest.method(), oldRequest.body())
                                .url(newUrlBuilder.build())
                                .build();
                        return chain.proceed(newRequest);
                    }
                });
        // One client serves both stacks. OkGo and Retrofit calls therefore share the cookies
        // persisted by SPCookieStore, the 20-second timeouts and this interceptor.
        OkHttpClient okHttpClient = builder.build();

        //okgo请求封装
        OkGo.getInstance().init(Application.instance)
                .setRetryCount(3)
                .setOkHttpClient(okHttpClient)
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1);
        //retrofit请求封装
        String baseUrl = String.format("%s/%s/", Constants.Variable.IS_DEBUG() ? DEFAULT_DEBUG_URL : DEFAULT_RELEASE_URL, VERSION);
        // Example: with IS_DEBUG() true and ly.baseUrl unset, baseUrl is DEFAULT_DEBUG_URL +
        // "/2.0.0/". The trailing slash meets Retrofit's base URL requirement.
        retrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // OKGoClient gets the versioned URL here, whereas RetrofitClient passes it an unversioned
        // one.
        OKGoClient.setBaseUrl(baseUrl);
    }

    public static <T> T createApi(Class<T> service) {
        return retrofit.create(service);
    }
}
