/*
 * Holds a theme's background, title, id and quantity. fastjson builds it through the empty
 * constructor, and Android passes it between components as a Parcel. Reading and writing both run
 * string, int, int, string. CREATOR rebuilds an instance by handing the Parcel to the second
 * constructor.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class LifeShareTheme : Parcelable {
    var background: String? = null
    var quantity: Int = 0
    var themeId: Int = 0
    var themeTitle: String? = null

    @JSONCreator
    constructor() {}

    constructor(parcel: Parcel) {
        background = parcel.readString()
        quantity = parcel.readInt()
        themeId = parcel.readInt()
        themeTitle = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null background or title is written as a null string and reads back as null through
     * readString.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.background)
        dest.writeInt(this.quantity)
        dest.writeInt(this.themeId)
        dest.writeString(this.themeTitle)
    }

    companion object CREATOR : Parcelable.Creator<LifeShareTheme> {
        override fun createFromParcel(parcel: Parcel): LifeShareTheme {
            return LifeShareTheme(parcel)
        }

        override fun newArray(size: Int): Array<LifeShareTheme?> {
            return arrayOfNulls(size)
        }
    }
}
