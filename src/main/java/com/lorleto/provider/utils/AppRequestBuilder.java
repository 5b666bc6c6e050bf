/*
 * Glide RequestBuilder subclass whose chained calls return AppRequestBuilder, so the app's option
 * shortcuts can be chained after load. Glide's apply, transition, load and clone are overridden to
 * forward to typed methods, which call the superclass and cast the result. placeholderRes,
 * errorRes and centerCrop keep the builder's options in an AppRequestOptions. Instances come from
 * AppRequestManager.asType.
 */
package com.lorleto.provider.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestBuilder transition(TransitionOptions transitionOptions) {
        return transitionOption(transitionOptions);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadString(string);
    }

    @Override
    public RequestBuilder clone() {
        return cloneBuilder();
    }


    /**
     * Package-private; AppRequestManager.asType is the caller shown here.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        // Reuses the mutable options when they are already an AppRequestOptions; otherwise it
        // copies the current requestOptions into a new one before setting the placeholder.
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).placeholderOption(resourceId);
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).placeholderOption(resourceId);
        }
        return this;
    }

    /**
     * Both branches store an AppRequestOptions in requestOptions. When getMutableOptions() is not
     * one, requestOptions is first applied to a fresh AppRequestOptions so earlier settings carry over.
     */
    public AppRequestBuilder<TranscodeType> errorRes(int resourceId) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).errorOption(resourceId);
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).errorOption(resourceId);
        }
        return this;
    }


    /**
     * Same conversion as errorRes, then applies the centre-crop transform to the builder's
     * options.
     */
    public AppRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).centerCropOption();
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).centerCropOption();
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> transitionOption(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // These casts rely on Glide builder methods returning the same builder instance, which is
        // an AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public AppRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    public AppRequestBuilder<TranscodeType> loadModel(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }


    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        // The cast holds because clone keeps the runtime class of the builder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
