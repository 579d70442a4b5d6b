/*
 * Lets the banner widget load images through Glide. The path may be a String URL or a BannerData,
 * whose image field is used. Either is loaded into the view with simpleOptions; any other type
 * loads null.
 */
package com.zalrevo.userend.util

import android.content.Context
import android.widget.ImageView
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.BannerData
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val url: String? = when (path) {
            is String -> {
                path
            }
            is BannerData -> {
                path.bannerImg
            }
            else -> {
                null
            }
        }

        GlideApp.with(context).load(url).simpleOptions().into(imageView)
    }
}
