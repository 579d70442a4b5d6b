/*
 * Holds a user's account, profile, city and follow counts, and lets it pass between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. Nullable Int fields go through
 * writeValue and readValue so null survives the round trip.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

class UserInfo @JSONCreator constructor() : Parcelable {
    var userId: Int = 0
    var phone: String? = null
    var type: Int = 0
    var nickname: String? = null
    var avatar: String? = null
    var token: String? = null
    var userInfoCommon: UserInfoCommon? = null
    var belongToInfo: BelongToInfo? = null
    var cityInfo: CityInfo? = null
    var cityId: Int? = null
    var approveIs: Int? = null
    var sex: Int? = null
    var caseCount = 0
    var followCount = 0
    var fanCount = 0
    var isFollow = false
    /**
     * True only with a nonzero id and a token containing a non-whitespace character; a null token
     * gives false through the elvis fallback, and userId 5 with token " " also gives false.
     */
    fun isLogin(): Boolean {
        return userId != 0 && token?.isNotBlank() ?: false
    }

    constructor(parcel: Parcel) : this() {
        userId = parcel.readInt()
        phone = parcel.readString()
        type = parcel.readInt()
        nickname = parcel.readString()
        avatar = parcel.readString()
        token = parcel.readString()
        userInfoCommon = parcel.readParcelable(UserInfoCommon::class.java.classLoader)
        belongToInfo = parcel.readParcelable(BelongToInfo::class.java.classLoader)
        cityInfo = parcel.readParcelable(CityInfo::class.java.classLoader)
        // readValue returns the boxed value or null, and the safe cast keeps null when the sender
        // wrote null.
        cityId = parcel.readValue(Int::class.java.classLoader) as? Int
        approveIs = parcel.readValue(Int::class.java.classLoader) as? Int
        sex = parcel.readValue(Int::class.java.classLoader) as? Int
        caseCount = parcel.readInt()
        followCount = parcel.readInt()
        fanCount = parcel.readInt()
        // The Boolean travels as one byte, 1 for true and 0 for false, matching the last write in
        // writeToParcel.
        isFollow = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(phone)
        parcel.writeInt(type)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(token)
        // Nested objects are written with their class name so readParcelable can rebuild them with
        // the matching class loader.
        parcel.writeParcelable(userInfoCommon, flags)
        parcel.writeParcelable(belongToInfo, flags)
        parcel.writeParcelable(cityInfo, flags)
        parcel.writeValue(cityId)
        parcel.writeValue(approveIs)
        parcel.writeValue(sex)
        parcel.writeInt(caseCount)
        parcel.writeInt(followCount)
        parcel.writeInt(fanCount)
        parcel.writeByte(if (isFollow) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
