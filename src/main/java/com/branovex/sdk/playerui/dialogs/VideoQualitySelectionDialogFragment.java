package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Converter;

import java.util.List;

/**
 * Lets the user pick a quality of the current video track, or automatic selection.
 */
public class VideoQualitySelectionDialogFragment extends SelectionDialogFragment<VideoTrackQuality> {

    /**
     * @param includeAuto whether automatic selection is offered
     */
    @NonNull
    public static VideoQualitySelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                                  boolean includeAuto,
                                                                  @NonNull Converter<VideoTrackQuality, String> converter) {
        return new VideoQualitySelectionDialogFragment().init(playerView, title, includeAuto, converter);
    }

    @NonNull
    @Override
    List<VideoTrackQuality> getChoices() {
        return playerView.getPlayerController().getVideoQualities();
    }

    @Nullable
    @Override
    VideoTrackQuality getSelected() {
        // -2 means a manual quality is in use; otherwise selection is automatic.
        return playerView.getPlayerController().getVideoQualityMode() == SdkConsts.VIDEO_QUALITY_MANUAL
                ? playerView.getPlayerController().getVideoQuality() : null;
    }

    @Override
    void select(@Nullable VideoTrackQuality choice) {
        playerView.getPlayerController().setVideoQuality(choice);
    }
}
