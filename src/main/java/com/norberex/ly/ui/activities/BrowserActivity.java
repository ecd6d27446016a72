package com.norberex.ly.ui.activities;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norberex.ly.R;
import com.norberex.ly.ui.widget.MyWebView;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * In-app browser: shows the page at url under a title bar with name, or with the page's own
 * title when no name is given. Back goes back through the pages before it closes the screen.
 */
@EActivity(R.layout.activity_browser)
public class BrowserActivity extends BaseActivity {

    @Extra
    String url;

    @Extra
    String name;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @ViewById
    MyWebView mWebView;

    @AfterViews
    public void init() {
        if (!TextUtils.isEmpty(name)) {
            mTitleBar.setTitleText(name);
        } else {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    mTitleBar.setTitleText(title);
                }
            });
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
