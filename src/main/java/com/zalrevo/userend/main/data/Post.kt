/*
 * Holds one post's counters, text, author, images, city and tag data in mutable fields. Fastjson
 * fills them through the annotated no-argument constructor, or they are rebuilt from a Parcel.
 * writeToParcel flattens the fields in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in exactly that sequence. Any field added to one side must be
 * added at the same position on the other.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class Post @JSONCreator constructor() : Parcelable {
    var postId: Int = 0


    var answerQty = 0

    var collectQty = 0

    var commentQty = 0

    var content: String? = null

    var cover: String? = null

    var createBy: String? = null

    var createTime: Long? = null

    var expId = 0

    var expTypeId = 0

    var firstCityId = 0

    var isTop = 0

    var likeQty = 0

    var recommendQty = 0

    var reportQty = 0

    var sort = 0

    var title: String? = null

    var updateBy: String? = null

    var updateTime: Long? = null

    var userId = 0

    var viewQty = 0

    /*用户信息*/
    var userInfo: UserInfo? = null

    var pics: List<Image>? = null

    var postType: Int = 0

    /**
     * 城市ID
     */
    var cityId: Int = 0
    /**
     * 城市name
     */
    var cityName: String? = null

    var tags: String? = null

    var tagsId: String? = null

    var status: Int? = null

    var pId: Int? = null

    var collectIs = false
    var likeIs = false

    // Read order must match writeToParcel
    constructor(parcel: Parcel) : this() {
        postId = parcel.readInt()
        collectQty = parcel.readInt()
        commentQty = parcel.readInt()
        // answerQty comes third here, after commentQty rather than in declaration order, because
        // that is where writeToParcel puts it.
        answerQty = parcel.readInt()
        content = parcel.readString()
        cover = parcel.readString()
        createBy = parcel.readString()
        // writeValue stores a type tag before the value, so a null createTime comes back as null
        // instead of becoming 0.
        createTime = parcel.readValue(Long::class.java.classLoader) as? Long
        expId = parcel.readInt()
        expTypeId = parcel.readInt()
        firstCityId = parcel.readInt()
        isTop = parcel.readInt()
        likeQty = parcel.readInt()
        recommendQty = parcel.readInt()
        reportQty = parcel.readInt()
        sort = parcel.readInt()
        title = parcel.readString()
        updateBy = parcel.readString()
        updateTime = parcel.readValue(Long::class.java.classLoader) as? Long
        userId = parcel.readInt()
        // The UserInfo class loader is passed so the nested object can be reconstructed; a null
        // userInfo is written and read back as null.
        userInfo = parcel.readParcelable(UserInfo::class.java.classLoader)
        viewQty = parcel.readInt()
        // Rebuilds the image list with Image.CREATOR; a null list written by writeTypedList comes
        // back as null, not as an empty list.
        pics = parcel.createTypedArrayList(Image.CREATOR)
        postType = parcel.readInt()
        cityId = parcel.readInt()
        cityName = parcel.readString()
        tags = parcel.readString()
        tagsId = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        pId = parcel.readValue(Int::class.java.classLoader) as? Int
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        collectIs = parcel.readByte() != 0.toByte()
        likeIs = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(postId)
        parcel.writeInt(collectQty)
        parcel.writeInt(commentQty)
        parcel.writeInt(answerQty)
        parcel.writeString(content)
        parcel.writeString(cover)
        parcel.writeString(createBy)
        parcel.writeValue(createTime)
        parcel.writeInt(expId)
        parcel.writeInt(expTypeId)
        parcel.writeInt(firstCityId)
        parcel.writeInt(isTop)
        parcel.writeInt(likeQty)
        parcel.writeInt(recommendQty)
        parcel.writeInt(reportQty)
        parcel.writeInt(sort)
        parcel.writeString(title)
        parcel.writeString(updateBy)
        parcel.writeValue(updateTime)
        parcel.writeInt(userId)
        parcel.writeParcelable(userInfo, flags)
        parcel.writeInt(viewQty)
        parcel.writeTypedList(pics)
        parcel.writeInt(postType)
        parcel.writeInt(cityId)
        parcel.writeString(cityName)
        parcel.writeString(tags)
        parcel.writeString(tagsId)
        parcel.writeValue(status)
        parcel.writeValue(pId)
        parcel.writeByte(if (collectIs) 1 else 0)
        parcel.writeByte(if (likeIs) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the static creator that Parcelable requires; createFromParcel delegates to the
     * Parcel constructor, and newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            return Post(parcel)
        }

        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }
}
