// Stand-in for the SectionedRecyclerView library (com.truizlop.sectionedrecyclerview), which no
// package registry serves. Written for this app from the way its adapters call it.
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Lays sections out flat: each section is a header, its items and, if wanted, a footer.
 * The flat positions are worked out again after every data change.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    private int[] types = new int[0];
    private int[] sections = new int[0];
    private int[] positions = new int[0];
    private boolean stale = true;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stale = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                stale = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                stale = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                stale = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                stale = true;
            }
        });
    }

    private void layout() {
        if (!stale) {
            return;
        }
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        types = new int[count];
        sections = new int[count];
        positions = new int[count];
        int p = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            p = put(p, TYPE_SECTION_HEADER, s, 0);
            for (int i = 0; i < getItemCountForSection(s); i++) {
                p = put(p, TYPE_ITEM, s, i);
            }
            if (hasFooterInSection(s)) {
                p = put(p, TYPE_SECTION_FOOTER, s, 0);
            }
        }
        stale = false;
    }

    private int put(int p, int type, int section, int position) {
        types[p] = type;
        sections[p] = section;
        positions[p] = position;
        return p + 1;
    }

    @Override
    public int getItemCount() {
        layout();
        return types.length;
    }

    /**
     * Only the three fixed constants above come back. The library also lets subclasses supply
     * their own header, item and footer view types per section through overridable methods, and
     * this stub has no such methods. onCreateViewHolder therefore only ever sees these three
     * values.
     */
    @Override
    public int getItemViewType(int position) {
        layout();
        return types[position];
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        layout();
        int section = sections[position];
        if (types[position] == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (types[position] == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, positions[position]);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
