/*
 * Wraps one MyAppGlideModule and forwards Glide's applyOptions, registerComponents and
 * isManifestParsingEnabled hooks to it. It also supplies a RequestManager factory that builds
 * GlideRequests, so RequestManagerRetriever hands out GlideRequests objects instead of plain
 * RequestManager objects.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zalrevo.userend.app.GlideRequests;
import com.zalrevo.userend.app.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide.get 通过反射查找的 com.bumptech.glide.GeneratedAppGlideModuleImpl
 * （按 Glide 4.6.1 注解处理器的产物写成）：包装 {@link MyAppGlideModule}，
 * 并让 RequestManagerRetriever 创建 {@link GlideRequests}，GlideApp.with(..) 因此拿到 GlideRequests。
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once in the constructor. All three forwarding hooks share this instance.
     */
    private final MyAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no library modules are excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Returns a new factory on each call. Its build passes all four arguments unchanged to the
        // GlideRequests constructor, so GlideRequests must stay a RequestManager subclass for this
        // return type to compile.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
