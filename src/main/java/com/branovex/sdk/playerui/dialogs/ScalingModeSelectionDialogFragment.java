/*
 * Offers the three PlayerView scaling modes in the shared single choice dialog. The current mode
 * is read from the player view to check its row, and the mode picked is written back to it. The
 * nested converter turns a mode into its label.
 */
package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.utils.Converter;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick how the video is scaled into the player view.
 */
public class ScalingModeSelectionDialogFragment extends SelectionDialogFragment<Integer> {

    @NonNull
    public static ScalingModeSelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                                 @NonNull Converter<Integer, String> converter) {
        // No null choice is offered, so select only ever receives one of the three modes.
        return new ScalingModeSelectionDialogFragment().init(playerView, title, false, converter);
    }

    @NonNull
    @Override
    List<Integer> getChoices() {
        // The order of this list is the order of the rows: Fit, Crop, Stretch.
        return Arrays.asList(PlayerView.SCALING_MODE_FIT, PlayerView.SCALING_MODE_CROP, PlayerView.SCALING_MODE_STRETCH);
    }

    @Nullable
    @Override
    Integer getSelected() {
        return playerView.getScalingMode();
    }

    @Override
    void select(@Nullable Integer choice) {
        playerView.setScalingMode(choice);
    }

    /**
     * Names the scaling modes.
     */
    public static class ScalingModeConverter implements Converter<Integer, String> {
        @Override
        public String convert(Integer mode) {
            // Any value other than crop or stretch, an unknown mode included, is labelled Fit.
            switch (mode) {
                case PlayerView.SCALING_MODE_CROP:
                    return "Crop";
                case PlayerView.SCALING_MODE_STRETCH:
                    return "Stretch";
                default:
                    return "Fit";
            }
        }
    }
}
