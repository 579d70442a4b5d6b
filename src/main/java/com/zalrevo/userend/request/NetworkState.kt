/*
 * Pairs a request status with an optional error; the private constructor confines values to the
 * companion's loaded, loading and error forms.
 */
package com.zalrevo.userend.request

data class NetworkState private constructor(
    val status: Status,
    val throwable: Throwable? = null
) {
    companion object {

        val LOADED = NetworkState(Status.SUCCESS)

        val LOADING = NetworkState(Status.RUNNING)

        fun error(throwable: Throwable?) = NetworkState(Status.FAILED, throwable)
    }
}
