/*
 * An EditText that sets the shared asset font; only the constructor that takes attributes is
 * defined.
 */
package com.ia.cinepolisklic.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText in the app's font.
 */
public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFontTextView.getFont(context));
    }
}
