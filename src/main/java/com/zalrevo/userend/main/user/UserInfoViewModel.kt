/*
 * Runs image uploads and exposes their progress and resulting URL list to observers. Each request
 * posts a fresh Resource into imgUrlResult, and both derived streams switch to that Resource's
 * LiveData, so only the latest upload is reported.
 */
package com.zalrevo.userend.main.user

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.request.UploadRequest
import com.zalrevo.userend.request.liveadapter.Resource

import java.io.File

class UserInfoViewModel : ViewModel() {

    val imgUrlResult = MutableLiveData<Resource<List<String>>>()

    /**
     * switchMap stops following the previous Resource's streams once a new one is posted.
     */
    val imgUrlStatus: LiveData<NetworkState> = Transformations.switchMap(imgUrlResult) { it.networkState }
    val imgUrl: LiveData<List<String>> = Transformations.switchMap(imgUrlResult) { it.data }

    fun requestUpload(file:File) {
        imgUrlResult.postValue(UploadRequest().requestUpload("image",file))
    }

    fun requestUploadFiles(files:List<File>) {
        imgUrlResult.postValue(UploadRequest().requestUpload("image",files))
    }

}
