/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.configure.PickerOptions): the public
 * option fields the app fills before building a TimePickerView. Plain holder. */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public final int buildType;

    public Context context;
    /** Show in a Dialog instead of adding to decorView. */
    public boolean isDialog;
    /** Which wheels show: year, month, day, hours, minutes, seconds. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** Where the picker is added when not a dialog (the activity's content view when null). */
    public ViewGroup decorView;
    /** A layout resource inflated as the picker's own layout (used with customListener). */
    public int layoutRes;
    public CustomListener customListener;
    public OnTimeSelectListener timeSelectListener;

    public PickerOptions(int buildType) {
        this.buildType = buildType;
    }
}
