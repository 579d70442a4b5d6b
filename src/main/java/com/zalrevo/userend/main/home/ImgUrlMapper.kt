/*
 * Unwraps the LiveData of URL strings held in an upload Resource, so a switchMap can follow each
 * result's data.
 */
package com.zalrevo.userend.main.home

import android.arch.core.util.Function
import android.arch.lifecycle.LiveData

import com.zalrevo.userend.request.liveadapter.Resource

internal object ImgUrlMapper : Function<Resource<List<String>>, LiveData<List<String>>> {
    override fun apply(resource: Resource<List<String>>): LiveData<List<String>> {
        return resource.data
    }
}
