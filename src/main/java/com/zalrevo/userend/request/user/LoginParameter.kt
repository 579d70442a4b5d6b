/*
 * Holds login request fields; the password is stored raw and returned MD5-hashed.
 */
package com.zalrevo.userend.request.user

import com.blankj.utilcode.util.EncryptUtils

class LoginParameter {
    var phone: String? = null
    /**
     * Each read rehashes the raw value, and null stays null.
     */
    var password: String?
        get() = rawPassword?.let { EncryptUtils.encryptMD5ToString(rawPassword) }
        set(password) {
            rawPassword = password
        }
    var authCode: String? = null

    private var rawPassword: String? = null

}
