/*
 * Static entry points that return Glide's request manager for a Context, FragmentActivity or
 * Fragment, cast to AppRequestManager. Each cast succeeds only if Glide hands out
 * AppRequestManager instances; otherwise it throws ClassCastException.
 */
package com.lorleto.provider.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static AppRequestManager with(Context context) {

        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager with(android.support.v4.app.FragmentActivity activity) {

        return (AppRequestManager) Glide.with(activity);
    }

    public static AppRequestManager with(android.support.v4.app.Fragment fragment) {

        return (AppRequestManager) Glide.with(fragment);
    }

}
