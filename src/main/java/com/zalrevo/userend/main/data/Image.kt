/*
 * Describes one image by its id, two type codes and URL, and lets Android pass it in a Parcel. The
 * Parcel constructor reads the three ints and then the URL in the same order that writeToParcel
 * writes them, so a change to one side must be made to the other. fastjson builds instances
 * through the empty @JSONCreator constructor, and CREATOR rebuilds them from a Parcel.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class Image : Parcelable {
    var imgId: Int = 0
    var typeId: Int = 0
    var imgType: Int = 0
    var imgUrl: String? = null

    @JSONCreator
    constructor() {}

    constructor(parcel: Parcel) {
        imgId = parcel.readInt()
        typeId = parcel.readInt()
        imgType = parcel.readInt()
        imgUrl = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.imgId)
        dest.writeInt(this.typeId)
        dest.writeInt(this.imgType)
        dest.writeString(this.imgUrl)
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
