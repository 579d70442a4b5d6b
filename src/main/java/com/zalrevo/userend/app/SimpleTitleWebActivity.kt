/*
 * Shows either a web page or an HTML string in act_simple_web, with an optional title taken from
 * the intent extras. A non-empty title extra turns off web titles. A non-blank content extra is
 * loaded as UTF-8 HTML; otherwise the url extra is opened.
 */
package com.zalrevo.userend.app

import android.text.TextUtils
import android.widget.TextView

import com.zalrevo.userend.R
import com.zalrevo.userend.util.TitleHolder

open class SimpleTitleWebActivity : BaseWebActivity() {

    companion object {
        const val EXTRAS_TITLE = "title"
        const val EXTRAS_URL = "url"
        const val EXTRAS_CONTENT = "content"
    }

    override fun init() {
        // Set before anything touches webFrame, which looks up webview_layout in this layout.
        setContentView(R.layout.act_simple_web)
        super.init()
    }


    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "")

        val title = intent.getStringExtra(EXTRAS_TITLE)
        if (!TextUtils.isEmpty(title)) {
            useWebTitle = false
            findViewById<TextView>(R.id.title)?.text = title
        }

        val url = intent.getStringExtra(EXTRAS_URL)
        val content = intent.getStringExtra(EXTRAS_CONTENT)
        if (content.isNullOrBlank()) {
            webView = preAgentWeb.go(url)
        } else {
            initWebView()
            webView?.urlLoader?.loadData(content, "text/html; charset=UTF-8", null)
        }
    }

}
