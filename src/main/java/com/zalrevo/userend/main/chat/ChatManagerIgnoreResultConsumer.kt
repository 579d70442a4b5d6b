/*
 * An RxJava Consumer that takes each Result and discards it without doing anything.
 */
package com.zalrevo.userend.main.chat

import com.zalrevo.userend.request.Result

import io.reactivex.functions.Consumer

internal object ChatManagerIgnoreResultConsumer : Consumer<Result> {
    override fun accept(result: Result) {
    }
}
