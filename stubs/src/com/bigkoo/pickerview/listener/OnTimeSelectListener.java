/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.listener.OnTimeSelectListener): told of
 * the picked date by TimePickerView.returnData(). */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
