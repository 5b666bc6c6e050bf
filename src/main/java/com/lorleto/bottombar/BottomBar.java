/*
 * Builds a horizontal tab strip at runtime from an XML resource and tracks one selected position.
 * setItems rebuilds the parallel lists tabIds and tabViews, which share positions with this
 * layout's children. Each tab's click calls selectTab with the position the tab was created at.
 * selectTab and onRestoreInstanceState both go through markSelected, which recolours the old and
 * new tab via showState, but only selectTab tells the listeners. The selected position is saved in
 * a Bundle next to the superclass state.
 */
package com.lorleto.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.XmlRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorleto.provider.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Row of tabs, each an icon over a title, read from an XML resource by setItems. The resource
 * holds one tab element per tab:
 * <pre>
 * &lt;tabs xmlns:android="http://schemas.android.com/apk/res/android"&gt;
 *     &lt;tab android:id="@+id/navigation_home" android:icon="@drawable/ic_tab_home"
 *         android:title="@string/bottom_bar_home" /&gt;
 * &lt;/tabs&gt;
 * </pre>
 * Listeners get the tab's id. Tapping the selected tab reports a reselect.
 */
public class BottomBar extends LinearLayout {

    /**
     * Attributes are read in the android namespace only, so the resource must write them as
     * android:id, android:icon and android:title.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String KEY_SUPER_STATE = "superState";
    private static final String KEY_POSITION = "position";

    /**
     * tabIds and tabViews are parallel: index i of each belongs to the tab at position i, which is
     * also child i of this layout.
     */
    private final List<Integer> tabIds = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    /**
     * -1 means no tab is selected; setItems resets it to this value.
     */
    private int currentPosition = -1;

    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A background set in the layout wins; the default colour is applied only when none was
        // set.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_bar_background));
        }
    }

    /**
     * Replaces the tabs with those of the XML resource; none is selected until selectTab.
     */
    public void setItems(@XmlRes int xmlRes) {
        // All four resets come first, so a second call starts again at position 0; a stale
        // currentPosition could otherwise point past the new lists.
        removeAllViews();
        tabIds.clear();
        tabViews.clear();
        currentPosition = -1;

        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            // Walks every event to the end of the document; only start tags named tab make a tab,
            // in document order, so the first tab element becomes position 0.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // A title given as a string resource is resolved; otherwise the literal
                    // attribute text is used, which is null when the attribute is absent.
                    int titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    String title = titleRes != 0 ? getResources().getString(titleRes)
                            : parser.getAttributeValue(ANDROID_NS, "title");
                    // A tab without android:id gets View.NO_ID and listeners then receive that
                    // value; a missing icon becomes 0 and leaves the ImageView empty.
                    addTab(parser.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID),
                            parser.getAttributeResourceValue(ANDROID_NS, "icon", 0),
                            title);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse failure surfaces as an unchecked exception; tabs added before the failure
            // stay in the bar.
            throw new IllegalArgumentException("Cannot read the tabs resource", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Selects the tab at position and tells the select listener; if it is already selected, the
     * reselect listener is told instead. A position without a tab is ignored.
     */
    public void selectTab(int position) {
        // Out-of-range positions, including every position while no tabs are loaded, return
        // without any effect.
        if (position < 0 || position >= tabIds.size()) {
            return;
        }
        // A reselect recolours nothing, as the tab already shows the active colour.
        if (position == currentPosition) {
            if (reselectListener != null) {
                reselectListener.onTabReselected(tabIds.get(position));
            }
            return;
        }
        // The state changes before the listener runs, so a listener that calls
        // getCurrentTabPosition already sees the new position.
        markSelected(position);
        if (selectListener != null) {
            selectListener.onTabSelected(tabIds.get(position));
        }
    }

    /**
     * Position of the selected tab, or -1 before any is selected.
     */
    public int getCurrentTabPosition() {
        return currentPosition;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    private void addTab(int id, int iconRes, String title) {
        // Taken before the tab is appended: with three tabs present this one gets position 3,
        // which the click listener below keeps for good.
        final int position = tabIds.size();

        LinearLayout tab = new LinearLayout(getContext());
        tab.setId(id);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_padding);
        tab.setPadding(0, padding, 0, padding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });

        int iconSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_icon_size);
        ImageView icon = new ImageView(getContext());
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        tab.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setSingleLine(true);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_bar_title_size));
        tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 gives each tab an equal share of the bar's width.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabIds.add(id);
        tabViews.add(tab);
        // Each new tab starts in the inactive colours.
        showState(tab, false);
    }

    private void markSelected(int position) {
        // The previous tab is cleared only if one was selected, since -1 is no valid index.
        if (currentPosition >= 0) {
            showState(tabViews.get(currentPosition), false);
        }
        currentPosition = position;
        showState(tabViews.get(position), true);
    }

    /**
     * The selected tab has its icon and title in the active colour, the others in the inactive one.
     */
    private void showState(View tab, boolean selected) {
        int color = ContextCompat.getColor(getContext(),
                selected ? R.color.bottom_bar_active_tab : R.color.bottom_bar_inactive_tab);
        // Depends on the child order built in addTab: child 0 is the icon, child 1 the title.
        tab.setSelected(selected);
        ((ImageView) ((LinearLayout) tab).getChildAt(0)).setColorFilter(color);
        ((TextView) ((LinearLayout) tab).getChildAt(1)).setTextColor(color);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        // Saves -1 when nothing is selected, which restore then leaves unselected.
        state.putInt(KEY_POSITION, currentPosition);
        return state;
    }

    /**
     * Restores the selected tab without telling the listeners.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int position = bundle.getInt(KEY_POSITION, -1);
            // The position is applied only if tabs already exist, so setItems must run before the
            // view's state is restored, or the selection is dropped.
            if (position >= 0 && position < tabViews.size()) {
                markSelected(position);
            }
            // The superclass gets back its own state, unwrapped from the Bundle.
            state = bundle.getParcelable(KEY_SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }
}
