/*
 * Hides the soft keyboard when the user presses down outside the focused text field of an
 * activity. attachTo builds an instance whose constructor puts a touch listener on the root group.
 * setupTouchListeners then walks the view tree once and adds the same listener to scrolling
 * containers and to clickable text views that are not editable. Each listener calls handleTouch
 * and returns false, so touches still reach the views' own handling. Views added after attachTo
 * runs get no listener, so it must be called once the layout is in place.
 */
package com.lorleto.provider.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class KeyboardDismisser {
    public static void attachTo(Activity activity) {
        new KeyboardDismisser(activity, null);
    }

    private KeyboardDismisser(final Activity activity, final ViewGroup viewGroup) {
        final ViewGroup mViewGroup;
        // A null group means the content frame android.R.id.content is used; attachTo always
        // passes null.
        if (viewGroup == null) {
            mViewGroup = activity.findViewById(android.R.id.content);
        } else {
            mViewGroup = viewGroup;
        }
        setupTouchListeners(mViewGroup, activity);
        mViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleTouch(activity, motionEvent);
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners(ViewGroup viewGroup, final Activity activity) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View innerView = viewGroup.getChildAt(i);
            // ScrollView, AbsListView and RecyclerView get a listener but are not descended into,
            // so views inside them get no listener of their own.
            if (innerView instanceof ScrollView) {
                innerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        handleTouch(activity, motionEvent);
                        return false;
                    }
                });
            } else if (innerView instanceof AbsListView) {
                innerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        handleTouch(activity, motionEvent);
                        return false;
                    }
                });
            } else if (innerView instanceof RecyclerView) {
                innerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        handleTouch(activity, motionEvent);
                        return false;
                    }
                });
            } else if (innerView instanceof ViewGroup) {
                // Any other group is walked recursively so nested children are reached.
                setupTouchListeners((ViewGroup) innerView, activity);
            }

            // Clickable non-editable text views also dismiss the keyboard
            if (!(innerView.isClickable() && (innerView instanceof TextView) && !(innerView instanceof EditText))) {
                continue;
            }
            innerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    handleTouch(activity, motionEvent);
                    return false;
                }
            });
        }
    }

    /**
     * Acts only on ACTION_DOWN, and every other action falls through. If the focused view is not
     * an EditText, it counts as outside, so any press then hides the keyboard. With no focused
     * view nothing happens. It returns false, so the listeners that call it never consume the
     * event.
     */
    public boolean handleTouch(Activity activity, MotionEvent motionEvent) {
        final View view;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view = activity.getCurrentFocus();
                if (view != null) {
                    if (isOutsideEditText(view, motionEvent)) {
                        hideKeyboard(activity, view.getWindowToken());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return false;
    }


    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v instanceof EditText) {
            Rect outRect = new Rect();
            v.getGlobalVisibleRect(outRect);
            // Rect.contains excludes the right and bottom edges: with bounds (0,100)-(500,200), a
            // touch at (250,199) is inside but one at (250,200) is outside.
            return !outRect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return true;
    }

    private void hideKeyboard(Activity activity, IBinder windowToken) {
        // A view not attached to a window has a null token, so nothing is hidden. HIDE_NOT_ALWAYS
        // leaves a keyboard that was opened with SHOW_FORCED on screen.
        if (windowToken != null) {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
