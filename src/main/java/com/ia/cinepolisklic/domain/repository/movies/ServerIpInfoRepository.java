/*
 * Looks up IP details by forwarding each IpInfoRequest to IpInfoApiService.ipInfo. MovieInteractor
 * caches one instance statically, keeping the service from its first call.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.IpInfoApiService;
import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.ipinfo.IpInfoResponse;

import rx.Observable;

/**
 * Clase encargada de implementar los datos de IpInfo
 */

public class ServerIpInfoRepository implements IpInfoRepository {

    private IpInfoApiService ipInfoApiService;

    public ServerIpInfoRepository(IpInfoApiService ipInfoApiService) {
        // A null service, which MovieInteractor's @Nullable parameter allows, is stored as is, so
        // ipInfo would then throw NullPointerException.
        this.ipInfoApiService = ipInfoApiService;
    }

    @Override
    public Observable<IpInfoResponse> ipInfo(IpInfoRequest body) {
        return ipInfoApiService.ipInfo(body);
    }
}
