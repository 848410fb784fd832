package com.ia.cinepolisklic.data.verizon;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Interface implementada en el servicio SERVER_DATE.
 */

public interface DateApiService {

    /**
     * Implementación de Retrofit
     * @return - fecha del servidor
     */
    @GET("internal/api/timemx")
    Observable<String> getDateLocal();

}
