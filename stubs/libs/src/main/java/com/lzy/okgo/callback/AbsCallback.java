// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the callback of Request.execute.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * convertResponse runs on a worker thread; the other methods run on the main thread: onCacheSuccess
 * (cached body), then onSuccess or onError (network), then onFinish.
 */
public abstract class AbsCallback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
