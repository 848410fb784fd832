/*
 * Gathers into one value the results handed to its constructor: two media-mark replies, one from
 * each of two packages, an IP information reply, the movie URL reply and a license link string.
 * All of them are set once in the constructor and afterwards only read through getters.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import com.ia.cinepolisklic.model.apistream.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.ipinfo.IpInfoResponse;
import com.ia.cinepolisklic.model.movie.GetUrlMovieResponse;

public class InfoPlayMovie {

    private GetMediaMarkResponse getMediaMarkResponse;

    private IpInfoResponse ipInfoResponse;

    private GetUrlMovieResponse getUrlMovieResponse;

    private String mediaLincenseLink;

    /**
     * Written with its full package name because a different GetMediaMarkResponse is already
     * imported; getGetMediaMarkResponseTvApi returns this second type.
     */
    private com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse getMediaMarkResponseTvApi;

    /**
     * No argument is checked, so any of them may be null and is returned as given.
     */
    public InfoPlayMovie(GetMediaMarkResponse getMediaMarkResponse,
                         IpInfoResponse ipInfoResponse,
                         GetUrlMovieResponse getUrlMovieResponse,
                         String mediaLincenseLink,
                         com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse
                                 getMediaMarkResponseTvApi) {
        this.getMediaMarkResponse = getMediaMarkResponse;
        this.ipInfoResponse = ipInfoResponse;
        this.getUrlMovieResponse = getUrlMovieResponse;
        this.mediaLincenseLink = mediaLincenseLink;
        this.getMediaMarkResponseTvApi = getMediaMarkResponseTvApi;
    }

    public GetMediaMarkResponse getGetMediaMarkResponse() {
        return getMediaMarkResponse;
    }

    public IpInfoResponse getIpInfoResponse() {
        return ipInfoResponse;
    }

    public GetUrlMovieResponse getGetUrlMovieResponse() {
        return getUrlMovieResponse;
    }

    public String getMediaLincenseLink() {
        return mediaLincenseLink;
    }

    public com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse getGetMediaMarkResponseTvApi() {
        return getMediaMarkResponseTvApi;
    }
}
