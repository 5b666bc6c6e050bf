/*
 * Empty AppGlideModule subclass that adds no options or registrations of its own.
 */
package com.lorleto.provider.utils;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
