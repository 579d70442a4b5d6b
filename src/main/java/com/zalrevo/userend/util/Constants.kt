/*
 * Shared keys and values: the service base URL, preference keys, an HTTP log type code, and cache
 * entry names.
 */
package com.zalrevo.userend.util

object Constants {
    const val BASE_URL = "https://service.example/"

    const val SP_VERSION_CODE = "version_code"
    const val SP_HUAWEI_PUSH_TOKEN = "huawei_push_token"
    const val SP_UTILS_CACHE_VERSION_CODE = "utils_cache_version_code"

    const val LOG_TYPE_HTTP = 1

    const val CACHE_LOCATION = "cache_location"
    const val CACHE_COUNT = "cache_count"
    const val CACHE_CITIES = "cache_cities"
}
