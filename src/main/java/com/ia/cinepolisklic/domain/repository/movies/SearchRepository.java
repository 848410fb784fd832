package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.movie.SearchMovieStarsResponse;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchNetworkResponse;
import com.ia.cinepolisklic.model.movie.similar.SimilarDetailResponse;

import rx.Observable;

/**
 * Interface encargada de obtener los datos para los servicios de busqueda.
 */
public interface SearchRepository {
    /**
     * Implementación del metodo search
     * @param type: tipo de contenido.
     * @param parms: palabra o palabras claves para encontrar el contenido.
     * @param favorites: flag de favorito
     */
    Observable<SearchResponse> search(String type, String parms, boolean favorites);


    /**
     * Implementación del metodo searchAdvanced
     * @param channel: incluir canales
     * @param movie: incluir peliculas
     * @param item_per_page: elementos por pagina
     * @param page: pagina
     * @param order: orden
     * @param only_available: solo disponibles
     */
    Observable<SearchResponse> searchAdvanced(boolean channel, boolean movie, int item_per_page, int page, String order, String only_available);

    /**
     * Takes a content type string, as wishes does, and emits the themes for that type.
     */
    Observable<ThemesResponse> themes(String type);

    /**
     * Implementación del metodo wishes
     * @param type
     */
    Observable<WishesResponse> wishes(String type);

    /**
     * Implementación del metodo contents:similar
     * @param content_id
     */
    Observable<SimilarDetailResponse> getContentsSimilar(long content_id);

    /**
     * Implementación del metodo searchMovieStars
     * @param value
     * @param hbo
     */
    Observable<SearchMovieStarsResponse> searchMovieStars(String value, boolean hbo);

    /**
     * Takes a single query string, unlike search, which also needs a type and a favorites flag.
     */
    Observable<SearchNetworkResponse> searchNetWork(String parms);
}
