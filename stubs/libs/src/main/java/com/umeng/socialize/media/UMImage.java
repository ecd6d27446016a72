// Stand-in for Umeng share (com.umeng.socialize), not served by any registry: no share service; nothing is shared.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
