package com.ia.cinepolisklic.domain.interactor;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.data.services.imageprofile.ImageProfileApiService;
import com.ia.cinepolisklic.data.services.user.UserApiService;
import com.ia.cinepolisklic.domain.repository.user.ImageProfileRepository;
import com.ia.cinepolisklic.domain.repository.user.ServerImageProfileRepository;
import com.ia.cinepolisklic.domain.repository.user.ServerUserRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;

/**
 * Clase encargada de proporcionar los successores para los servicios de usuario, datos locales e imagen de perfil.
 */

public class UserInteractor {

    /**
     * Static de UserRepository
     */
    private static UserRepository sUserRepository = null;

    /**
     * Static de UserLocalRepository
     */
    private static UserLocalRepository sUserLocalRepository = null;

    /**
     * Static de ImageProfileRepository
     */
    private static ImageProfileRepository sImageProfileRepository = null;

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de user.
     * @param userApiService - Interface de UserApiService.
     * @return  successor para el servidor con los servicios UserApiService.
     */
    public static UserRepository getServerUserRepositoryInstance(@NonNull UserApiService userApiService){
        // First call wins: the userApiService passed then backs the shared repository, and later
        // arguments are ignored.
        if(sUserRepository == null){
            sUserRepository = new ServerUserRepository(userApiService);
        }
        return sUserRepository;
    }

    /**
     * Metodo encargado de retornar el successor para el local con los servicios de user.
     * @param context - Contexto necesario para realizar operaciones locales.
     * @return  successor para el local con los servicios UserLocalRepository.
     */
    public static UserLocalRepository getUserLocalRepositoryInstance(@NonNull Context context) {
        // UserLocalData is built with the context of the first call only; contexts passed later
        // are ignored. This repository is a local class, not a Server* one, so it takes no API
        // service.
        if (sUserLocalRepository == null) {
            sUserLocalRepository = new UserLocalData(context);
        }
        return sUserLocalRepository;
    }

    /**
     * Metodo encargado de retornar el successor para los servicios de imagen de perfil.
     * @param imageProfileApiService - Interface de ImageProfileApiService.
     * @return  successor para el ImageProfileRepository.
     */
    public static ImageProfileRepository getImageProfileRepositoryInstance(@NonNull ImageProfileApiService imageProfileApiService){
        // Same first-call rule as the other getters: the first imageProfileApiService is kept and
        // the cached instance is returned afterwards.
        if(sImageProfileRepository == null){
            sImageProfileRepository = new ServerImageProfileRepository(imageProfileApiService);
        }
        return sImageProfileRepository;
    }
}
