package com.ia.cinepolisklic.data.verizon;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.verizon.GetTokenRequest;
import com.ia.cinepolisklic.model.verizon.GetTokenResponse;

import retrofit2.http.Body;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Clase encargada de generar los conector para el servicio SERVER_VERIZON.
 */

public class VerizonApiClient extends ApiClient<VerizonApiService> implements VerizonApiService{

    @Override
    protected Class<VerizonApiService> getApiService() {
        return VerizonApiService.class;
    }

    @Override
    protected String getUrl() {
        // Same base as DateApiClient; the trailing slash keeps "external/ovp/liveURL" under
        // "prod/" when Retrofit resolves the relative path.
        return "https://api.service.example/api/v1/prod/";
    }

    /**
     * Obtiene el token de Verizon; se suscribe en io y entrega en el hilo principal.
     * @return - respuesta con el token
     */
    @Override
    public Observable<GetTokenResponse> getTokenVerizon(@Body GetTokenRequest body) {
        // The request runs on the io scheduler and the token response is delivered on the main
        // thread, so observers can update the UI directly.
        return mApiService.getTokenVerizon(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
