/*
 * Lists request phases; NetworkState's companion builds values only from RUNNING, SUCCESS and
 * FAILED.
 */
package com.zalrevo.userend.request

/**
 * 网络状态
 */

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
    REFRESH,
    REFRESH_SUCCESS,
    REFRESH_FAILED,
    LOAD_MORE,
    LOAD_MORE_SUCCESS,
    LOAD_MORE_FAILED,
    LOAD_MORE_END
}
