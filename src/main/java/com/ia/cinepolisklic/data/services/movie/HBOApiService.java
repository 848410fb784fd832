/*
 * Declares a GET whose whole target comes from the caller-supplied URL, emitting an MPD.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.MPD;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface HBOApiService {

    @GET
    Observable<MPD> getHboKeyId(@Url String url);
}
