/*
 * Lets a WebView page call callJsData, which passes the received value back into the page's own
 * callJsData function on the UI thread.
 */
package com.norberex.ly.bean;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.norberex.ly.ui.widget.MyWebView;

import org.json.JSONObject;

public class JavaScriptObject {

    private static String TAG = JavaScriptObject.class.getSimpleName();

    private Context context;

    private Activity activity;

    private MyWebView myWebView;

    @JavascriptInterface
    @TargetApi(19)
    public void callJsData(final String result) {

        // JavaScript interface methods run off the main thread, but the WebView must be used on
        // the UI thread; activity and myWebView must be set before the page calls in.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // pass the value as a quoted JS string literal
                myWebView.loadUrl("javascript:callJsData(" + JSONObject.quote(String.valueOf(result)) + ")");
            }
        });

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMyWebView(MyWebView myWebView) {
        this.myWebView = myWebView;
    }

}
