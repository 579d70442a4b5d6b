/* Stand-in for AgentWeb 4.x (com.just.agentweb.IUrlLoader): loads into the AgentWeb's WebView. */
package com.just.agentweb;

public interface IUrlLoader {

    void loadUrl(String url);

    void reload();

    void loadData(String data, String mimeType, String encoding);
}
