/*
 * Unwraps the NetworkState LiveData held in an upload Resource, so a switchMap can follow the
 * status of whichever upload result is current.
 */
package com.zalrevo.userend.main.home

import android.arch.core.util.Function
import android.arch.lifecycle.LiveData

import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.request.liveadapter.Resource

internal object ImgUrlStatusMapper :
    Function<Resource<List<String>>, LiveData<NetworkState>> {
    override fun apply(resource: Resource<List<String>>): LiveData<NetworkState> {
        return resource.networkState
    }
}
