/*
 * User id, chat account and a binding flag that defaults to false.
 */
package com.zalrevo.userend.main.data.result

class LetterCompanyResult {
    var userId: Int? = null

    var bindingIs: Boolean = false

    var chatAccount: String? = null
}
