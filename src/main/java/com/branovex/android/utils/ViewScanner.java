package com.branovex.android.utils;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds component views in a view hierarchy.
 */
public final class ViewScanner {

    private ViewScanner() {
    }

    /**
     * @return every view under the group (the group included) with the id and of the type, each
     * paired with the id
     */
    @NonNull
    public static Collection<Pair<Integer, View>> scanComponentView(@NonNull ViewGroup group, @IdRes int id,
                                                                   @NonNull Class<? extends View> type) {
        List<Pair<Integer, View>> found = new ArrayList<>();
        scan(group, id, type, found);
        return found;
    }

    private static void scan(View view, int id, Class<? extends View> type, List<Pair<Integer, View>> found) {
        if (view.getId() == id && type.isInstance(view)) {
            found.add(new Pair<>(id, view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scan(group.getChildAt(i), id, type, found);
            }
        }
    }
}
