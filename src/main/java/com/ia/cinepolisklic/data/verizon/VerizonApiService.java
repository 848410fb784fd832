package com.ia.cinepolisklic.data.verizon;

import com.ia.cinepolisklic.model.verizon.GetTokenRequest;
import com.ia.cinepolisklic.model.verizon.GetTokenResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Interface implementada en el servicio SERVER_VERIZON.
 */

public interface VerizonApiService {

    /**
     * Obtiene el token de Verizon
     * @return - respuesta con el token
     */
    @POST("external/ovp/liveURL")
    Observable<GetTokenResponse> getTokenVerizon(@Body GetTokenRequest body);

}
