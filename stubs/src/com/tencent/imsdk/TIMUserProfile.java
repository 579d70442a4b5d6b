/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): a user's profile (from TIMFriendshipManager's in-memory table).
   Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;
    private final String remark;

    TIMUserProfile(String identifier, String nickName, String faceUrl, String remark) {
        this.identifier = identifier;
        this.nickName = nickName == null ? "" : nickName;
        this.faceUrl = faceUrl == null ? "" : faceUrl;
        this.remark = remark == null ? "" : remark;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getRemark() {
        return remark;
    }
}
