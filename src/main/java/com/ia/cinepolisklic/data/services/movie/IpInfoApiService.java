/*
 * Declares one POST under the external path of the client's base URL, taking an IpInfoRequest
 * body.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.ipinfo.IpInfoResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IpInfoApiService {

    @POST("external/geoBlocking/isProxy")
    Observable<IpInfoResponse> ipInfo(@Body IpInfoRequest ipTrackingRequest);

}
