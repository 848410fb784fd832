// Stand-in for the kiritec sections adapter's Section (not served here): a titled group of items;
// SectionsAdapter shows its header, then its items.
package com.kiritec.corporides.utils;

import java.util.List;

public interface Section<I> {
    /** View type of this section's header row. */
    int getHeaderViewType();

    List<I> getItems();
}
