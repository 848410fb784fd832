// Stand-in for the ChipView library's ChipView (not served here): shows a list of chips in lines
// that wrap (org.apmem.tools FlowLayout does the layout) and tells its listener which one was
// tapped. A chip is the chip layout, whose text goes in its root TextView or its
// android:id/text1, or a plain TextView when no layout is set.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ChipView extends FlowLayout {
    private final List<Chip> chips = new ArrayList<>();
    private int chipLayoutRes;
    private Integer backgroundColor;
    private Integer backgroundColorSelected;
    private OnChipClickListener listener;

    public ChipView(Context context) {
        super(context);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChipLayoutRes(int layoutRes) {
        chipLayoutRes = layoutRes;
        refresh();
    }

    public void setChipBackgroundColor(int color) {
        backgroundColor = color;
        refresh();
    }

    public void setChipBackgroundColorSelected(int color) {
        backgroundColorSelected = color;
        refresh();
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        this.listener = listener;
    }

    public void setChipList(List<Chip> chipList) {
        chips.clear();
        chips.addAll(chipList);
        refresh();
    }

    public void remove(Chip chip) {
        chips.remove(chip);
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (Chip chip : chips) {
            addView(chipView(chip));
        }
    }

    private View chipView(final Chip chip) {
        View view = chipLayoutRes != 0
                ? LayoutInflater.from(getContext()).inflate(chipLayoutRes, this, false)
                : new TextView(getContext());
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        text.setText(chip.getText());
        if (backgroundColor != null || backgroundColorSelected != null) {
            StateListDrawable background = new StateListDrawable();
            if (backgroundColorSelected != null) {
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(backgroundColorSelected));
            }
            if (backgroundColor != null) {
                background.addState(new int[0], new ColorDrawable(backgroundColor));
            }
            view.setBackground(background);
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChipClick(chip);
            }
        });
        return view;
    }
}
