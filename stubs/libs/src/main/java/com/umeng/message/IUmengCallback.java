// Stand-in for Umeng push (com.umeng.message), whose served 6.0.1 lacks setDebugMode and bundles native code: enable result.
package com.umeng.message;

public interface IUmengCallback {
    void onFailure(String code, String message);
}
