package com.ia.cinepolisklic.data.verizon;

import com.ia.cinepolisklic.data.services.ApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Clase encargada de generar los conector para el servicio SERVER_DATE.
 */

public class DateApiClient extends ApiClient<DateApiService> implements DateApiService{

    @Override
    protected Class<DateApiService> getApiService() {
        return DateApiService.class;
    }

    @Override
    protected String getUrl() {
        // Same base URL as VerizonApiClient; the trailing slash lets the relative path
        // "internal/api/timemx" resolve under "prod/" instead of replacing it.
        return "https://api.service.example/api/v1/prod/";
    }

    /**
     * Obtiene la fecha del servidor; se suscribe en io y entrega en el hilo principal.
     * @return - fecha del servidor
     */
    @Override
    public Observable<String> getDateLocal() {
        // Subscribers receive the date on the Android main thread, so they may update views but
        // must not block.
        return mApiService.getDateLocal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
