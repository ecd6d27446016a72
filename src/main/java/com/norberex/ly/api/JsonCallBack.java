/*
 * Extends the okgogo JsonCallBack so that OkGo responses reach subclasses through simpler no-op
 * hooks. onSuccess unwraps the parsed body and handles BasicResult, BasicListResult and
 * BasicPagedListResult the same way. When isOk() is true it calls both success hooks. A code of
 * -300 posts an Event on the default EventBus, and any other code calls the three-argument onError
 * with TYPE_DATA_EXCEPTION. onError(Response) sorts the attached exception into the same TYPE_
 * values and then calls onFinish.
 */
package com.norberex.ly.api;

import com.norberex.ly.utils.Event;
import com.lzy.okgo.model.Response;

import de.greenrobot.event.EventBus;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import retrofit2.HttpException;

public abstract class JsonCallBack<T> extends com.dalvanix.okgogo.JsonCallBack<T> {

    public static final int TYPE_DATA_EXCEPTION = 0;//数据处理时发生异常
    public static final int TYPE_COLLECT_EXCEPTION = 1;//网络链接异常，比如ConnectException
    public static final int TYPE_SERVER_EXCEPTION = 2;//人家服务器报了个错给你
    public static final int TYPE_CLIENT_EXCEPTION = 3;//你自己的代码又抛了个异常

    @Override
    public void onSuccess(Response<T> response) {
        T t = response.body();
        // isOk() is tested first, so the -300 branch only sees bodies it rejects. For example,
        // code 7 with message m gives onError(TYPE_DATA_EXCEPTION, Throwable(m), response).
        if (t instanceof BasicResult) {
            BasicResult result = (BasicResult) t;
            if (result.isOk()) {
                // Both hooks fire, in this order, and both default to doing nothing. A subclass
                // overrides whichever one it needs.
                onSuccess(response, t);
                onSuccess(t);
            } else if (result.getCode() == -300) {
                // -300 skips every hook, so neither success nor error is reported to the subclass.
                sendTokenTimeoutBroadCast();
                return;
            } else {
                onError(TYPE_DATA_EXCEPTION, new Throwable(result.getMessage()), response);
            }
        } else if (t instanceof BasicListResult) {
            BasicListResult result = (BasicListResult) t;
            if (result.isOk()) {
                onSuccess(response, t);
                onSuccess(t);
            } else if (result.getCode() == -300) {
                sendTokenTimeoutBroadCast();
                return;
            } else {
                onError(TYPE_DATA_EXCEPTION, new Throwable(result.getMessage()), response);
            }
        } else if (t instanceof BasicPagedListResult) {
            BasicPagedListResult result = (BasicPagedListResult) t;
            if (result.isOk()) {
                onSuccess(response, t);
                onSuccess(t);
            } else if (result.getCode() == -300) {
                sendTokenTimeoutBroadCast();
                return;
            } else {
                onError(TYPE_DATA_EXCEPTION, new Throwable(result.getMessage()), response);
            }
        }
    }

    @Override
    public void onError(Response<T> response) {
        Throwable e = response.getException();
        // With no exception attached, the message is fixed and the cause is null.
        if (e == null) {
            onError(TYPE_CLIENT_EXCEPTION, new Throwable("未知异常!", e), response);
        } else {
            if (e instanceof ConnectException || e instanceof UnknownHostException) {
                onError(TYPE_COLLECT_EXCEPTION, new Throwable("网络链接异常，请检查网络是否通畅!", e), response);
            } else if (e instanceof SocketTimeoutException) {
                onError(TYPE_COLLECT_EXCEPTION, new Throwable("请求超时，请检查网络是否通畅!", e), response);
            } else if (e instanceof HttpException || e instanceof com.lzy.okgo.exception.HttpException) {
                onError(TYPE_SERVER_EXCEPTION, new Throwable(String.format(Locale.getDefault(), "请求服务器时发生异常!异常码(%d)", response.code())), response);
            } else {
                onError(TYPE_CLIENT_EXCEPTION, new Throwable("客户端处理时发生了个异常!", e), response);
            }
        }
        // In this method the error hook always runs before onFinish.
        onFinish();
    }

    public void onSuccess(Response<T> response, T t) {

    }

    public void onSuccess(T t) {

    }

    /**
     * type is one of the TYPE_ constants. response is the OkGo Response that was being handled.
     */
    public void onError(int type, Throwable throwable, Response<T> response) {

    }

    private void sendTokenTimeoutBroadCast() {
        EventBus.getDefault().post(new Event<>(-300));
    }
}
