/*
 * Maps a renovation progress record to the xUtils table "renovate_progress" and lets fastjson
 * build it through the no-arg constructor; the key comes from userId and dopId, while equality and
 * hashing use dopId alone.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

/**
 * 装修进度
 */
@Table(name = "renovate_progress")
class RenovateProgress {
    @JSONCreator
    constructor()

    // 数据库主键，由用户编号和进度编号组成
    @Column(autoGen = false, isId = true, name = "id")
    var dbId = ""
        get() = "$userId.$dopId"

    @Column(name = "userId")
    var userId: Int = 0

    @Column(name = "dopId")
    var dopId: Int = 0

    //创建人
    var createBy: String? = null
    //创建时间
    var createTime: Long = 0
    //删除标志
    var delFlag: Int = 0
    //操作时间
    var operTime: Long = 0
    //订单编号
    var orderId: Int = 0
    //订单进度
    var progressName: String? = null
    //发布者类型
    var publisherType: Int = 0
    //是否查看已读
    var read: Boolean = false
    //更新人
    var updateBy: String? = null
    //更新时间
    var updateTime: String? = null
    //有效标志
    var validFlag: Int = 0
    var wstId: Int = 0

    override fun equals(other: Any?): Boolean {
        if (other != null && other is RenovateProgress) {
            // Records with equal dopId match even when userId differs; otherwise identity decides.
            if (dopId == other.dopId) {
                return true
            }
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return dopId
    }
}
