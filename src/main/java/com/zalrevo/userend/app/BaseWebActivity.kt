/*
 * Hosts an AgentWeb page inside the webview_layout frame and shows each title the web client
 * reports in the title view. It keeps those titles in a list so goBack can restore the previous
 * one. A subclass must set webView, through preAgentWeb.go or initWebView, before refresh and the
 * lifecycle forwarding have any effect.
 */
package com.zalrevo.userend.app

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat

import com.just.agentweb.AgentWeb
import com.zalrevo.userend.R
import com.zalrevo.userend.util.ClassUtil

open class BaseWebActivity : BaseActivity() {

    var webView: AgentWeb? = null

    val webFrame: FrameLayout by lazy { findViewById<FrameLayout>(R.id.webview_layout) }

    var useWebTitle = true

    /**
     * Built on first access, so the content view that holds webview_layout must already be set.
     */
    val preAgentWeb by lazy {
        AgentWeb.with(this)
            .setAgentWebParent(webFrame, FrameLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.orange), 1)
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    if (title != null && useWebTitle) {
                        findViewById<TextView>(R.id.title)?.text = title
                        addTitleCache(title)
                    }
                }
            })
            .createAgentWeb()
            .ready()
    }


    fun initWebView() {
        // Used when the page is loaded without go, since go is what otherwise supplies the
        // AgentWeb.
        webView = ClassUtil.getPrivateParameter(preAgentWeb, "mAgentWeb") as AgentWeb?
    }

    private val titlesCache = ArrayList<String>()

    fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    protected fun goBack() {
        // With titles [A, B], this removes B and shows A; one title or none leaves the view
        // unchanged.
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.size - 1)
            findViewById<TextView>(R.id.title)?.text = titlesCache.last()
        }
    }

    fun refresh() {
        webView?.urlLoader?.reload()
    }

    override fun onPause() {
        webView?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.webLifeCycle?.onResume()
        super.onResume()
    }


    override fun onDestroy() {
        webView?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
