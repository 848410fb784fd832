/*
 * Sends download reports to the server by passing each DownloadInfoRequest to
 * DownloadInfoService.reportDownloadInfo and returning that Observable unchanged.
 * DownloadInfoInteractor caches one instance statically, so the service from its first call serves
 * all later reports.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.DownloadInfoService;
import com.ia.cinepolisklic.model.movie.download.DownloadInfoRequest;
import com.ia.cinepolisklic.model.movie.download.DownloadInfoResponse;

import rx.Observable;

/**
 * Clase encargada de implementar los datos de DownloadInfo
 */

public class ServerDownloadInfoRepository implements DownloadInfoRepository {

    private DownloadInfoService service;

    public ServerDownloadInfoRepository(DownloadInfoService service) {
        this.service = service;
    }

    @Override
    public Observable<DownloadInfoResponse> sendDownloadReport(DownloadInfoRequest downloadInfoRequest) {
        // No subscribeOn or observeOn is applied at this layer.
        return service.reportDownloadInfo(downloadInfoRequest);
    }
}
