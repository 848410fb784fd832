/*
 * A Button that sets the shared asset font; the one-argument constructor delegates with null
 * attributes, so the font is set in one place.
 */
package com.ia.cinepolisklic.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button in the app's font.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        this(context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFontTextView.getFont(context));
    }
}
