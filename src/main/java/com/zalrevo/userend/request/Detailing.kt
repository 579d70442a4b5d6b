/*
 * Groups one item's observable data with its network state and a retry action.
 */
package com.zalrevo.userend.request

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

data class Detailing<T>(
        val data: MutableLiveData<T>,
        val networkState: LiveData<NetworkState>,
        val retry: () -> Unit
)
