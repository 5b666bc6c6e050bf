/*
 * Static helpers that build AlertDialogs themed with AlertDialogCustom through a
 * ContextThemeWrapper and show them immediately. Each helper silently does nothing when the
 * context is null. showAlert and showAlertNoCancel build the same non-cancelable dialog with one
 * OK button. showConfirm fills in Yes and No labels and delegates to showConfirmWithButtons.
 */
package com.lorleto.provider.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.lorleto.provider.R;

public class AlertDialogs {

    /**
     * A null proceed listener still leaves a working OK button, which only dismisses the dialog.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener proceed) {

        if(context!=null){


            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                        R.style.AlertDialogCustom));
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, so the back key and touches outside the dialog do not dismiss it;
            // only OK does.
            builder.setCancelable(false);
            // The button label is read from the caller's context, not the themed wrapper.
            builder.setPositiveButton(context.getResources().getString(R.string.ok), proceed);
            builder.create();
            builder.show();
        }
    }

    public static void showAlertNoCancel(Context context, String title, String message, DialogInterface.OnClickListener proceed) {

        if(context!=null){

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                        R.style.AlertDialogCustom));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(context.getResources().getString(R.string.ok),proceed);
            builder.create();
            builder.show();
        }
    }

    /**
     * The No button gets a null listener, so it only dismisses, and only Yes reaches the caller.
     */
    public static void showConfirm(Context context, String title, String message, boolean cancellable, DialogInterface.OnClickListener proceed) {

        if(context!=null){
            AlertDialogs.showConfirmWithButtons(context,title,message,cancellable,context.getResources().getString(R.string.yes),proceed,context.getResources().getString(R.string.no),null);
        }
    }

    public static void showConfirmWithButtons(Context context, String title, String message, boolean cancellable, String trueButtonText, DialogInterface.OnClickListener proceed,String falseButtonText,DialogInterface.OnClickListener cancel) {

        if(context!=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                        R.style.AlertDialogCustom));
            builder.setTitle(title);
            builder.setMessage(message);
            // Only this variant lets the caller decide whether back or an outside touch can
            // dismiss the dialog.
            builder.setCancelable(cancellable);
            builder.setPositiveButton(trueButtonText, proceed);
            builder.setNegativeButton(falseButtonText, cancel);
            builder.create();
            builder.show();
        }
    }
}
