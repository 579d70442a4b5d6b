/*
 * Wires a shared title bar. It finds the title, the right button and the divider under a parent
 * view, makes the back view call the activity's onBackPressed, and sets the title text. The public
 * initSimpleTitle overloads resolve a string resource or the window's decor view, and all of them
 * end in the private String variant. initBtns can then turn on the right button.
 */
package com.zalrevo.userend.util;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.zalrevo.userend.R;

/**
 * 标题栏（layout_title）：返回键、标题、右侧按钮、分割线
 */
public class TitleHolder {
    public TextView titleText;
    public TextView rightBtn;
    public View titleDivide;

    private TitleHolder(final Activity activity, View parent) {
        titleText = parent.findViewById(R.id.title);
        rightBtn = parent.findViewById(R.id.title_right_btn);
        titleDivide = parent.findViewById(R.id.title_divide);
        // The parent must contain title_back, or this call fails on a null view.
        parent.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public static TitleHolder initSimpleTitle(Activity activity, String title) {
        // Searches the whole window, so the content view containing the title layout must already
        // be set.
        return initSimpleTitle(activity, activity.getWindow().getDecorView(), title);
    }

    public static TitleHolder initSimpleTitle(Activity activity, @StringRes int title) {
        return initSimpleTitle(activity, activity.getWindow().getDecorView(), title);
    }

    public static TitleHolder initSimpleTitle(Activity activity, View parent, @StringRes int title) {
        // A resource id of 0 gives an empty title without a resource lookup.
        return initSimpleTitle(activity, parent, title == 0 ? "" : activity.getString(title));
    }

    private static TitleHolder initSimpleTitle(Activity activity, View parent, String title) {
        TitleHolder holder = new TitleHolder(activity, parent);
        holder.titleText.setText(title);
        return holder;
    }

    /** 右侧按钮：文字和点击事件 */
    public TitleHolder initBtns(@StringRes int text, View.OnClickListener listener) {
        rightBtn.setText(text);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(listener);
        return this;
    }
}
