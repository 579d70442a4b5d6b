/*
 * Holds one notification's fields, with equality and hashing based only on nmId, so notices
 * sharing an nmId count as the same entry.
 */
package com.zalrevo.userend.main.data

class Notice {

    var consumerUserId: Int = 0
    var notifyType: Int = 0
    var nmId: Int = 0
    var notifyStatus: Int = 0
    var userId: Int = 0
    var createTime: Long = 0
    var notifyTitle: String? = null
    var notifyContent: String? = null
    var producerUserId: Int = 0
    var updateTime: Long = 0

    override fun equals(other: Any?): Boolean {
        if (other != null) {
            if (other is Notice && this.nmId == other.nmId) {
                return true
            }
        }
        // Reached when other is null, not a Notice, or has a different nmId; Any.equals then
        // compares references.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return nmId
    }
}
