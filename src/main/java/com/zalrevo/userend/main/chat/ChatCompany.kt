/*
 * Serializable holder of a company's id, type and name, carried between screens as the "company"
 * Intent extra.
 */
package com.zalrevo.userend.main.chat

import java.io.Serializable

class ChatCompany : Serializable {
    var companyId: Int = 0
    var companyType = 1
    var companyName: String? = null

    constructor(companyId: Int, companyType: Int, companyName: String?) {
        this.companyId = companyId
        this.companyType = companyType
        this.companyName = companyName
    }
}
