/*
 * Loads an image URL into an ImageView with Glide and remembers a display size per URL, worked out
 * from the first decoded bitmap. On a URL's first load the view is MATCH_PARENT wide and
 * WRAP_CONTENT high. When the resource arrives, its aspect ratio scales it to
 * defaultImageSize.width, with the height capped at defaultImageSize.height, and the result goes
 * into imageSize. Later loads of that URL put the cached size into the layout params and override
 * the request size before decoding.
 */
package com.zalrevo.userend.util.glide

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class GlideUtil(val defaultImageSize: ImageSize, val options: RequestOptions) {

    /**
     * Keyed by URL and written only in onResourceReady when the key is absent, so the first size
     * computed for a URL is kept.
     */
    var imageSize = hashMapOf<String, ImageSize>()

    class ImageSize(var width: Int = 0, var height: Int = 0)

    fun loadInto(url: String, view: ImageView, position: Int) {
        val layoutParams = view.layoutParams
        if (imageSize.containsKey(url)) {
            layoutParams?.width = imageSize[url]!!.width
            layoutParams?.height = imageSize[url]!!.height
        } else {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The override is applied to a clone, so the shared options passed to the constructor keep
        // no per-URL size.
        Glide.with(view).load(url).apply(options.clone().apply {
            if (imageSize.containsKey(url)) {
                override(imageSize[url]?.width ?: Int.MIN_VALUE, imageSize[url]?.height ?: Int.MIN_VALUE)
            }
        }).listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Drawables that are not BitmapDrawable fall back to the default size, which gives
                // the default aspect ratio.
                var imageResWidth = (resource as? BitmapDrawable)?.bitmap?.width ?: defaultImageSize.width
                var imageResHeight = (resource as? BitmapDrawable)?.bitmap?.height ?: defaultImageSize.height
                // Scale to the default width, keeping the aspect ratio, capped at the default height
                var rate: Float = imageResHeight.toFloat() / imageResWidth.toFloat()
                var imageWidth = defaultImageSize.width
                // With a default of 300x400, an 800x600 bitmap gives rate 0.75 and height min(225,
                // 400) = 225, while a 600x1200 bitmap gives rate 2 and 600, capped to 400.
                var imageHeight = Math.min((defaultImageSize.width * rate).toInt(), defaultImageSize.height)
                if (!imageSize.containsKey(url)) {
                    view.layoutParams?.width = imageWidth
                    view.layoutParams?.height = imageHeight
                    imageSize[url] = ImageSize().apply {
                        width = imageWidth
                        height = imageHeight
                    }
                }
                // Returning false lets Glide go on to set the drawable into the view.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(view)
    }
}
