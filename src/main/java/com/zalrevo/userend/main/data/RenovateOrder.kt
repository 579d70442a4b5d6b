/*
 * Describes a renovation contract order that fastjson fills through the no-argument constructor
 * and that can be passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel move every property as a flat positional sequence, so both must list the same
 * fields in the same order with matching read and write types. Identity for equals and hashCode is
 * the order ID alone, while natural ordering is by unread message count.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class RenovateOrder @JSONCreator constructor() : Parcelable, Comparable<RenovateOrder> {
    /**
     * 合同ID
     */
    var orderId: Int = 0
        set(value) {
            field = value
        }

    /**
     * 用户ID
     */
    var userId: Int = 0
        set(value) {
            field = value
        }

    /**
     * 设计公司ID
     */
    var designerId: Int = 0
        set(value) {
            field = value
        }

    /**
     * 设计方案ID
     */
    var dciId: Int = 0
        set(value) {
            field = value
        }

    /**
     * 合同全称
     */
    var orderName: String? = null
        set(value) {
            field = value
        }

    /**
     * 施工公司确认时间
     */
    var confirmTime: String? = null
        set(value) {
            field = value
        }

    /**
     * 确认通知时间
     */
    var confirmNotifyTime: String? = null
        set(value) {
            field = value
        }

    /**
     * 备注
     */
    var description: String? = null
        set(value) {
            field = value
        }

    /**
     * 工程费用
     */
    var enginCost: Double = 0.0
        set(value) {
            field = value
        }

    /**
     * 房屋面积
     */
    var houseArea: Double = 0.0
        set(value) {
            field = value
        }

    /**
     * 小区名称
     */
    var communityName: String? = null
        set(value) {
            field = value
        }

    /**
     * 房屋号
     */
    var houseNumber: String? = null
        set(value) {
            field = value
        }

    /**
     * 订单状态
     */
    var status: Int = 0
        set(value) {
            field = value
        }

    /**
     * 施工公司名称
     */
    var dciName: String? = null
        set(value) {
            field = value
        }

    /**
     * 设计公司名称
     */
    var designerName: String? = null
        set(value) {
            field = value
        }

    /**
     * 创建者
     */
    var createBy: String? = null
        set(value) {
            field = value
        }

    /**
     * 创建时间
     */
    var createTime: Long = 0L
        set(value) {
            field = value
        }

    /**
     * 更新者
     */
    var updateBy: String? = null
        set(value) {
            field = value
        }

    /**
     * 更新时间
     */
    var updateTime: Long = 0L
        set(value) {
            field = value
        }

    /**
     * 未读消息数
     */
    var unReadNumber: Long = 0
        set(value) {
            field = value
        }

    //用户昵称
    var userNickname : String? = null
        set(value) {
            field = value
        }

    //合同类型
    var contractType = 0

    var ciId = 0

    /**
     * Rebuilds an order by reading values positionally from the Parcel. Adding, removing or
     * reordering a field here without the same change in writeToParcel shifts every later read
     * onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        orderId = parcel.readInt()
        ciId = parcel.readInt()
        communityName = parcel.readString()
        description = parcel.readString()
        confirmNotifyTime = parcel.readString()
        confirmTime = parcel.readString()
        contractType = parcel.readInt()
        dciId = parcel.readInt()
        dciName = parcel.readString()
        designerId = parcel.readInt()
        designerName = parcel.readString()
        enginCost = parcel.readDouble()
        houseArea = parcel.readDouble()
        houseNumber = parcel.readString()
        status = parcel.readInt()
        userId = parcel.readInt()
        userNickname = parcel.readString()
        orderName = parcel.readString()
        createBy = parcel.readString()
        createTime = parcel.readLong()
        updateBy = parcel.readString()
        updateTime = parcel.readLong()
        unReadNumber = parcel.readLong()
    }

    /**
     * The write order mirrors the Parcel constructor field for field, using Int, String, Double or
     * Long as declared. Null strings are written and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeInt(ciId)
        parcel.writeString(communityName)
        parcel.writeString(description)
        parcel.writeString(confirmNotifyTime)
        parcel.writeString(confirmTime)
        parcel.writeInt(contractType)
        parcel.writeInt(dciId)
        parcel.writeString(dciName)
        parcel.writeInt(designerId)
        parcel.writeString(designerName)
        parcel.writeDouble(enginCost)
        parcel.writeDouble(houseArea)
        parcel.writeString(houseNumber)
        parcel.writeInt(status)
        parcel.writeInt(userId)
        parcel.writeString(userNickname)
        parcel.writeString(orderName)
        parcel.writeString(createBy)
        parcel.writeLong(createTime)
        parcel.writeString(updateBy)
        parcel.writeLong(updateTime)
        parcel.writeLong(unReadNumber)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires a static field named CREATOR, and naming the companion CREATOR provides
     * it. The framework calls createFromParcel to unparcel one order and newArray to allocate a
     * typed array of null slots.
     */
    companion object CREATOR : Parcelable.Creator<RenovateOrder> {
        override fun createFromParcel(parcel: Parcel): RenovateOrder {
            return RenovateOrder(parcel)
        }

        override fun newArray(size: Int): Array<RenovateOrder?> {
            return arrayOfNulls(size)
        }
    }

    //按未读消息数比较
    override fun compareTo(other: RenovateOrder): Int {
        // Orders sort ascending by unread count, and the Long values are compared directly rather
        // than subtracted, so no narrowing to Int is needed. For example, 2 against 5 gives -1, so
        // sorting puts orders with fewer unread messages first.
        return if (this.unReadNumber < other.unReadNumber) -1
        else if (this.unReadNumber == other.unReadNumber) 0
        else 1
    }

    //订单ID相同即视为同一订单
    override fun equals(other: Any?): Boolean {
        // Only orderId is compared, so two instances with ID 7 but different status or names are
        // equal, and a HashSet keeps just one of them.
        if (other == null || other !is RenovateOrder) return false
        return other.orderId == orderId
    }

    /**
     * Returns orderId, so objects that are equal under equals always share a hash code.
     */
    override fun hashCode(): Int {
        return orderId
    }

}
