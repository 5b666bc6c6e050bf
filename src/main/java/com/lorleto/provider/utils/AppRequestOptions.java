/*
 * RequestOptions subclass that keeps chained option calls typed as AppRequestOptions. Each Glide
 * option method is overridden to forward to a final typed method, which calls the superclass
 * version and casts the result. The casts hold because these Glide option methods return the same
 * instance. AppRequestBuilder and AppRequestManager use applyOptions to turn plain RequestOptions
 * into this type.
 */
package com.lorleto.provider.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions clone() {
        // copyOptions calls super.clone, which keeps the runtime class, so the cast is valid.
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return sizeMultiplierOption(sizeMultiplier);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return placeholderOption(resourceId);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return downsampleOption(downsampleStrategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        // The raw Option and value are passed on unchecked to the generic setOption.
        return setOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        // A raw Transformation is forwarded to transformOption, which declares
        // Transformation<Bitmap>.
        return transformOption(transformation);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return priorityOption(priority);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return skipMemoryCacheOption(skipMemoryCache);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return errorOption(resourceId);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return diskCacheStrategyOption(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return signatureOption(signature);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions dontAnimate() {
        return dontAnimateOption();
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropOption();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitCenterOption();
    }

    @Override
    public RequestOptions centerInside() {
        return centerInsideOption();
    }

    @Override
    public RequestOptions circleCrop() {
        return circleCropOption();
    }

    @Override
    public RequestOptions dontTransform() {
        return noTransformOption();
    }

    public final AppRequestOptions sizeMultiplierOption(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCacheOption(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    public final AppRequestOptions diskCacheStrategyOption(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final AppRequestOptions priorityOption(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions placeholderOption(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    public final AppRequestOptions errorOption(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    /**
     * Has the same name and parameters as the superclass method, so it overrides it directly with
     * the narrower return type and has no forwarding pair.
     */
    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions signatureOption(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.clone();
    }

    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    public final AppRequestOptions downsampleOption(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    public final AppRequestOptions dontAnimateOption() {
        return (AppRequestOptions) super.dontAnimate();
    }

    public final AppRequestOptions centerCropOption() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions fitCenterOption() {
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions centerInsideOption() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions transformOption(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    /**
     * Merges the other options' settings into this instance through super.apply and returns this
     * instance typed as AppRequestOptions.
     */
    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions circleCropOption() {
        return (AppRequestOptions) super.circleCrop();
    }

    public final AppRequestOptions noTransformOption() {
        return (AppRequestOptions) super.dontTransform();
    }

}
