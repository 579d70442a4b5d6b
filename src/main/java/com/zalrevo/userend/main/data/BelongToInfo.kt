/*
 * Value object that fastjson builds through the no-arg constructor and that Android can pass
 * between components as a Parcelable. Both writeToParcel and the Parcel constructor must handle
 * the six fields in the same order.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

class BelongToInfo @JSONCreator constructor() : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping any two would
     * misread every field after them.
     */
    constructor(source: Parcel) : this() {
        remarkName = source.readString()
        companyName = source.readString()
        companyId = source.readInt()
        logo = source.readString()
        serviceCount = source.readInt()
        caseCount = source.readInt()
    }

    var remarkName: String? = null
    var companyName: String? = null
    var companyId: Int = 0
    var logo: String? = null
    var serviceCount: Int = 0
    var caseCount: Int = 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(remarkName)
        dest.writeString(companyName)
        dest.writeInt(companyId)
        dest.writeString(logo)
        dest.writeInt(serviceCount)
        dest.writeInt(caseCount)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which the Parcelable framework looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BelongToInfo> = object : Parcelable.Creator<BelongToInfo> {
            override fun createFromParcel(source: Parcel): BelongToInfo = BelongToInfo(source)
            override fun newArray(size: Int): Array<BelongToInfo?> = arrayOfNulls(size)
        }
    }
}
