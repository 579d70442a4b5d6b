/*
 * An RxJava Consumer for errors that passes each Throwable, together with the Context it was built
 * with, to NetworkError.error.
 */
package com.zalrevo.userend.main.chat

import android.content.Context

import com.zalrevo.userend.request.NetworkError

import io.reactivex.functions.Consumer

internal class ChatManagerNetworkErrorConsumer(private val context: Context) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        NetworkError.error(context, e)
    }
}
