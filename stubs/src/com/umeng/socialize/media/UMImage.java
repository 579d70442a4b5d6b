/* Stand-in for Umeng share 6.x (com.umeng.socialize.media): a share image, by URL or drawable resource.
   Plain stand-in (nothing is sent anywhere). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
