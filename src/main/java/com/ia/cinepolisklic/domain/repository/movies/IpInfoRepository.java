package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.ipinfo.IpInfoResponse;

import rx.Observable;

/**
 * Interface encargada de obtener los datos para los servicios de IpInfo.
 */

public interface IpInfoRepository {

    /**
     * Obtiene la información de la ip
     * @param body - solicitud de información de ip.
     * @return - Información detallada.
     */
    Observable<IpInfoResponse> ipInfo(IpInfoRequest body);
}
