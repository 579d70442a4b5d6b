/*
 * Holder for city, first-city and province ids plus county, first-city and province names. It is
 * filled by fastjson through the no-arg constructor and is also Parcelable. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

class CityInfo @JSONCreator constructor() : Parcelable {
    /**
     * The order is the three ints first, then the three strings. It must match writeToParcel
     * exactly, or a string would be read where an int was written.
     */
    constructor(parcel: Parcel) : this() {
        cityId = parcel.readInt()
        firstCityId = parcel.readInt()
        provinceId = parcel.readInt()
        countyName = parcel.readString()
        firstCityName = parcel.readString()
        provinceName = parcel.readString()
    }

    var cityId: Int = 0
    var firstCityId: Int = 0
    var provinceId: Int = 0
    var countyName: String? = null
    var firstCityName: String? = null
    var provinceName: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cityId)
        parcel.writeInt(firstCityId)
        parcel.writeInt(provinceId)
        parcel.writeString(countyName)
        parcel.writeString(firstCityName)
        parcel.writeString(provinceName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityInfo> {
        override fun createFromParcel(parcel: Parcel): CityInfo {
            return CityInfo(parcel)
        }

        override fun newArray(size: Int): Array<CityInfo?> {
            return arrayOfNulls(size)
        }
    }
}
