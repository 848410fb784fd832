// Stand-in for the kiritec sections adapter (not served here): a RecyclerView adapter that shows each
// section as its header row followed by one row per item. Subclasses make the holders (by view type:
// the section's header type, or ITEM_VIEW_TYPE) and bind headers and items.
package com.kiritec.corporides.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionsAdapter<S extends Section<I>, I,
        HVH extends SectionsAdapter.HeaderViewHolder, IVH extends SectionsAdapter.ItemViewHolder>
        extends RecyclerView.Adapter<SectionsAdapter.SectionViewHolder<HVH, IVH>> {

    public static final int ITEM_VIEW_TYPE = 0;

    private final List<S> sections = new ArrayList<>();

    public abstract void onBindHeader(HVH headerViewHolder, S header);

    public abstract void onBindItem(IVH itemViewHolder, S header, I item);

    public void updateSections(List<S> newSections) {
        sections.clear();
        sections.addAll(newSections);
        notifyDataSetChanged();
    }

    /** The section holding this row; row[0] becomes its place in the section, -1 for the header. */
    private S sectionAt(int[] row) {
        for (S section : sections) {
            int size = 1 + section.getItems().size();
            if (row[0] < size) {
                row[0]--;
                return section;
            }
            row[0] -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (S section : sections) {
            count += 1 + section.getItems().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = {position};
        S section = sectionAt(row);
        return row[0] < 0 ? section.getHeaderViewType() : ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder<HVH, IVH> holder, int position) {
        int[] row = {position};
        S section = sectionAt(row);
        if (row[0] < 0) {
            onBindHeader(holder.header, section);
        } else {
            onBindItem(holder.item, section, section.getItems().get(row[0]));
        }
    }

    public static class HeaderViewHolder {
        public final View itemView;

        public HeaderViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class ItemViewHolder {
        public final View itemView;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** The RecyclerView holder wrapping either a header holder or an item holder. */
    public static class SectionViewHolder<HVH extends HeaderViewHolder, IVH extends ItemViewHolder>
            extends RecyclerView.ViewHolder {
        final HVH header;
        final IVH item;

        public SectionViewHolder(HVH header) {
            super(header.itemView);
            this.header = header;
            this.item = null;
        }

        public SectionViewHolder(IVH item) {
            super(item.itemView);
            this.header = null;
            this.item = item;
        }
    }
}
