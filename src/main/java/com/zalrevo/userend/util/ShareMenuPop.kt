/*
 * Shows a full-width bottom popup of share targets and sends a web link to the chosen platform
 * through the Umeng ShareAction. Tapping WeChat, WeChat Moments or QQ first goes through a storage
 * permission request, and only the resulting Action builds and sends the share. The ShareSponsor
 * is asked for its ShareData each time a button is handled, not when the popup is built, so
 * callers can change the content between shows. The same sponsor also receives the share result
 * callbacks.
 */
package com.zalrevo.userend.util

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.views.easypopup.EasyPopup
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission

class ShareMenuPop(val mContext: Activity, internal val shareSponsor: ShareSponsor){

    /**
     * Built once per instance and reused by every show call. Outside taps dismiss it and the
     * background is dimmed while it is open.
     */
    private val menuPop: EasyPopup = EasyPopup.create(mContext)
            .setContentView(R.layout.pop_post_menu)
            .setFocusAndOutsideEnable(true)
            .setWidth(ScreenUtils.getScreenWidth())
            .setBackgroundDimEnable(true)
            .setOnViewListener(object : EasyPopup.OnViewListener {
                override fun initViews(view: View, popup: EasyPopup) {
                    view.findViewById<TextView>(R.id.tv_share_wx).setOnClickListener {
                        // The numeric codes 1, 2 and 3 are turned into platforms in sharePacket,
                        // so the two places must agree.
                        requestPermission(1)
                    }
                    view.findViewById<TextView>(R.id.tv_share_wxc).setOnClickListener {
                        requestPermission(2)
                    }
                    view.findViewById<TextView>(R.id.tv_share_qq).setOnClickListener {
                        requestPermission(3)

                    }
                    view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                        popup.dismiss()
                    }
                    view.findViewById<TextView>(R.id.tv_report).setOnClickListener {

                        popup.dismiss()
                        // Report closes the popup and starts the sponsor's intent only when one is
                        // set.
                        if (shareSponsor.shareData().reportIntent != null) {
                            mContext.startActivity(shareSponsor.shareData().reportIntent)
                        }
                    }
                    view.findViewById<TextView>(R.id.tv_copy_url).setOnClickListener {
                        //TODO  复制链接
                    }
                }
            })

    /**
     * Sharing is done inside the Action handed to the permission helper, so it happens only when
     * that helper invokes onAction.
     */
    internal fun requestPermission(source: Int) {
        val action = object : Action {
            override fun onAction(list: List<String>) {
                sharePacket(source)
            }
        }

        PermissionRequestSimple.requestPermission(this.mContext, action,
                Permission.Group.STORAGE)
    }


    private fun sharePacket(source: Int) {
        //分享到微信、朋友圈、qq，
        val shareMedia = when (source) {
            1 -> SHARE_MEDIA.WEIXIN
            2 -> SHARE_MEDIA.WEIXIN_CIRCLE
            3 -> SHARE_MEDIA.QQ
            else -> SHARE_MEDIA.WEIXIN
        }

        val shareData = shareSponsor.shareData()
        // A null url or title becomes an empty string rather than being passed on as null.
        val umWeb = UMWeb(shareData.url ?: "")
        umWeb.title = shareData.title ?: ""//标题
        // When imgUrl is null or empty, the bundled logo is used as the thumbnail.
        umWeb.setThumb(if (!TextUtils.isEmpty(shareData.imgUrl))
            UMImage(mContext, shareData.imgUrl)
        else
            UMImage(mContext, R.mipmap.logo))
        umWeb.description = shareData.description
        //分享
        ShareAction(mContext)
                .withText(shareData.title ?: "")
                .withMedia(umWeb).setPlatform(shareMedia)
                .setCallback(shareSponsor)
                .share()
        // The popup is closed right after share() is called, without waiting for the callback.
        menuPop.dismiss()

    }

    companion object {
        /**
         * Default content with a fixed link, title and description. It has no image, so the logo
         * thumbnail is used, and it has no report intent.
         */
        fun simpleShareData(): ShareData {
            val shareData = ShareData()
            shareData.url = "https://web.renovate-app.example/web/download/user.html"
            shareData.title = "安居装修分享"
            shareData.description = "快去下载吧"
            return shareData
        }
    }

    fun show(view: View) {
        menuPop.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * 分享委托类， 用于回调获取分享数据
     */
    interface ShareSponsor : UMShareListener {
        fun shareData(): ShareData
    }

    /***
     * 分享对象的分享data数据
     */
    class ShareData {
        var url: String? = null
        var title: String? = null
        var imgUrl: String? = null

        var reportIntent: Intent? = null

        var description: String? = null
    }

    /**
     * Empty callbacks, so subclasses need only implement shareData().
     */
    abstract class SimpleShareSponsor : ShareSponsor {
        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }
    }

}
