/*
 * Same four-level quality picker as Quality, but its preselected index is read from the episode
 * player activity. The selected index, from 0 for auto to 3 for low in list order, goes to the
 * OnSelectItemListener when one is set.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.PlayerBranoVexEpisodesActivity;

public class QualityEpisodes extends DialogFragment{

    private OnSelectItemListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Array position is the index passed to the listener and read from getSelectItemQuality: 0
        // auto, 1 alta, 2 media, 3 baja.
        CharSequence[] items = new CharSequence[]{
                getString(R.string.quality_auto),
                getString(R.string.quality_alta),
                getString(R.string.quality_media),
                getString(R.string.quality_baja)};

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.text_dialog_error_button);
        materialDialog.items(items);
        materialDialog.title(R.string.quality);
        materialDialog.contentColor(getResources().getColor(R.color.text));
        // The preselected index comes from the host, so this dialog only works inside
        // PlayerBranoVexEpisodesActivity. Any other host fails the cast.
        materialDialog.itemsCallbackSingleChoice(
                ((PlayerBranoVexEpisodesActivity) getActivity()).getSelectItemQuality(),
                (dialog, view, which, text) -> {
                    if (listener!=null){
                        listener.onSelectItem(which);
                    }
                    // Returning true accepts the choice in the dialog's radio state.
                    return true;
                });
        return materialDialog.build();
    }

    /**
     * Replaces any earlier listener; passing null makes the selection go unreported.
     */
    public void setListener(OnSelectItemListener listener){
        this.listener = listener;
    }

    /**
     * item is the zero-based position in the items array.
     */
    public interface OnSelectItemListener{
        void onSelectItem(int item);
    }

}
