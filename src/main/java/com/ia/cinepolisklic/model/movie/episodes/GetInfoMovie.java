/*
 * Holds a list of episodes together with the index of the current one, and derives from them the
 * current, previous and next episodes and the intro and credits times in milliseconds. The Parcel
 * constructor and writeToParcel share the order int, list, name. Methods that read the current
 * episode need episodeNumber to lie within the list's bounds.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetInfoMovie implements Parcelable {



    /**
     * Used as a zero-based index into episodeList, not as the episode's own number; 0 selects the
     * first entry.
     */
    private int episodeNumber;
    private String mediaNameSeason;
    private String typeStreaming;

    private List<EpisodeInfo> episodeList;

    protected GetInfoMovie(Parcel in) {
        episodeNumber = in.readInt();
        episodeList = in.createTypedArrayList(EpisodeInfo.CREATOR);
        mediaNameSeason = in.readString();
    }

    public static final Creator<GetInfoMovie> CREATOR = new Creator<GetInfoMovie>() {
        @Override
        public GetInfoMovie createFromParcel(Parcel in) {
            return new GetInfoMovie(in);
        }

        @Override
        public GetInfoMovie[] newArray(int size) {
            return new GetInfoMovie[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(episodeNumber);
        dest.writeTypedList(episodeList);
        dest.writeString(mediaNameSeason);
    }

    public void setMediaNameSeason(String mediaNameSeason) {
        this.mediaNameSeason = mediaNameSeason;
    }

    /**
     * Stores the list reference as given; mediaNameSeason and typeStreaming stay null until they
     * are set.
     */
    public GetInfoMovie(int episodeNumber, List<EpisodeInfo> episodeList) {
        this.episodeNumber = episodeNumber;
        this.episodeList = episodeList;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public List<EpisodeInfo> getEpisodeList() {
        return episodeList;
    }

    public String getMediaNameSeason() {
        return mediaNameSeason;
    }

    /**
     * Throws IndexOutOfBoundsException when episodeNumber lies outside the list, and
     * getIntroStart, getIntroEnd and getCreditsStart throw it too because they call this method.
     */
    public EpisodeInfo getEpisode() {
        return episodeList.get(episodeNumber);
    }

    public long getIntroStart() {
        // The stored value is in whole seconds, so "90" gives 90000 ms; a null or non-numeric
        // string throws NumberFormatException.
        return TimeUnit.SECONDS.toMillis(Long.parseLong(getEpisode().getIntroStartTime()));
    }

    public long getIntroEnd() {
        return TimeUnit.SECONDS.toMillis(Long.parseLong(getEpisode().getIntroEndTime()));
    }

    public long getCreditsStart() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = sdf.parse(getEpisode().getCreditsStartTime());
        // Parsing midnight with the same formatter and subtracting it cancels the time-zone
        // offset, so "00:01:30" yields 90000 ms.
        Date reference = sdf.parse("00:00:00");

        return date.getTime() - reference.getTime();
    }

    public EpisodeInfo getEpisodePreview() {

        // No entry exists before index 0, so an empty EpisodeInfo is returned instead of reading
        // index -1.
        if (episodeNumber == 0) {
            return new EpisodeInfo();
        }

        return episodeList.get(episodeNumber - 1);
    }


    public EpisodeInfo getEpisodeNext() {
        // With 3 episodes and episodeNumber 2, the test 3 <= 3 holds and an empty EpisodeInfo is
        // returned; a null entry at the next index gives the same result.
        if (episodeList.size() <= episodeNumber + 1) {
            return new EpisodeInfo();
        }
        if (episodeList.get(episodeNumber + 1) != null) {
            return episodeList.get(episodeNumber + 1);
        } else {
            return new EpisodeInfo();
        }
    }

    public String getTypeStreaming() {
        return typeStreaming;
    }

    public void setTypeStreaming(String typeStreaming) {
        this.typeStreaming = typeStreaming;
    }
}
