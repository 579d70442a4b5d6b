package com.zalrevo.userend.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * 带应用扩展选项的 RequestBuilder（按 Glide 4.6.1 生成的 GlideRequest 写成），
 * 由 {@link GlideRequests} 创建。
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /** 当前请求可修改的选项，统一成 GlideOptions */
    private GlideOptions getMutableGlideOptions() {
        RequestOptions options = getMutableOptions();
        if (options instanceof GlideOptions) {
            return (GlideOptions) options;
        }
        return new GlideOptions().apply(options);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> simpleOptions() {
        this.requestOptions = getMutableGlideOptions().simpleOptions();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> simpleAvatarOptions() {
        this.requestOptions = getMutableGlideOptions().simpleAvatarOptions();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> simpleRoundedOptions(float round) {
        this.requestOptions = getMutableGlideOptions().simpleRoundedOptions(round);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> simpleCircleOptions() {
        this.requestOptions = getMutableGlideOptions().simpleCircleOptions();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        this.requestOptions = getMutableGlideOptions().placeholder(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        this.requestOptions = getMutableGlideOptions().error(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> centerCrop() {
        this.requestOptions = getMutableGlideOptions().centerCrop();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        this.requestOptions = getMutableGlideOptions().transform(transformation);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }
}
