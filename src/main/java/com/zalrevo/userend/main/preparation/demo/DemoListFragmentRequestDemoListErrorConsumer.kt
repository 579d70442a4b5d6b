/*
 * Handles a failed demo-list request for DemoListFragment: stops the refresh spinner, marks a
 * load-more failure when paging, then passes the error to NetworkError.
 */
package com.zalrevo.userend.main.preparation.demo

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View

import com.zalrevo.userend.R
import com.zalrevo.userend.request.NetworkError

import io.reactivex.functions.Consumer

internal class DemoListFragmentRequestDemoListErrorConsumer(private val v: View, private val fragment: DemoListFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        v.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        // pageNo above 1 means a later page failed, so only then does the adapter have a load-more
        // footer to mark as failed.
        if (fragment.pageNo > 1) {
            fragment.adapter.loadMoreFail()
        }
        NetworkError.error(fragment._mActivity, e)
    }
}
