package com.norberex.ly.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norberex.ly.bean.JavaScriptObject;

/**
 * WebView with JavaScript on, links opened in place, and the app's JavaScriptObject bridge as
 * "ly" when it sits in an activity. startLoad loads the last page again.
 */
public class MyWebView extends WebView {

    private String mUrl;

    public MyWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        if (context instanceof Activity) {
            JavaScriptObject javaScriptObject = new JavaScriptObject();
            javaScriptObject.setContext(context);
            javaScriptObject.setActivity((Activity) context);
            javaScriptObject.setMyWebView(this);
            addJavascriptInterface(javaScriptObject, "ly");
        }
    }

    @Override
    public void loadUrl(String url) {
        // Script calls are not pages, so they don't replace the page to reload.
        if (url != null && !url.startsWith("javascript:")) {
            mUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * Loads the last page again, e.g. after it failed to load.
     */
    public void startLoad() {
        if (mUrl != null) {
            super.loadUrl(mUrl);
        }
    }
}
