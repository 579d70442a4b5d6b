/*
 * Row holder that, when created, attaches a badge to the row's chat_number view. It gives the
 * badge an orange drawable background and text size 10, and exposes it as a public field so
 * callers can set its content.
 */
package com.zalrevo.userend.main.manager;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalrevo.userend.R;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HomeListViewHolder extends BaseViewHolder {
    public Badge badge;

    public HomeListViewHolder(View view) {
        super(view);
        badge = new QBadgeView(view.getContext())
                .bindTarget(view.findViewById(R.id.chat_number));
        badge.setBadgeBackground(ContextCompat.getDrawable(view.getContext(), R.drawable
                .sp_c_orange_1dp));
        badge.setBadgeTextSize(10, true);
    }
}
