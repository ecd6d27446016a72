// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: a GET with its params in the query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest extends Request {
    public GetRequest(String url) {
        super(url);
    }

    /** Values go in as given: percent-escapes already in them are kept, other characters escaped. */
    @Override
    protected okhttp3.Request.Builder newBuilder() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("Bad URL: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                builder.addEncodedQueryParameter(e.getKey(), value);
            }
        }
        return new okhttp3.Request.Builder().url(builder.build()).get();
    }
}
