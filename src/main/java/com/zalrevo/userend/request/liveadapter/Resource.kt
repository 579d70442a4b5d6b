package com.zalrevo.userend.request.liveadapter

import android.arch.lifecycle.LiveData
import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.request.Status

/**
 * 单次请求的结果：数据、请求状态，以及重试 / 刷新
 */
data class Resource<T>(
        val data: LiveData<T>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<Status>?,
        val retry: () -> Unit,
        val refresh: (() -> Unit)?
)
