package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.utils.Converter;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the audio track, or none.
 */
public class AudioTrackSelectionDialogFragment extends SelectionDialogFragment<AudioTrack> {
    private boolean supportedOnly;

    /**
     * @param includeDisable whether a choice that turns audio off is offered
     * @param supportedOnly  whether only tracks whose codec the device plays are offered
     */
    @NonNull
    public static AudioTrackSelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                                boolean includeDisable, boolean supportedOnly,
                                                                @NonNull Converter<AudioTrack, String> converter) {
        AudioTrackSelectionDialogFragment fragment = new AudioTrackSelectionDialogFragment();
        fragment.supportedOnly = supportedOnly;
        return fragment.init(playerView, title, includeDisable, converter);
    }

    @NonNull
    @Override
    List<AudioTrack> getChoices() {
        List<AudioTrack> choices = new ArrayList<>();
        for (AudioTrack track : playerView.getPlayerController().getAudioTracks()) {
            try {
                if (!supportedOnly || track.isSupportedCodec()) {
                    choices.add(track);
                }
            } catch (MediaCodecUtil.DecoderQueryException e) {
                // A track whose codec cannot be checked is left out.
            }
        }
        return choices;
    }

    @Nullable
    @Override
    AudioTrack getSelected() {
        return playerView.getPlayerController().getAudioTrack();
    }

    @Override
    void select(@Nullable AudioTrack choice) {
        playerView.getPlayerController().setAudioTrack(choice);
    }
}
