// Stand-in for Umeng share (com.umeng.socialize), not served by any registry: no share service; nothing is shared.
package com.umeng.socialize;

public class PlatformConfig {
    /** Nothing to configure without a share service. */
    public static void setWeixin(String appId, String appSecret) {
    }
}
