/*
 * Declares the single download-report call: a POST whose JSON body is a DownloadInfoRequest.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.movie.download.DownloadInfoRequest;
import com.ia.cinepolisklic.model.movie.download.DownloadInfoResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface DownloadInfoService {

    @POST("internal/api/downloadinfo")
    Observable<DownloadInfoResponse> reportDownloadInfo(@Body DownloadInfoRequest request);
}
