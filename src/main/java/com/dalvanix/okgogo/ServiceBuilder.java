/*
 * Collects a request's URL parts, method, headers, parameters, path placeholders and cache mode
 * through setters, then turns them into an OkGo request in build(). build() sets the retry count,
 * gets the URL from buildURL(), picks GET or POST, and then applies the tag, headers, params and
 * cache mode. Call setMethod before adding params, because addParam checks the method set at the
 * time of the call.
 */
package com.dalvanix.okgogo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;

public class ServiceBuilder {
    private String baseUrl = "";
    private String path = "";
    private String tag = OKGoClient.DEFAULT_TAG;
    private int maxRetryTimes = 0;
    private Method method = Method.POST;
    private LinkedList<String> headers = new LinkedList<String>();
    private HttpParams params = new HttpParams();
    private LinkedHashMap<String, String> pathReplaceMap = new LinkedHashMap<String, String>();
    private CacheMode cacheMode;

    /**
     * Null is ignored, so baseUrl stays non-null for the string checks in buildURL.
     */
    public void setBaseUrl(String baseUrl) {
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setPath(String path) {
        if (path != null) {
            this.path = path;
        }
    }

    public void addHeader(String header) {
        this.headers.add(header);
    }

    public void addParam(String key, String value) {
        this.params.put(key, value, false);
    }

    public void addParam(String key, String value, boolean encode) {
        // URL encoding happens only if the method is already GET; if encoding throws, the raw
        // value is kept.
        if (encode && this.method == Method.GET) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
            }
        }
        this.params.put(key, value, false);
    }

    public void addParam(String key, File file) {
        if (this.method == Method.GET) {
            throw new IllegalArgumentException("Get request can not contain file.");
        }
        this.params.put(key, file);
    }

    public void addPathReplacer(String key, String value) {
        this.pathReplaceMap.put(key, value);
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public Request build() {
        OkGo okGo = OkGo.getInstance();
        // This sets the retry count on the shared OkGo instance rather than on the request built
        // below.
        okGo.setRetryCount(maxRetryTimes);
        String url = buildURL();
        Request request;
        if (this.method == Method.GET) {
            request = OkGo.get(url);
        } else {
            request = OkGo.post(url);
        }
        request.tag(this.tag);
        for (String header : headers) {
            if (header.contains(":")) {
                // This splits at the first colon only, so "X-Time: 10:30" gives key "X-Time" and
                // value "10:30"; headers without a colon are skipped.
                String[] headerKeyValue = header.split(":", 2);
                if (headerKeyValue.length == 2) {
                    request.headers(headerKeyValue[0].trim(), headerKeyValue[1].trim());
                }
            }
        }
        request.params(this.params);
        // Without setCacheMode, the request keeps whatever cache mode OkGo gives it.
        if (this.cacheMode != null)
            request.cacheMode(cacheMode);
        return request;
    }

    private String buildURL() {
        StringBuilder sbUrl = new StringBuilder();
        // A path starting with "/" is used on its own only when no baseUrl is set.
        if ((this.path.startsWith("/") && this.baseUrl.isEmpty()) || this.path.startsWith("http://") || this.path.startsWith("https://")) {
            sbUrl.append(this.path);
        } else {
            sbUrl.append(this.baseUrl);
            if (!this.baseUrl.endsWith("/")) {
                sbUrl.append("/");
            }
            sbUrl.append(this.path.startsWith("/") ? this.path.substring(1) : this.path);
        }
        String url = sbUrl.toString();
        Set<String> pathReplaceKeys = this.pathReplaceMap.keySet();
        // Each key replaces every "{key}" in the URL: with "id" mapped to "42", ".../user/{id}"
        // becomes ".../user/42".
        for (String key : pathReplaceKeys) {
            // The key is used as a regex; the value is taken literally.
            url = url.replaceAll("\\{" + key + "\\}", Matcher.quoteReplacement(this.pathReplaceMap.get(key)));
        }
        return url;
    }
}
