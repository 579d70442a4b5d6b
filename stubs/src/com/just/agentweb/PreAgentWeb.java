/* Stand-in for AgentWeb 4.x (com.just.agentweb.PreAgentWeb): does the real work. Holds the built
 * AgentWeb in the private field mAgentWeb (the app reads it by reflection); go(url) loads the url. */
package com.just.agentweb;

public class PreAgentWeb {

    private final AgentWeb mAgentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.mAgentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null && !url.isEmpty()) mAgentWeb.getUrlLoader().loadUrl(url);
        return mAgentWeb;
    }
}
