/* Stand-in for AgentWeb 4.x (com.just.agentweb.AgentWeb): does the real work.
 * with(activity).setAgentWebParent(parent, lp).useDefaultIndicator(color, heightDp)
 * .setWebChromeClient(client).createAgentWeb() adds a FrameLayout holding a real android.webkit.WebView
 * (JavaScript and DOM storage on, pages opened inside it) and a thin indicator bar in the given colour,
 * shown while a page loads, to the parent with the given layout params. */
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AgentWeb {

    private final FrameLayout frame;
    private final WebView webView;
    private final IUrlLoader urlLoader;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(AgentBuilder b) {
        Activity activity = b.activity;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        frame.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The indicator here is a plain full-width bar that is shown when a page starts and hidden
        // when it finishes, unlike the AgentWeb library, whose own indicator grows with the load
        // progress.
        final View indicator;
        if (b.indicatorColor != null) {
            indicator = new View(activity);
            indicator.setBackgroundColor(b.indicatorColor);
            indicator.setVisibility(View.GONE);
            int h = (int) (b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
            frame.addView(indicator, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, Math.max(1, h)));
        } else {
            indicator = null;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (indicator != null) indicator.setVisibility(View.VISIBLE);
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (indicator != null) indicator.setVisibility(View.GONE);
            }
        });
        // The given client is set on the WebView as it is, unlike the AgentWeb library, which
        // wraps it in its own chrome client that also moves the indicator.
        if (b.webChromeClient != null) webView.setWebChromeClient(b.webChromeClient);

        ViewGroup.LayoutParams lp = b.layoutParams != null ? b.layoutParams
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (b.parent != null) {
            b.parent.addView(frame, lp);
        } else {
            activity.setContentView(frame, lp);
        }

        urlLoader = new IUrlLoader() {
            @Override public void loadUrl(String url) {
                webView.loadUrl(url);
            }

            @Override public void reload() {
                webView.reload();
            }

            @Override public void loadData(String data, String mimeType, String encoding) {
                webView.loadData(data, mimeType, encoding);
            }
        };
        webLifeCycle = new WebLifeCycle() {
            @Override public void onResume() {
                webView.onResume();
                webView.resumeTimers();
            }

            @Override public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }

            @Override public void onDestroy() {
                webView.stopLoading();
                if (frame.getParent() instanceof ViewGroup) {
                    ((ViewGroup) frame.getParent()).removeView(frame);
                }
                frame.removeView(webView);
                webView.destroy();
            }
        };
    }

    public static AgentBuilder with(Activity activity) {
        if (activity == null) throw new NullPointerException("activity can not be null");
        return new AgentBuilder(activity);
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private int indicatorHeightDp;
        private WebChromeClient webChromeClient;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup v, ViewGroup.LayoutParams lp) {
            this.parent = v;
            this.layoutParams = lp;
            return this;
        }

        /** @param color the bar colour; @param heightDp the bar height in dp */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
