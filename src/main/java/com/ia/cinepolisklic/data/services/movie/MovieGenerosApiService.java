/*
 * Declares the genre and menu endpoints; both are POSTs, the genre call without a request body and
 * the menu call with a GetMenuRequest as JSON.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.movie.GenerosResponse;
import com.ia.cinepolisklic.model.movie.generos.GetMenuRequest;
import com.ia.cinepolisklic.model.movie.generos.GetMenuResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface MovieGenerosApiService {

    @POST("internal/api/generos/smarttv/TVOD")
    Observable<GenerosResponse> getGeneros();

    @POST("internal/api/getMenu")
    Observable<GetMenuResponse> getMenus(@Body GetMenuRequest getMenuRequest);

}
