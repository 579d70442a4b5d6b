/*
 * Builds short "place | role" labels for comments, posts and city info. Place names lose one
 * trailing administrative suffix, and a missing name becomes 全国. A null CityInfo yields plain 全国
 * with no separator.
 */
package com.zalrevo.userend.util

import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.main.data.Post

object AppendTagInfoUtil {

    fun appendCommentTag(comment: Comment): String {
        val city = dropAddressInfo(comment.firstCityName)
        val type = getUserTypeName(comment.userType)

        return "$city | $type"
    }

    fun appendCityTag(cityInfo: CityInfo?): String {
        return if (cityInfo == null) {
            "全国"
        } else {
            val province = dropAddressInfo(cityInfo.provinceName)
            val city = dropAddressInfo(cityInfo.firstCityName)
            "$province | $city"
        }
    }

    fun appendPostTag(post: Post): String {
        val city = dropAddressInfo(post.userInfo?.cityInfo?.firstCityName)
        val type = getUserTypeName(post.userInfo?.type ?: 0)

        return "$city | $type"
    }

    /**
     * Drops only one final character, and only when it is 市, 区, 省 or 县. For example, 杭州市 becomes
     * 杭州, while 广州 is returned unchanged.
     */
    fun dropAddressInfo(address: String?): String {
        if (address.isNullOrEmpty()) {
            return "全国"
        } else {
            // address 不为空
            return when (address.last()) {
                '市', '区', '省', '县' -> {
                    address.dropLast(1)
                }
                else -> {
                    address
                }
            }
        }
    }

    /**
     * Codes 2, 3 and 4 map to named roles. Any other value reads as 业主, including the 0 that
     * appendPostTag passes when a post has no author info.
     */
    fun getUserTypeName(userType: Int) = when (userType) {
        2 -> "设计师"
        3 -> "主材商家"
        4 -> "工程经理"
        else -> "业主"
    }
}
