// Stand-in for AgentWeb 1.2.x (com.just.library), not served by any registry: settings applied to the web view it creates.
package com.just.library;

import android.webkit.WebView;

public interface WebSettings {

    void toSetting(WebView webView);
}
