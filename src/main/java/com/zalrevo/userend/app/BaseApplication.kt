package com.zalrevo.userend.app

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.tencent.qcloud.timchat.ImInit
import com.zalrevo.userend.api.MyUserInfoProvider
import com.zalrevo.userend.main.chat.MyChatActivity
import com.zalrevo.userend.MyEventIndex
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import org.xutils.x

/**
 * 应用入口：初始化工具类、xUtils 数据库、EventBus 索引、聊天模块
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        x.Ext.init(this)
        try {
            EventBus.builder().addIndex(MyEventIndex()).installDefaultEventBus()
        } catch (e: EventBusException) {
            // 同一进程内已安装（应用重建时）
        }
        ImInit.init(this, MyChatActivity::class.java, MyUserInfoProvider())
    }

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
