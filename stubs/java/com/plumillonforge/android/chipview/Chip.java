// Stand-in for the ChipView library's Chip (not served here): an item that a ChipView shows by its text.
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
