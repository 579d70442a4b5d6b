/*
 * Drives two screens under Robolectric and checks what they show. Clicking the first clickable
 * span in the register screen's notice text must start SimpleTitleWebActivity with its WebView on
 * a fixed URL. PagerActivity, started with three photo URLs and one chosen URL, must open on that
 * photo's index. The static find walks a view tree to reach the WebView and ViewPager, and Screens
 * supplies the text dump and screenshot for the pager.
 */
package com.zalrevo.userend;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrevo.userend.app.SimpleTitleWebActivity;
import com.zalrevo.userend.main.PagerActivity;
import com.zalrevo.userend.main.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38 and 39: a web page (the register screen's agreement) and the full-screen photo viewer. */
public class PagesTest extends AppTest {

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and children
     * are searched in child order, so the first match in that order wins. Null means no view of
     * the type exists anywhere below.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreementOpensAWebPage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView notice = register.findViewById(R.id.tv_notice);
        // Only the first span is clicked, so the agreement link must be the first ClickableSpan in
        // tv_notice. The cast requires the text to be Spannable.
        ClickableSpan[] spans = ((Spannable) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class);
        spans[0].onClick(notice);
        SimpleTitleWebActivity web = next(register, SimpleTitleWebActivity.class);
        WebView webView = find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("https://web.app-host.example/web/item/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pagerShowsThePhotosItIsGiven() throws Exception {
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(server.baseUrl() + "files/seed/a.png",
                server.baseUrl() + "files/seed/b.png", server.baseUrl() + "files/seed/c.png"));
        // photo_url is the second list entry, so the pager is expected at index 1, and its counter
        // reads 2/3: position one-based over a list size of 3.
        Intent intent = new Intent().putExtra("photo_url", photos.get(1)).putStringArrayListExtra("photo_list", photos);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        ViewPager viewPager = find(pager.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertTrue(Screens.texts(pager.getWindow().getDecorView()).contains("2/3"));
        Screens.save(pager, "pager");
    }
}
