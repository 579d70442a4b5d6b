/* Stand-in for youth Banner 1.4.x (com.youth.banner.BannerConfig): the indicator gravity constants
 * Banner.setIndicatorGravity takes, and the auto-play delay. Plain constants. */
package com.youth.banner;

public final class BannerConfig {

    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    /** Auto-play delay in milliseconds. */
    public static final int TIME = 2000;

    private BannerConfig() { }
}
