/*
 * Empty AppGlideModule subclass that adds no configuration, so Glide's defaults stay in place.
 */
package com.zalrevo.userend.app;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {
}
