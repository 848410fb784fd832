package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.movie.download.DownloadInfoRequest;
import com.ia.cinepolisklic.model.movie.download.DownloadInfoResponse;

import rx.Observable;

/**
 * Interface encargada de enviar la información de descargas.
 */
public interface DownloadInfoRepository {

    /**
     * Envia el reporte de una descarga
     * @param body - Información de la descarga.
     * @return - respuesta del servidor
     */
    Observable<DownloadInfoResponse> sendDownloadReport(DownloadInfoRequest body);
}
