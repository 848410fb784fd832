package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.data.services.movie.MovieGenerosApiService;
import com.ia.cinepolisklic.model.movie.GenerosResponse;
import com.ia.cinepolisklic.model.movie.generos.GetMenuRequest;
import com.ia.cinepolisklic.model.movie.generos.GetMenuResponse;

import rx.Observable;

/**
 * implementación del metodo requeridos por la interface MovieGenerosRepository.
 */
public class ServerMovieGenerosRepository implements MovieGenerosRepository {

    private KlicApplication application;
    /**
     * Instanciación de la clase donde encontraremos los servicio solicitados.
     */
    private final MovieGenerosApiService mMovieApiService;


    /**
     * Constructor del repositiro
     * @param movieApiService - Interface de MovieGenerosApiService.
     */
    public ServerMovieGenerosRepository(MovieGenerosApiService movieApiService) {
        // The application instance is read once here, at construction, not on each request.
        application = KlicApplication.getInstance();
        mMovieApiService = movieApiService;
    }

    /**
     * Implementación del metodo generos
     * @return - lista de generos
     */
    @Override
    public Observable<GenerosResponse> getGeneros() {
        return mMovieApiService.getGeneros();
    }

    @Override
    public Observable<GetMenuResponse> getMenus(GetMenuRequest body) {
        // Both methods delegate straight to mMovieApiService; the request body is passed
        // unchanged.
        return mMovieApiService.getMenus(body);
    }

}
