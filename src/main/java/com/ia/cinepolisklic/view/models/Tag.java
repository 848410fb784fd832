/*
 * Adapts a name and an integer type to the chip library's Chip interface, where getText supplies
 * the label; the type defaults to 0 when not given.
 */
package com.ia.cinepolisklic.view.models;

import com.plumillonforge.android.chipview.Chip;

public class Tag implements Chip {

    private String mName;
    private int mType = 0;

    public Tag(String name) {
        mName = name;
    }

    public Tag(String name, int type) {
        this(name);
        mType = type;
    }

    @Override
    public String getText() {
        return mName;
    }

    public int getType() {
        return mType;
    }
}
