package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.movie.GenerosResponse;
import com.ia.cinepolisklic.model.movie.generos.GetMenuRequest;
import com.ia.cinepolisklic.model.movie.generos.GetMenuResponse;

import rx.Observable;

/**
 * Interface encargada de obtener los datos para los servicios de GenerosService.
 */
public interface MovieGenerosRepository {

    /**
     * Implementación del metodo generos
     * @return - lista de generos
     */
    Observable<GenerosResponse> getGeneros();


    /**
     * Emits the menu response for the given request; ServerMovieGenerosRepository passes the body
     * unchanged to its api service.
     */
    Observable<GetMenuResponse> getMenus(GetMenuRequest body);
}
