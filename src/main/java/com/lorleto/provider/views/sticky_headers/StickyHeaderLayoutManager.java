package com.lorleto.provider.views.sticky_headers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Vertical list whose top shows the header of the section there until the next section's header
 * pushes it up. Every layout and scroll lays the rows out again from the first one on screen: rows
 * that stay on screen come back from the scrap without being bound again, rows that leave are
 * recycled. With an adapter
 * other than a StickyHeaderAdapter it is a plain vertical list.
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Adapter position of the first row on screen, and its top below the top padding (zero or less).
     */
    private int firstPosition;
    private int firstOffset;
    private StickyHeaderAdapter adapter;

    public StickyHeaderLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    /**
     * A new adapter's list starts at its top.
     */
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        setAdapter(newAdapter);
        firstPosition = 0;
        firstOffset = 0;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            firstPosition = 0;
            firstOffset = 0;
            return;
        }
        if (firstPosition >= state.getItemCount()) {
            firstPosition = state.getItemCount() - 1;
            firstOffset = 0;
        }
        layoutRows(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        firstOffset -= dy;
        int shift = layoutRows(recycler, state);
        // The rows that left the screen are still in the scrap.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        return dy - shift;
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter instanceof StickyHeaderAdapter ? (StickyHeaderAdapter) adapter : null;
    }

    /**
     * Lays the rows out from firstPosition at firstOffset down to the bottom edge, moves them back
     * where they have gone past the start or the end of the list, then pins the header. Returns how
     * far that move shifted the rows down (negative for up) from where firstOffset put them.
     */
    private int layoutRows(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int position = firstPosition;
        int y = top + firstOffset;

        // Room above the first row: add the rows before it. Past the start of the list, lay out
        // again from its first row at the top edge.
        int rowTop = y;
        while (rowTop > top && firstPosition > 0) {
            firstPosition--;
            View view = addRow(recycler, firstPosition, 0);
            rowTop -= getRowHeight(view);
            if (rowTop >= bottom) {
                removeAndRecycleView(view, recycler);
            } else {
                layoutRow(view, rowTop);
            }
        }
        firstOffset = rowTop - top;
        if (firstOffset > 0) {
            int shift = -firstOffset;
            firstOffset = 0;
            return shift + layoutRows(recycler, state);
        }

        // Rows down to the bottom edge. Rows wholly above the top edge are dropped, and the first
        // row moves past them; the last row of the list is kept for the move below.
        while (position < count && y < bottom) {
            View view = addRow(recycler, position, -1);
            int height = getRowHeight(view);
            if (y + height <= top && position < count - 1) {
                removeAndRecycleView(view, recycler);
                firstPosition = position + 1;
                firstOffset = y + height - top;
            } else {
                layoutRow(view, y);
            }
            y += height;
            position++;
        }

        // Room below the last row of the list: move the rows down to the bottom edge, which the
        // layout again fills above and stops at the start of the list.
        if (position == count && y < bottom && (firstPosition > 0 || firstOffset < 0)) {
            firstOffset += bottom - y;
            return bottom - y + layoutRows(recycler, state);
        }

        if (adapter != null && getChildCount() > 0) {
            pinHeader(recycler, top);
        }
        return 0;
    }

    /**
     * Puts the header of the first row's section at the top edge, or above it as far as the next
     * section's header pushes it, drawn over the rows.
     */
    private void pinHeader(RecyclerView.Recycler recycler, int top) {
        int section = adapter.getSectionForPosition(firstPosition);
        int headerPosition = adapter.getHeaderPosition(section);
        View header = findViewByPosition(headerPosition);
        if (header == null) {
            header = addRow(recycler, headerPosition, -1);
        } else {
            detachView(header);
            attachView(header);
        }

        int headerTop = top;
        View nextHeader = findViewByPosition(adapter.getHeaderPosition(section + 1));
        if (nextHeader != null) {
            int nextTop = getDecoratedTop(nextHeader) - ((RecyclerView.LayoutParams) nextHeader.getLayoutParams()).topMargin;
            headerTop = Math.min(headerTop, nextTop - getRowHeight(header));
        }
        layoutRow(header, headerTop);
    }

    private View addRow(RecyclerView.Recycler recycler, int position, int index) {
        View view = recycler.getViewForPosition(position);
        addView(view, index);
        measureChildWithMargins(view, 0, 0);
        return view;
    }

    /**
     * Height of a measured row with its decorations and margins.
     */
    private int getRowHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    private void layoutRow(View view, int top) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int left = getPaddingLeft();
        int right = left + getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
        layoutDecoratedWithMargins(view, left, top, right, top + getRowHeight(view));
    }
}
