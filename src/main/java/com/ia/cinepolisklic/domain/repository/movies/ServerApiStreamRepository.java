package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.ApiStreamService;
import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.apistream.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.apistream.MediaHitRequest;
import com.ia.cinepolisklic.model.apistream.MediaHitResponse;

import rx.Observable;

/**
 * implementación del metodo requeridos por la interface ApiStreamRepository.
 */
public class ServerApiStreamRepository implements ApiStreamRepository{

    /**
     * Instanciación de la clase donde encontraremos los servicio solicitados.
     */
    private ApiStreamService apiStreamService;

    /**
     * Constructor del repositiro
     * @param apiStreamService - Interface de ApiStreamService.
     */
    public ServerApiStreamRepository(ApiStreamService apiStreamService) {
        // Every method delegates to this service, so it must be non-null before any call is made.
        this.apiStreamService = apiStreamService;
    }

    /**
     * Obtiene la marca de reproduccion de un medio
     * @param body - Información detallada de la solicitud.
     * @return - respuesta con la marca del medio
     */
    @Override
    public Observable<GetMediaMarkResponse> getMediaMark(GetMediaMark body) {
        return apiStreamService.getMediaMark(body);
    }

    @Override
    public Observable<MediaHitResponse> mediaHit(MediaHitRequest body) {
        // Forwards the body unchanged, so the Observable's threading is whatever ApiStreamService
        // returns.
        return apiStreamService.mediaHit(body);
    }
}
