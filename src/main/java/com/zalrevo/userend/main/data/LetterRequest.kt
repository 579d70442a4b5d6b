/*
 * Holds company id, content text and type for a letter request.
 */
package com.zalrevo.userend.main.data

class LetterRequest {
    var companyId: Int = 0
    var content: String? = null
    var type: Int = 0
}
