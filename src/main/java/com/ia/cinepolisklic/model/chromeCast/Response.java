/*
 * Plain holder for cast media details: a duration as a double and lists of audio and text track
 * items. It has no JSON annotations, so any mapping uses the field names as they stand.
 */
package com.ia.cinepolisklic.model.chromeCast;

import java.util.List;

public class Response {

    private double duration;
    private List<AudioTracksItem> audioTracks;
    private List<TextTracksItem> textTracks;

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }

    public void setAudioTracks(List<AudioTracksItem> audioTracks) {
        this.audioTracks = audioTracks;
    }

    public List<AudioTracksItem> getAudioTracks() {
        return audioTracks;
    }

    public void setTextTracks(List<TextTracksItem> textTracks) {
        this.textTracks = textTracks;
    }

    public List<TextTracksItem> getTextTracks() {
        return textTracks;
    }
}
