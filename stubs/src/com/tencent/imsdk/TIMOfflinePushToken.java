/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): a vendor push token with its business id (kept by TIMManager).
   Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    private final long bussid;
    private final String token;

    public TIMOfflinePushToken(long bussid, String token) {
        this.bussid = bussid;
        this.token = token;
    }

    public long getBussid() {
        return bussid;
    }

    public String getToken() {
        return token;
    }
}
