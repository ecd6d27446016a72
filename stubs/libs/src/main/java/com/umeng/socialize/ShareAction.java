// Stand-in for Umeng share (com.umeng.socialize), not served by any registry: no share service; nothing is shared.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        if (platforms.length > 0) {
            platform = platforms[0];
        }
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Answers onError at once: there is no share service. */
    public void open() {
        if (listener != null) {
            listener.onError(platform, new UnsupportedOperationException("No share service"));
        }
    }
}
