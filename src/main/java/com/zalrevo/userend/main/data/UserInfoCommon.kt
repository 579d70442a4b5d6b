/*
 * Holds a user's identifier, device type, device ID and chat login, built empty by fastjson
 * through the no-argument constructor and passed between Android components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them (userId, os,
 * device, chatAccount, chatPwd), or values shift into the wrong fields.
 */
package com.zalrevo.userend.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class UserInfoCommon @JSONCreator constructor() : Parcelable {
    //用户唯一标识
    var userId: Int = 0;
    //设备类型：‘1’表示android；2表示ios
    var os: Int = 0;
    //设备唯一标识
    var device: String? = null;
    //聊天系统用户名
    var chatAccount: String? = null;

    //聊天系统用户密码
    var chatPwd: String? = null;


    constructor(source: Parcel) : this() {
        userId = source.readInt()
        os = source.readInt()
        device = source.readString()
        chatAccount = source.readString()
        chatPwd = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeInt(os)
        dest.writeString(device)
        dest.writeString(chatAccount)
        dest.writeString(chatPwd)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfoCommon> = object : Parcelable.Creator<UserInfoCommon> {
            override fun createFromParcel(source: Parcel): UserInfoCommon {
                return UserInfoCommon(source)
            }

            override fun newArray(size: Int): Array<UserInfoCommon?> {
                return arrayOfNulls(size)
            }
        }
    }
}
