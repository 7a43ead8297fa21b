/*
 * Adds nothing to Glide's AppGlideModule; no options or components are overridden.
 */
package com.zenlanor.zhiyoucloudservice.other;

public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
