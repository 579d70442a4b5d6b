/*
 * Holds the fields of a post, built empty by fastjson and passed between Android components as a
 * Parcelable. Nullable Int fields go through writeValue and readValue, which keep null as well as
 * a number, and the Parcel constructor reads in the same order writeToParcel writes.
 */
package com.zalrevo.userend.main.data.request

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class PostRequestBody @JSONCreator constructor() : Parcelable {
    var content: String? = null
    var cover: String? = null
    var expTypeId: Int? = null
    /**
     * Unlike the other Int fields, pid starts at 0 rather than null.
     */
    var pid: Int? = 0
    var themeId: Int? = null
    var title: String? = null
    var pics: List<String>? = null

    constructor(parcel: Parcel) : this() {
        content = parcel.readString()
        cover = parcel.readString()
        expTypeId = parcel.readValue(Int::class.java.classLoader) as? Int
        pid = parcel.readValue(Int::class.java.classLoader) as? Int
        themeId = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        // A null list written by writeStringList comes back as null here, not as an empty list.
        pics = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(cover)
        parcel.writeValue(expTypeId)
        parcel.writeValue(pid)
        parcel.writeValue(themeId)
        parcel.writeString(title)
        parcel.writeStringList(pics)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android requires.
     */
    companion object CREATOR : Parcelable.Creator<PostRequestBody> {
        override fun createFromParcel(parcel: Parcel): PostRequestBody {
            return PostRequestBody(parcel)
        }

        override fun newArray(size: Int): Array<PostRequestBody?> {
            return arrayOfNulls(size)
        }
    }


}
