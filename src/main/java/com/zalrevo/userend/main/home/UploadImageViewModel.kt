/*
 * Holds the most recent upload Resource and exposes its URL list and network status as separate
 * LiveData streams. Both streams come from switchMap, so they rebind to each newly posted
 * Resource.
 */
package com.zalrevo.userend.main.home

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.request.UploadRequest
import com.zalrevo.userend.request.liveadapter.Resource

import java.io.File

class UploadImageViewModel : ViewModel() {
    val imgUrlResult = MutableLiveData<Resource<List<String>>>()

    val imgUrlStatus: LiveData<NetworkState> =
        Transformations.switchMap(imgUrlResult, ImgUrlStatusMapper)

    val imgUrl: LiveData<List<String>> = Transformations.switchMap(imgUrlResult, ImgUrlMapper)

    /**
     * postValue lets this run off the main thread, and each call replaces the previous Resource,
     * so observers stop following the older upload.
     */
    fun requestUpload(file: File) {
        imgUrlResult.postValue(
            UploadRequest().requestUpload("image", file)
        )
    }

    fun requestUploadFiles(files: List<File>) {
        imgUrlResult.postValue(
            UploadRequest().requestUpload("image", files)
        )
    }
}
