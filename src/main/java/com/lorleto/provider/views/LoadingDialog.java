package com.lorleto.provider.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lorleto.provider.R;

/**
 * Modal, not cancelable spinner shown while a request runs. Showing and hiding are safe at any
 * time: calls while the owning activity is finishing or gone, or while nothing is shown, do nothing.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        if (isOwnerGone()) {
            return;
        }
        super.show();
    }

    /**
     * Takes the dialog off the screen for good, so a hidden dialog never outlives its activity.
     */
    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
        }
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        dismiss();
    }

    public void showLoader() {
        show();
    }

    public void hideLoader() {
        dismiss();
    }

    private boolean isOwnerGone() {
        Activity activity = getOwnerActivity();
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }
}
