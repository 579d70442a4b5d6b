/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.SpanUtils): does the real work.
 * As in blankj, a style set after append(text) applies to that last appended text. */
package com.blankj.utilcode.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private CharSequence pending;
    private int foregroundColor;
    private boolean hasForegroundColor;

    public SpanUtils() { }

    public SpanUtils append(CharSequence text) {
        flush();
        pending = text == null ? "" : text;
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        foregroundColor = color;
        hasForegroundColor = true;
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        return builder;
    }

    private void flush() {
        if (pending == null) return;
        int start = builder.length();
        builder.append(pending);
        int end = builder.length();
        if (hasForegroundColor && end > start) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pending = null;
        hasForegroundColor = false;
    }
}
