package com.ia.cinepolisklic.data.services;

import retrofit2.Converter;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * A client whose answers are XML (the HBO DASH manifest, read into MPD). Elements that MPD does
 * not map are skipped.
 */
public abstract class ApiClientHBO<ApiService> extends ApiClient<ApiService> {

    @Override
    protected Converter.Factory getConverterFactory() {
        return SimpleXmlConverterFactory.createNonStrict();
    }
}
