package com.branovex.sdk.playerui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * A single choice dialog over the choices of the player of a player view; picking one applies it
 * and closes the dialog. An optional null choice comes first (its label is what the converter
 * gives for null).
 *
 * @param <T> the type of the choices
 */
abstract class SelectionDialogFragment<T> extends DialogFragment {
    IPlayerView playerView;
    private String title;
    private boolean includeNull;
    private Converter<T, String> converter;

    final <F extends SelectionDialogFragment<T>> F init(IPlayerView playerView, String title, boolean includeNull,
                                                        Converter<T, String> converter) {
        this.playerView = playerView;
        this.title = title;
        this.includeNull = includeNull;
        this.converter = converter;
        @SuppressWarnings("unchecked") F fragment = (F) this;
        return fragment;
    }

    /**
     * @return the choices the player offers now
     */
    @NonNull
    abstract List<T> getChoices();

    /**
     * @return the choice in use, or null
     */
    @Nullable
    abstract T getSelected();

    abstract void select(@Nullable T choice);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (playerView == null) {
            // Recreated by the system without its player view: there is nothing to choose from.
            dismiss();
            return new AlertDialog.Builder(getActivity()).create();
        }
        final List<T> choices = new ArrayList<>();
        if (includeNull) {
            choices.add(null);
        }
        choices.addAll(getChoices());
        String[] labels = new String[choices.size()];
        T selected = getSelected();
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = converter.convert(choices.get(i));
            if (choices.get(i) == null ? selected == null : choices.get(i).equals(selected)) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    select(choices.get(which));
                    dialog.dismiss();
                })
                .create();
    }
}
