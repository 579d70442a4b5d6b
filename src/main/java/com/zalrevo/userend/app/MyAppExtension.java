/*
 * Glide option methods that preset RequestOptions for the app's image loads: a center-cropped
 * image, a circular avatar, a rounded-corner image and a circular image. Each @GlideOption method
 * changes the RequestOptions passed to it in place and returns nothing. All four cache both source
 * and transformed data on disk with DiskCacheStrategy.ALL.
 */
package com.zalrevo.userend.app;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.userend.R;

public class MyAppExtension {

    /**
     * Private constructor, because the class only holds static option methods.
     */
    private MyAppExtension() {}

    /**
     * CheckResult is suppressed because the chained calls are used for their effect on options,
     * not for their return value.
     */
    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleOptions(RequestOptions options) {
        options.centerCrop()
                .error(R.drawable.load_error_image)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleAvatarOptions(RequestOptions options) {
        // CenterCrop runs before CircleCrop, so the circle is cut from a square crop. Unlike the
        // other three options, no error drawable is set.
        options.transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .placeholder(R.drawable.ic_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleRoundedOptions(RequestOptions options, float round) {
        // round is given in dp and converted to pixels for RoundedCorners; for example, round 8 on
        // a density-2 screen gives a 16 px radius.
        options.transforms(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(round)))
                .placeholder(R.drawable.loading_image).error(R.drawable.load_error_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleCircleOptions(RequestOptions options) {
        // Gives the same shape as the avatar option, but uses the generic loading and error
        // drawables instead of the default avatar.
        options.transforms(new CenterCrop(), new CircleCrop())
                .placeholder(R.drawable.loading_image).error(R.drawable.load_error_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

}
