/* Stand-in for AgentWeb 4.x (com.just.agentweb.WebLifeCycle): passes the activity's life cycle on to
 * the AgentWeb's WebView. */
package com.just.agentweb;

public interface WebLifeCycle {

    void onResume();

    void onPause();

    void onDestroy();
}
