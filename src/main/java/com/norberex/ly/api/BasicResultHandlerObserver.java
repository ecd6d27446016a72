/*
 * Turns RxJava results from the Retrofit API into two callbacks that subclasses implement,
 * onSuccess and onFailed. onNext checks the result's type and status. A code of 0, or isSuccess()
 * for Response, goes to onSuccess. A code of -300 posts an Event on the default EventBus and calls
 * neither callback. Any other code goes to onFailed with the server's message. onError sorts
 * transport failures into the TYPE_ constants, calls onFailed, then calls onComplete itself.
 */
package com.norberex.ly.api;

import com.norberex.ly.bean.AppVersion;
import com.norberex.ly.utils.Event;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Locale;

import retrofit2.HttpException;

public abstract class BasicResultHandlerObserver<T> implements Observer<T> {

    public static final int TYPE_DATA_EXCEPTION = 0;//数据处理时发生异常
    public static final int TYPE_COLLECT_EXCEPTION = 1;//网络链接异常，比如ConnectException
    public static final int TYPE_SERVER_EXCEPTION = 2;//人家服务器报了个错给你
    public static final int TYPE_CLIENT_EXCEPTION = 3;//你自己的代码又抛了个异常

    /**
     * The Disposable is not stored, so a subclass that needs to cancel the subscription must
     * override this method.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T result) {
        // An exception thrown while dispatching is caught here and reported as
        // TYPE_CLIENT_EXCEPTION with a null result. That includes an exception thrown by the
        // subclass's own onSuccess or onFailed.
        try {
            if (result instanceof BasicResult) {
                BasicResult br = (BasicResult) result;
                // -300 is tested before the zero check, so it never reaches onFailed. For example,
                // code 5 with message "x" gives onFailed(TYPE_DATA_EXCEPTION, Throwable("x"),
                // result).
                if (br.code == -300) {
                    sendTokenTimeoutBroadCast(result);
                } else {
                    if (br.code != 0) {
                        onFailed(TYPE_DATA_EXCEPTION, new Throwable(br.message), result);
                    } else {
                        onSuccess(result);
                    }
                }
            } else if (result instanceof BasicListResult) {
                BasicListResult br = (BasicListResult) result;
                if (br.code == -300) {
                    sendTokenTimeoutBroadCast(result);
                } else {
                    if (br.code != 0) {
                        onFailed(TYPE_DATA_EXCEPTION, new Throwable(br.message), result);
                    } else {
                        onSuccess(result);
                    }
                }
            } else if (result instanceof BasicPagedListResult) {
                BasicPagedListResult br = (BasicPagedListResult) result;
                if (br.code == -300) {
                    sendTokenTimeoutBroadCast(result);
                } else {
                    if (br.code != 0) {
                        onFailed(TYPE_DATA_EXCEPTION, new Throwable(br.message), result);
                    } else {
                        onSuccess(result);
                    }
                }
            } else if (result instanceof Response) {
                // Response is judged by its own isSuccess flag rather than a numeric code, so it
                // never triggers the EventBus post.
                if (!((Response) result).isSuccess()) {
                    onFailed(TYPE_DATA_EXCEPTION, new Throwable(((Response) result).getMessage()), result);
                } else {
                    onSuccess(result);
                }
            } else if (result instanceof AppVersion) {
                onSuccess(result);
            }
        } catch (Exception e) {
            onFailed(TYPE_CLIENT_EXCEPTION, new Throwable("客户端处理时发生了个异常!", e), null);
        }
    }

    /**
     * Handling happens in whatever component subscribes to Event on the process-wide default bus,
     * not in this observer's subclass.
     */
    private void sendTokenTimeoutBroadCast(T t) {
        EventBus.getDefault().post(new Event<>(-300));
    }

    @Override
    public void onError(Throwable e) {

        // Retrofit raises HttpException for a non-2xx reply, and its status code is formatted into
        // the message. For example, 500 ends the text with "(500)". Unrecognised throwables fall
        // to TYPE_CLIENT_EXCEPTION.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            onFailed(TYPE_COLLECT_EXCEPTION, new Throwable("网络链接异常，请检查网络是否通畅!", e), null);
        } else if (e instanceof HttpException) {
            onFailed(TYPE_SERVER_EXCEPTION,
                    new Throwable(String.format(Locale.getDefault(), "请求服务器时发生异常!异常码(%d)", ((HttpException) e).code()), e), null);
        } else {
            onFailed(TYPE_CLIENT_EXCEPTION, new Throwable("客户端处理时发生了个异常!", e), null);
        }
        // RxJava never calls onComplete after onError, so it is called here. That way an override
        // of onComplete also runs after failures.
        onComplete();
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    /**
     * result holds the parsed body for status-code failures. It is null for network, HTTP and
     * client failures.
     */
    public abstract void onFailed(int type, Throwable throwable, T result);
}
