// Stand-in for Umeng share (com.umeng.socialize), not served by any registry: no share service; nothing is shared.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
