// Stand-in for the ChipView library's OnChipClickListener (not served here): told which chip was tapped.
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
