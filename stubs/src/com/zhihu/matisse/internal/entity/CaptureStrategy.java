/* Stand-in for Matisse 0.5.x (com.zhihu.matisse.internal.entity): where a camera capture would be stored (public storage or
   not, FileProvider authority). Plain stand-in: no camera here, the values are only passed on. */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
