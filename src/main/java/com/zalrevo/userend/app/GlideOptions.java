package com.zalrevo.userend.app;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * 带应用扩展选项的 RequestOptions（按 Glide 4.6.1 生成的 GlideOptions 写成），
 * 扩展选项见 {@link MyAppExtension}。
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /** 通用图片：centerCrop + 加载中/失败占位图 */
    @CheckResult
    @NonNull
    public GlideOptions simpleOptions() {
        if (isAutoCloneEnabled()) {
            return clone().simpleOptions();
        }
        MyAppExtension.simpleOptions(this);
        return this;
    }

    /** 头像：圆形 */
    @CheckResult
    @NonNull
    public GlideOptions simpleAvatarOptions() {
        if (isAutoCloneEnabled()) {
            return clone().simpleAvatarOptions();
        }
        MyAppExtension.simpleAvatarOptions(this);
        return this;
    }

    /** 圆角，round 单位 dp */
    @CheckResult
    @NonNull
    public GlideOptions simpleRoundedOptions(float round) {
        if (isAutoCloneEnabled()) {
            return clone().simpleRoundedOptions(round);
        }
        MyAppExtension.simpleRoundedOptions(this, round);
        return this;
    }

    /** 圆形 */
    @CheckResult
    @NonNull
    public GlideOptions simpleCircleOptions() {
        if (isAutoCloneEnabled()) {
            return clone().simpleCircleOptions();
        }
        MyAppExtension.simpleCircleOptions(this);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions apply(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
