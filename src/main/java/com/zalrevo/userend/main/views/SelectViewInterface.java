/*
 * Declares per-position callbacks for getting, requesting and refreshing content data and the
 * views that show it.
 */
package com.zalrevo.userend.main.views;

import android.view.View;

public interface SelectViewInterface {

    Object getContentViewData(int position);

    void requestContentViewData(int position);

    void refreshContentView(View view, int position, Object data);

    void refreshViewData(int position, Object data);

}
