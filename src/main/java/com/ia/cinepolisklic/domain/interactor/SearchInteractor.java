package com.ia.cinepolisklic.domain.interactor;

import android.support.annotation.NonNull;

import com.ia.cinepolisklic.data.services.movie.SearchApiService;
import com.ia.cinepolisklic.domain.repository.movies.SearchRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerSearchRepository;

/**
 * Clase encargada de proporcionar el successor para el servicio SearchService
 */

public class SearchInteractor {

    /**
     * Static de SearchRepository
     */
    private static SearchRepository sSearchRepository = null;

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de busqueda.
     * @param searchApiService - Interface de SearchApiService.
     * @return  successor para el servidor con los servicios SearchApiService
     */
    public static SearchRepository getServerSearchRepositoryInstance(@NonNull SearchApiService searchApiService) {
        // Only the first searchApiService is used to build the shared repository; arguments on
        // later calls are dropped.
        if (sSearchRepository == null) {
            sSearchRepository = new ServerSearchRepository(searchApiService);
        }
        // Every caller receives this same instance for the rest of the process.
        return sSearchRepository;
    }
}
