package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.MPD;
import com.ia.cinepolisklic.model.movie.AddToFavoritesRequest;
import com.ia.cinepolisklic.model.movie.AddToFavoritesResponse;
import com.ia.cinepolisklic.model.movie.AuthorizeResponse;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.CanPlayResponse;
import com.ia.cinepolisklic.model.movie.GetBannersRequest;
import com.ia.cinepolisklic.model.movie.GetBannersResponse;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetChannelResponse;
import com.ia.cinepolisklic.model.movie.GetFavoritesRequest;
import com.ia.cinepolisklic.model.movie.GetFavoritesResponse;
import com.ia.cinepolisklic.model.movie.GetMovie;
import com.ia.cinepolisklic.model.movie.GetMovieResponse;
import com.ia.cinepolisklic.model.movie.GetMoviesResponse;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.GetRelateMedias;
import com.ia.cinepolisklic.model.movie.GetRentalsRequest;
import com.ia.cinepolisklic.model.movie.GetRentalsResponse;
import com.ia.cinepolisklic.model.movie.RateMovieRequest;
import com.ia.cinepolisklic.model.movie.RateMovieResponse;
import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionRequest;
import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionResponse;
import com.ia.cinepolisklic.model.movie.episodes.CanPlayEpisodesRequest;
import com.ia.cinepolisklic.model.movie.episodes.CanPlayEpisodesResponse;
import com.ia.cinepolisklic.model.movie.episodes.EpisodesViewsRequest;
import com.ia.cinepolisklic.model.movie.episodes.EpisodesViewsResponse;
import com.ia.cinepolisklic.model.movie.episodes.GetEpisodesInfoRequest;
import com.ia.cinepolisklic.model.movie.episodes.GetEpisodesInfoResponse;
import com.ia.cinepolisklic.model.movie.episodes.GetSeasonsInfoRequest;
import com.ia.cinepolisklic.model.movie.episodes.GetSeasonsInfoResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetMoviesRequest;

import rx.Observable;

/**
 * Interface encargada de obtener los datos para los servicios de MovieMultimedia.
 */
public interface MovieMultimediaRepository {

    /**
     * Implementación del metodo get_movie
     * @param body - Información detallada de la pelicula.
     */
    Observable<GetMovieResponse> getMovie(GetMovie body);

    /**
     * Implementación del metodo getChannel
     * @param body - Información detallada de canal.
     */
    Observable<GetChannelResponse> getChannel(GetChannelRequest body);

    /**
     * Implementación del metodo getRelateMedias
     * @param body - Información detallada de relacionadas peliculas.
     */
    Observable<GetChannelResponse> getRelateMedias(GetRelateMedias body);

    /**
     * Implementación del metodo authorization
     * @param context_key - Llave de contexto.
     * @param channel_id - Identificador del canal.
     * @param lin_external_id - Identificador del gateway.
     * @param session_id - Identificador de la session.
     * @param app_id - Identificador de la aplicación.
     * @param ad_id - Identificador de publicidad.
     * @param client - Cliente.
     * @param locale - Región.
     * @return - respuesta de autorización
     */
    Observable<AuthorizeResponse> authorization(String context_key, String channel_id, String lin_external_id, String session_id,
                                                String app_id, String ad_id, String client, String locale);

    /**
     * Implementación del metodo can_play
     * @param body.
     * @return - authorize object with a can play
     */
    Observable<CanPlayResponse> canPlay(CanPlayRequest body);

    /**
     * Implementación del metodo Get Favorites
     * @param body.
     * @return - Lista de peliculas marcadas como favoritos por el usuario
     */
    Observable<GetFavoritesResponse> getFavorites(GetFavoritesRequest body);

    /**
     * Implementación del metodo Add To Favorites
     * @param body.
     * @return - Confirmación de agregación a los favoritos
     */
    Observable<AddToFavoritesResponse> addToFavorites(AddToFavoritesRequest body);

    /**
     * Implementación del metodo Remove From Favorites
     * @param body.
     * @return - Confirmación de eliminación a los favoritos
     */
    Observable<AddToFavoritesResponse> removeFromFavorites(AddToFavoritesRequest body);

    /**
     * Obtiene la información de las temporadas
     * @param body.
     */
    Observable<GetSeasonsInfoResponse> getSeasonsInfo(GetSeasonsInfoRequest body);

    /**
     * Obtiene la información de los episodios
     * @param body.
     */
    Observable<GetEpisodesInfoResponse> getEpisodesIfo(GetEpisodesInfoRequest body);

    /**
     * Verifica si un episodio se puede reproducir
     * @param body.
     */
    Observable<CanPlayEpisodesResponse> canPlayEpisods(CanPlayEpisodesRequest body);

    /**
     * Implementación del nuevo de get_rentals
     * @param body.
     */
    Observable<GetRentalsResponse> getRentals(GetRentalsRequest body);

    /**
     * Returns the banners described by the request; results arrive only through the returned
     * Observable.
     */
    Observable<GetBannersResponse> getBanners(GetBannersRequest body);

    /**
     * Implementación del nuevo de get_price
     * @param body.
     */
    Observable<GetPriceResponse> getPrice(GetPriceRequest body);

    /**
     * Sends the rating in the request body and emits the RateMovieResponse.
     */
    Observable<RateMovieResponse> rateMovie(RateMovieRequest body);

    /**
     * Obtiene los canales por selección
     * @param body
     */
    Observable<ChannelBySelectionResponse> getChannelBySelection(ChannelBySelectionRequest body);

    /**
     * Obtiene las vistas de los episodios
     * @param body
     */
    Observable<EpisodesViewsResponse> getEpisodesViews(EpisodesViewsRequest body);

    /**
     * Implementación del metodo getHboKeyId
     * @param mpdUrl - url del mpd
     * @return - KeyId
     */
    Observable<MPD> getHboKeyId(String mpdUrl);

    /**
     * The request type comes from the paymentmethod model package while the response comes from
     * the movie package; keep both imports when moving this method.
     */
    Observable<GetMoviesResponse> getMovies(GetMoviesRequest body);
}
