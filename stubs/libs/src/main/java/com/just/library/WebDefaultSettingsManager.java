// Stand-in for AgentWeb 1.2.x (com.just.library), not served by any registry: the default web view settings (JavaScript and DOM
// storage on, pages fitted to the width).
package com.just.library;

import android.webkit.WebView;

public class WebDefaultSettingsManager implements WebSettings {

    private static final WebDefaultSettingsManager INSTANCE = new WebDefaultSettingsManager();

    public static WebDefaultSettingsManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void toSetting(WebView webView) {
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
