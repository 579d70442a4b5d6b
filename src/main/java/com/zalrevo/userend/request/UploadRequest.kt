/*
 * Uploads one or several files for the cached user through the common service and exposes the
 * outcome as LiveData. Each call sets the shared state to loading and runs the upload on the IO
 * scheduler. On success it posts loaded plus the returned URLs; on failure it posts an error. Both
 * overloads write into the same two LiveData fields, so a later call on one instance overwrites
 * what an earlier call published. The returned Resource bundles those fields with a callback that
 * reissues the same upload.
 */
package com.zalrevo.userend.request

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.request.liveadapter.Resource
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UploadRequest {

    /**
     * Shared by both overloads, so observers see the loading, loaded and error states of every
     * call made on this instance.
     */
    private val networkState = MutableLiveData<NetworkState>()
    private val fileUrl = MutableLiveData<List<String>>()
    private var files: List<File>? = null

    companion object {
        const val FILE_TYPE_IMAGE = "image"
        const val FILE_TYPE_VIDEO = "video"
    }

    @SuppressLint("CheckResult")
    fun requestUpload(fileType: String, file: File): Resource<List<String>> {
        // Stored so the single-file callback can check it before reissuing; it only ever receives
        // non-null lists, so that check passes once any upload has started.
        files = arrayListOf(file)
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(CommonService::class.java)
            .uploadFile(
                UserCache.getInstance().entry.userId,
                MultipartBody.Part.createFormData(
                    fileType,
                    file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    networkState.postValue(NetworkState.LOADED)
                    // The single-file result is one string, wrapped so that both overloads publish
                    // a list of URLs.
                    fileUrl.postValue(arrayListOf(it))
                },
                {
                    networkState.postValue(NetworkState.error(it))
                }
            )

        return Resource(fileUrl, networkState, null, {
            if (files != null) {
                requestUpload(fileType, file)
            }
        }, null)
    }


    @SuppressLint("CheckResult")
    fun requestUpload(fileType: String, files: List<File>): Resource<List<String>> {
        this.files = files
        val fileFormData = ArrayList<MultipartBody.Part>()
        // Builds one form part per file, all under the same fileType field name; an empty list
        // sends no parts at all.
        for (i in 0 until files.size) {
            fileFormData.add(
                MultipartBody.Part.createFormData(
                    fileType,
                    files[i].name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), files[i])
                )
            )
        }

        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(CommonService::class.java)
            .uploadFile(
                UserCache.getInstance().entry.userId,
                fileFormData
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    networkState.postValue(NetworkState.LOADED)
                    fileUrl.postValue(it)
                },
                {
                    networkState.postValue(NetworkState.error(it))
                }
            )

        return Resource(fileUrl, networkState, null, {
            requestUpload(fileType, files)
        }, null)
    }

}
