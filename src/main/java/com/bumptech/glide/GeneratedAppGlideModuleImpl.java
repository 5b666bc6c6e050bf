/*
 * Delegates Glide's setup to one MyAppGlideModule object, made in the constructor and used for
 * every forwarded call. applyOptions, registerComponents and the manifest flag are passed through
 * unchanged, while the request manager factory is supplied here.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.lorleto.provider.utils.AppRequestManager;
import com.lorleto.provider.utils.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app module Glide looks up by this class name. It passes MyAppGlideModule's settings on to
 * Glide and makes every request manager an AppRequestManager, so the casts in GlideApp hold.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The one delegate behind every forwarded call, so applyOptions and registerComponents run on
     * the same object.
     */
    private final MyAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no module class.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context) {
                // Each build call makes a new AppRequestManager from exactly the four arguments
                // Glide passes in.
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
