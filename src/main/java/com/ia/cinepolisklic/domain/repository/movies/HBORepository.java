package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.MPD;

import rx.Observable;

/**
 * Interface encargada de obtener los datos para los servicios de HBO.
 */
public interface HBORepository {

    /**
     * Implementación del metodo getHboKeyId
     * @param mpdUrl - url del mpd
     * @return - KeyId
     */
    Observable<MPD> getHboKeyId(String mpdUrl);
}
