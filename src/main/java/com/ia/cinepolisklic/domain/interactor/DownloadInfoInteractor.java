package com.ia.cinepolisklic.domain.interactor;

import android.support.annotation.NonNull;

import com.ia.cinepolisklic.data.services.movie.DownloadInfoService;
import com.ia.cinepolisklic.domain.repository.movies.DownloadInfoRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerDownloadInfoRepository;

/**
 * Clase encargada de proporcionar el successor para el servicio DownloadInfoService
 */

public class DownloadInfoInteractor {

    /**
     * Static de DownloadInfoRepository
     */
    private static DownloadInfoRepository downloadInfoRepository = null;

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de DownloadInfoService.
     * @param downloadInfoService - Interface de DownloadInfoService.
     * @return  successor para el servidor con los servicios DownloadInfoService.
     */
    public static DownloadInfoRepository getServerDownloadInfoRepository(@NonNull DownloadInfoService downloadInfoService){
        // Lazy singleton: only the first call builds the repository, and the service passed on any
        // later call is ignored.
        if(downloadInfoRepository == null){
            downloadInfoRepository = new ServerDownloadInfoRepository(downloadInfoService);
        }
        // The field is private and never reset in this class, so every caller shares this one
        // instance for the life of the process.
        return downloadInfoRepository;
    }
}
