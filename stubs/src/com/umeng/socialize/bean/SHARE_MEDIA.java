/* Stand-in for Umeng share 6.x (com.umeng.socialize.bean): share platforms. Plain stand-in (nothing is sent anywhere). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
