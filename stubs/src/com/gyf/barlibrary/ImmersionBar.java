/* Stand-in for barlibrary 2.3.x (com.gyf.barlibrary.ImmersionBar): does the real work.
 * init() lays the content out under the status bar and applies the chained settings on the window:
 * status-bar colour (transparent by default), dark font (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; below API 23
 * the colour is darkened by the given alpha instead), fitsSystemWindows on the content view,
 * keyboardEnable (softInputMode adjustResize), statusBarView (height = status-bar height) and
 * titleBar (top padding += status-bar height). */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    /** Title bars that already got their top padding (so a second init() does not add it again). */
    private static final Map<View, Boolean> PADDED_TITLE_BARS = new WeakHashMap<>();

    private Activity activity;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    private float darkFontAlpha;
    private Boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private View statusBarView;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("activity is null");
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(android.support.v4.app.Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            throw new IllegalArgumentException("fragment is not attached to an activity");
        }
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    /** @param colorRes a colour resource id */
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        darkFontAlpha = statusAlpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar statusBarView(View view) {
        statusBarView = view;
        return this;
    }

    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void init() {
        if (activity == null) return;
        Window window = activity.getWindow();
        View decor = window.getDecorView();

        int ui = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int color = statusBarColor;
        if (Build.VERSION.SDK_INT >= 23) {
            if (darkFont) ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (darkFont) {
            // Below API 23 this stub only darkens the colour by the given alpha. The library first
            // tries the vendor dark-font switches on MIUI and Flyme, and falls back to the alpha
            // only where those are unavailable.
            color = ColorUtils.blendARGB(color, Color.BLACK, darkFontAlpha);
        }
        decor.setSystemUiVisibility(ui);
        // Below API 21 this stub leaves the status bar as it is. On API 19 and 20 the library
        // makes the bar translucent and places a coloured view under it.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        if (fitsSystemWindows != null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            View target = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
            if (target != null) {
                target.setFitsSystemWindows(fitsSystemWindows);
                target.requestApplyInsets();
            }
        }

        // This stub only switches the window to adjustResize. The library also watches layout
        // changes and pads the content so that it stays above the soft keyboard.
        if (keyboardEnable) {
            int mode = window.getAttributes().softInputMode;
            window.setSoftInputMode((mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        int barHeight = getStatusBarHeight(activity);
        if (statusBarView != null) {
            ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
            } else {
                lp.height = barHeight;
            }
            statusBarView.setLayoutParams(lp);
        }
        if (titleBar != null && !PADDED_TITLE_BARS.containsKey(titleBar)) {
            PADDED_TITLE_BARS.put(titleBar, Boolean.TRUE);
            ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
            if (lp != null && lp.height >= 0) {
                lp.height += barHeight;
                titleBar.setLayoutParams(lp);
            }
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + barHeight,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    /** Drops the references to the activity and views. */
    public void destroy() {
        activity = null;
        statusBarView = null;
        titleBar = null;
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int h = activity.getResources().getDimensionPixelSize(id);
            if (h > 0) return h;
        }
        return (int) (24 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
