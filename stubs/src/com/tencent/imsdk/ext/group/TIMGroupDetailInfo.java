/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk.ext.group): a group's details (its id; the name is the id, no face).
   Plain stand-in (in-process chat service). */
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupId;

    TIMGroupDetailInfo(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupId;
    }

    public String getFaceUrl() {
        return "";
    }
}
