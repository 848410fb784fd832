/*
 * Fetches an MPD for a manifest URL by forwarding the URL to HBOApiService.getHboKeyId.
 * MovieInteractor caches one instance statically, keeping the service from its first call.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.HBOApiService;
import com.ia.cinepolisklic.model.MPD;

import rx.Observable;

/**
 * Clase encargada de implementar los datos de HBO
 */

public class ServerHBORepository implements HBORepository {

    private final HBOApiService hboApiService;

    public ServerHBORepository(HBOApiService hboApiService) {
        this.hboApiService = hboApiService;
    }

    @Override
    public Observable<MPD> getHboKeyId(String mpdUrl) {
        return hboApiService.getHboKeyId(mpdUrl);
    }
}
