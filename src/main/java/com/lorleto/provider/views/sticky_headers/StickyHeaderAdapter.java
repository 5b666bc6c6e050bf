package com.lorleto.provider.views.sticky_headers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a list in sections: each section is a header, its items, and a footer where the
 * section has one and is the load-more position. Subclasses count and bind by section and index in
 * section; the adapter positions are mapped from those by notifyAllSectionsChanged.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Section, row type and index in section of each adapter position; mapped when the item count
     * is first asked for.
     */
    private int[] positionSections;
    private int[] positionTypes;
    private int[] positionIndexes;
    /**
     * Adapter position of each section's header.
     */
    private int[] headerPositions;

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int sectionIndex);

    /**
     * Whether more items are loaded after this section; only then is its footer shown.
     */
    public abstract boolean isLoadMorePosition(int sectionIndex);

    public abstract boolean hasFooter(int sectionIndex);

    public abstract StickyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract StickyFooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType);

    public abstract void onBindItemViewHolder(StickyItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    public abstract void onBindHeaderViewHolder(StickyHeaderViewHolder viewHolder, int sectionIndex, int headerType);

    /**
     * Maps the adapter positions again from the sections and redraws the whole list.
     */
    public void notifyAllSectionsChanged() {
        mapPositions();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (headerPositions == null) mapPositions();
        return positionTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        return positionTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                StickyHeaderViewHolder holder = onCreateHeaderViewHolder(parent, 0);
                // A pinned header covers the rows beneath it, so it takes their taps.
                holder.itemView.setClickable(true);
                return holder;

            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, 0);

            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (positionTypes[position]) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((StickyHeaderViewHolder) holder, positionSections[position], 0);
                break;

            case TYPE_ITEM:
                onBindItemViewHolder((StickyItemViewHolder) holder, positionSections[position], positionIndexes[position], 0);
                break;
        }
    }

    /**
     * Section of the row at an adapter position.
     */
    int getSectionForPosition(int position) {
        return positionSections[position];
    }

    /**
     * Adapter position of a section's header, or -1 when there is no such section.
     */
    int getHeaderPosition(int sectionIndex) {
        return sectionIndex < headerPositions.length ? headerPositions[sectionIndex] : -1;
    }

    private void mapPositions() {
        int sectionCount = getSectionCount();
        int[] itemCounts = new int[sectionCount];
        boolean[] footers = new boolean[sectionCount];
        int count = 0;
        for (int section = 0; section < sectionCount; section++) {
            itemCounts[section] = getItemCountInSection(section);
            footers[section] = hasFooter(section) && isLoadMorePosition(section);
            count += 1 + itemCounts[section] + (footers[section] ? 1 : 0);
        }

        positionSections = new int[count];
        positionTypes = new int[count];
        positionIndexes = new int[count];
        headerPositions = new int[sectionCount];
        int position = 0;
        for (int section = 0; section < sectionCount; section++) {
            headerPositions[section] = position;
            setPosition(position++, section, TYPE_HEADER, 0);
            for (int item = 0; item < itemCounts[section]; item++) {
                setPosition(position++, section, TYPE_ITEM, item);
            }
            if (footers[section]) {
                setPosition(position++, section, TYPE_FOOTER, 0);
            }
        }
    }

    private void setPosition(int position, int section, int type, int index) {
        positionSections[position] = section;
        positionTypes[position] = type;
        positionIndexes[position] = index;
    }

    public static class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StickyItemViewHolder extends RecyclerView.ViewHolder {
        public StickyItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StickyFooterViewHolder extends RecyclerView.ViewHolder {
        public StickyFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
