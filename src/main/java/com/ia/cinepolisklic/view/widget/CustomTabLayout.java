/*
 * A TabLayout that sets the shared font on each tab's text right after the tab is added, by
 * walking its view tree.
 */
package com.ia.cinepolisklic.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TabLayout whose tab titles are drawn in the app's font.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // The super call must come first so the tab view exists; the first child is assumed to
        // hold one view per tab, indexed by tab position.
        ViewGroup tabView = (ViewGroup) ((ViewGroup) getChildAt(0)).getChildAt(tab.getPosition());
        for (int i = 0; i < tabView.getChildCount(); i++) {
            // Each TextView inside the tab gets the font, loaded from assets anew on each call.
            if (tabView.getChildAt(i) instanceof TextView) {
                ((TextView) tabView.getChildAt(i)).setTypeface(CustomFontTextView.getFont(getContext()));
            }
        }
    }
}
