/*
 * Holds one comment with its author, the comment it answers and its counters, and lets Android
 * pass it between components as a Parcel. fastjson builds it through the empty @JSONCreator
 * constructor and then sets the vars. The Parcel constructor and writeToParcel must read and write
 * the fields in exactly the same order and with the same types, because a Parcel stores no field
 * names. CREATOR is the hook Android uses to rebuild an instance from a Parcel.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class Comment : Parcelable {
    var commentId: Int = 0 // 评论id
    var createTime: Long? = null // 评论时间
    var fatherId: Int = 0 // 父级评论id
    var likeQty: Int = 0 // 喜欢人数
    var replyContent: String? = null // 当前评论内容
    var replyQty: Int = 0 // 回复数量
    var reportQty: Int = 0 // 举报数量
    var status: Int = 0 // 评论状态

    // 与当前评论相关Ta人信息
    var targetAvatar: String? = null
    var targetFirstCityName: String? = null
    var targetCommentId: Int = 0
    var targetNickname: String? = null
    var targetReplyContent: String? = null
    var targetUserId: Int = 0

    var targetUserType: Int = 0
    var userId: Int = 0

    var likeIs: Boolean = false

    // 当前评论的用户信息
    var nickname: String? = null
    var avatar: String? = null
    var firstCityName: String? = null
    var userType: Int = 0
    var postId: Int = 0

    var userInfo: UserInfo? = null

    @JSONCreator
    constructor() {}

    constructor(parcel: Parcel) {
        commentId = parcel.readInt()
        // createTime is written with writeValue, so a null survives the round trip; the safe cast
        // then yields null instead of throwing.
        createTime = parcel.readValue(Long::class.java.classLoader) as? Long
        fatherId = parcel.readInt()
        likeQty = parcel.readInt()
        replyContent = parcel.readString()
        replyQty = parcel.readInt()
        reportQty = parcel.readInt()
        status = parcel.readInt()
        targetAvatar = parcel.readString()
        targetFirstCityName = parcel.readString()
        targetCommentId = parcel.readInt()
        targetNickname = parcel.readString()
        targetReplyContent = parcel.readString()
        targetUserId = parcel.readInt()
        targetUserType = parcel.readInt()
        userId = parcel.readInt()
        // likeIs travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        likeIs = parcel.readByte() != 0.toByte()
        nickname = parcel.readString()
        avatar = parcel.readString()
        firstCityName = parcel.readString()
        userType = parcel.readInt()
        postId = parcel.readInt()
        // userInfo is nested; readParcelable needs UserInfo's class loader to find its creator,
        // and a null written by writeParcelable reads back as null.
        userInfo = parcel.readParcelable(UserInfo::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here must mirror the Parcel constructor field by field; adding or moving one
     * write shifts every later read, for example a string would be read where an int was written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.commentId)
        dest.writeValue(this.createTime)
        dest.writeInt(this.fatherId)
        dest.writeInt(this.likeQty)
        dest.writeString(this.replyContent)
        dest.writeInt(this.replyQty)
        dest.writeInt(this.reportQty)
        dest.writeInt(this.status)
        dest.writeString(this.targetAvatar)
        dest.writeString(this.targetFirstCityName)
        dest.writeInt(this.targetCommentId)
        dest.writeString(this.targetNickname)
        dest.writeString(this.targetReplyContent)
        dest.writeInt(this.targetUserId)
        dest.writeInt(this.targetUserType)
        dest.writeInt(this.userId)
        dest.writeByte((if (this.likeIs) 1 else 0).toByte())
        dest.writeString(this.nickname)
        dest.writeString(this.avatar)
        dest.writeString(this.firstCityName)
        dest.writeInt(this.userType)
        dest.writeInt(this.postId)
        dest.writeParcelable(this.userInfo, flags)
    }

    /**
     * The name CREATOR lets Android find it as the static creator field; newArray returns nulls
     * sized for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(parcel)
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }
}
