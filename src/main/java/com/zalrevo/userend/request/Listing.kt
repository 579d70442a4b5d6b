/*
 * Groups an observable list with its network and refresh state and its actions; retry and loadMore
 * default to doing nothing.
 */
package com.zalrevo.userend.request

import android.arch.lifecycle.LiveData

data class Listing<T>(
        val dataList: LiveData<List<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<Status>,
        val refresh: () -> Unit,
        val retry: () -> Unit = {},
        val loadMore: () -> Unit = {}
)
