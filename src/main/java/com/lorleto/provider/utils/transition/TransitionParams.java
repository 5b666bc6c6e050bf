/*
 * Holds transition values in package-private fields, read and written directly within the package;
 * the ints start at 0 and the list at null.
 */
package com.lorleto.provider.utils.transition;

import android.support.v4.util.Pair;
import android.view.View;

import java.util.List;

/**
 * Entity used to store transition params.
 */
public class TransitionParams {
    String title;
    String message;
    int leftMargin;
    int rightMargin;
    int bottomMargin;
    int topMargin;
    int gravity;
    int maxLines;
    List<Pair<View, String>> sharedElements;
}
