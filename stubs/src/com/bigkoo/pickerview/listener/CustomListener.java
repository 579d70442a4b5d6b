/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.listener.CustomListener): told of the
 * view inflated from PickerOptions.layoutRes. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
