/*
 * Offers the player's subtitle tracks in the shared single choice dialog, optionally headed by a
 * null choice that turns subtitles off. The current track is read from the player controller to
 * check its row, and a pick, null included, goes straight to setSubtitleTrack.
 */
package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.utils.Converter;

import java.util.List;

/**
 * Lets the user pick the subtitle track, or none.
 */
public class SubtitleSelectionDialogFragment extends SelectionDialogFragment<SubtitleTrack> {

    /**
     * @param includeDisable whether a choice that turns subtitles off is offered
     */
    @NonNull
    public static SubtitleSelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                              boolean includeDisable,
                                                              @NonNull Converter<SubtitleTrack, String> converter) {
        return new SubtitleSelectionDialogFragment().init(playerView, title, includeDisable, converter);
    }

    @NonNull
    @Override
    List<SubtitleTrack> getChoices() {
        // Read when the dialog is built, so it lists the tracks present at that moment.
        return playerView.getPlayerController().getSubtitleTracks();
    }

    @Nullable
    @Override
    SubtitleTrack getSelected() {
        return playerView.getPlayerController().getSubtitleTrack();
    }

    @Override
    void select(@Nullable SubtitleTrack choice) {
        playerView.getPlayerController().setSubtitleTrack(choice);
    }
}
