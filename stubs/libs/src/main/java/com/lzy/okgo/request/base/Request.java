// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: a request sent through OkGo's OkHttpClient.
package com.lzy.okgo.request.base;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

public abstract class Request {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode;
    private int retryCount = -1;

    protected Request(String url) {
        this.url = url;
    }

    /** The method, URL and body; called on the worker thread. */
    protected abstract okhttp3.Request.Builder newBuilder();

    public String getUrl() {
        return url;
    }

    public Request tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request headers(String key, String value) {
        headers.add(key.trim(), value.trim());
        return this;
    }

    public Request params(HttpParams other) {
        for (Map.Entry<String, List<String>> e : other.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                params.put(e.getKey(), value, false);
            }
        }
        for (Map.Entry<String, List<File>> e : other.fileParamsMap.entrySet()) {
            for (File file : e.getValue()) {
                params.put(e.getKey(), file);
            }
        }
        return this;
    }

    /** Key of the cached body; by default the full request URL. */
    public Request cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /** Retries of this request on an I/O error; by default OkGo's setting. */
    public Request retryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
        return this;
    }

    public Request cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * No onStart is called before sending, unlike OkGo, whose callbacks get onStart on the main
     * thread first.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                send(callback, main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private <T> void send(final AbsCallback<T> callback, Handler main) {
        OkGo okGo = OkGo.getInstance();
        CacheMode mode = cacheMode != null ? cacheMode : okGo.getCacheMode();
        int code = -1;
        Response<T> result;
        try {
            okhttp3.Request request = newBuilder().headers(headers.build()).tag(tag).build();
            // With no key set, a POST's form params are left out of the key, so POSTs to one URL
            // share an entry; OkGo builds its default key from the URL plus the params.
            String key = cacheKey != null ? cacheKey : request.url().toString();
            if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                String cached = readCache(okGo, key);
                if (cached != null) {
                    deliverCache(callback, main, request, cached);
                }
            }
            byte[] bytes;
            okhttp3.Response raw = call(okGo, request);
            try {
                code = raw.code();
                // Every non-2xx status is an error here, while OkGo reports only 404 and 5xx that
                // way and hands other statuses to convertResponse.
                if (!raw.isSuccessful()) {
                    throw new HttpException("HTTP " + code + " " + raw.message());
                }
                bytes = raw.body().bytes();
            } finally {
                raw.close();
            }
            T body = callback.convertResponse(raw.newBuilder()
                    .body(ResponseBody.create(raw.body().contentType(), bytes)).build());
            if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                writeCache(okGo, key, new String(bytes, UTF_8));
            }
            result = new Response<>(body, code, null);
        } catch (Throwable e) {
            result = new Response<>(null, code, e);
        }
        final Response<T> response = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }

    private okhttp3.Response call(OkGo okGo, okhttp3.Request request) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return okGo.getOkHttpClient().newCall(request).execute();
            } catch (IOException e) {
                if (attempt >= (retryCount >= 0 ? retryCount : okGo.getRetryCount())) {
                    throw e;
                }
            }
        }
    }

    private static <T> void deliverCache(final AbsCallback<T> callback, Handler main,
                                         okhttp3.Request request, String cached) {
        try {
            okhttp3.Response raw = new okhttp3.Response.Builder().request(request)
                    .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, cached)).build();
            // The cached text goes through convertResponse again here, while OkGo caches the
            // converted object and hands it back unconverted.
            final Response<T> response = new Response<>(callback.convertResponse(raw), 200, null);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCacheSuccess(response);
                }
            });
        } catch (Throwable ignored) {
            // an unreadable cached body is skipped; the network answer follows
        }
    }

    /**
     * Cached bodies live in SharedPreferences here, while OkGo keeps its cache in its own SQLite
     * database.
     */
    private static SharedPreferences cache(OkGo okGo) {
        return okGo.getContext() == null ? null
                : okGo.getContext().getSharedPreferences("okgo_cache", 0);
    }

    private static String readCache(OkGo okGo, String key) {
        SharedPreferences sp = cache(okGo);
        if (sp == null) {
            return null;
        }
        long age = System.currentTimeMillis() - sp.getLong(key + "@time", 0);
        return okGo.getCacheTime() >= 0 && age > okGo.getCacheTime() ? null : sp.getString(key, null);
    }

    private static void writeCache(OkGo okGo, String key, String body) {
        SharedPreferences sp = cache(okGo);
        if (sp != null) {
            sp.edit().putString(key, body).putLong(key + "@time", System.currentTimeMillis()).apply();
        }
    }
}
