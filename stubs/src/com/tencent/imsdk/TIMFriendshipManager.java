/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): user profiles from an in-memory table. Plain stand-in: putProfile(..)
   sets a user's nickname and face for a run or test; unknown identifiers come back with only the identifier; as the SDK,
   the request fails (6014) while nobody is logged in. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Map<String, String[]> profiles = new HashMap<>();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final boolean ok = TIMManager.getInstance().getLoginUser().length() > 0;
        final List<TIMUserProfile> result = new ArrayList<>();
        synchronized (profiles) {
            if (identifiers != null) {
                for (String id : identifiers) {
                    String[] p = profiles.get(id);
                    result.add(p == null ? new TIMUserProfile(id, "", "", "") : new TIMUserProfile(id, p[0], p[1], p[2]));
                }
            }
        }
        if (cb != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        cb.onSuccess(result);
                    } else {
                        cb.onError(6014, "not logged in");
                    }
                }
            });
        }
    }

    /** Stand-in helper: sets the nickname and face URL that getUsersProfile returns for identifier. */
    public void putProfile(String identifier, String nickName, String faceUrl) {
        synchronized (profiles) {
            String[] p = profiles.get(identifier);
            profiles.put(identifier, new String[]{nickName, faceUrl, p == null ? "" : p[2]});
        }
    }

    /** Stand-in helper (used by TIMFriendshipManagerExt.modifySnsProfile): sets the remark shown for identifier. */
    public void putRemark(String identifier, String remark) {
        synchronized (profiles) {
            String[] p = profiles.get(identifier);
            profiles.put(identifier, new String[]{p == null ? "" : p[0], p == null ? "" : p[1], remark});
        }
    }

    void clear() {
        synchronized (profiles) {
            profiles.clear();
        }
    }
}
