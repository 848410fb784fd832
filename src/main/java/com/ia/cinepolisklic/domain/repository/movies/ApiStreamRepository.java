package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.apistream.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.apistream.MediaHitRequest;
import com.ia.cinepolisklic.model.apistream.MediaHitResponse;

import rx.Observable;

/**
 * Interface encargada de obtener los datos para el servicio ApiStreamService.
 */

public interface ApiStreamRepository {

    /**
     * Obtiene la marca de reproduccion de un medio
     * @param body - Información detallada de la solicitud.
     * @return - respuesta con la marca del medio
     */
    Observable<GetMediaMarkResponse> getMediaMark(GetMediaMark body);

    /**
     * Emits the MediaHitResponse for the given request; ServerApiStreamRepository forwards the
     * body unchanged to ApiStreamService.
     */
    Observable<MediaHitResponse> mediaHit(MediaHitRequest body);
}
