// Stand-in for Umeng push (com.umeng.message), whose served 6.0.1 lacks setDebugMode and bundles native code: a push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    /** Custom key/value pairs sent with the message. */
    public Map<String, String> extra = new HashMap<>();
}
