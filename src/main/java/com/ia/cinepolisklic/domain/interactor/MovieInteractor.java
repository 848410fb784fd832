package com.ia.cinepolisklic.domain.interactor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ia.cinepolisklic.data.services.movie.ApiStreamService;
import com.ia.cinepolisklic.data.services.movie.HBOApiService;
import com.ia.cinepolisklic.data.services.movie.IpInfoApiService;
import com.ia.cinepolisklic.data.services.movie.MovieGenerosApiService;
import com.ia.cinepolisklic.data.services.movie.MovieMultimediaApiService;
import com.ia.cinepolisklic.data.services.movie.TvPapiApiService;
import com.ia.cinepolisklic.data.verizon.DateApiService;
import com.ia.cinepolisklic.data.verizon.VerizonApiService;
import com.ia.cinepolisklic.domain.repository.movies.ApiStreamRepository;
import com.ia.cinepolisklic.domain.repository.movies.HBORepository;
import com.ia.cinepolisklic.domain.repository.movies.IpInfoRepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieGenerosRepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerApiStreamRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerHBORepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerIpInfoRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerMovieGenerosRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerMovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerTvPapiRepository;
import com.ia.cinepolisklic.domain.repository.movies.ServerVerizonRepository;
import com.ia.cinepolisklic.domain.repository.movies.TvPapiRepository;
import com.ia.cinepolisklic.domain.repository.movies.VerizonRepository;

/**
 * Clase encargada de proporcionar los successores para los servicios de peliculas.
 */

public class MovieInteractor {

    /**
     * Static de MovieGenerosRepository
     */
    private static MovieGenerosRepository sMovieGenerosRepository = null;

    /**
     * Static de MovieMultimediaRepository
     */
    private static MovieMultimediaRepository sMovieMultimediaRepository = null;

    /**
     * Static de TvPapiRepository
     */
    private static TvPapiRepository sTvPapiRepository = null;

    /**
     * Static de VerizonRepository
     */
    private static VerizonRepository sVerizonRepository = null;

    /**
     * Static de IpInfoRepository
     */
    private static IpInfoRepository sIpInfoRepository = null;

    /**
     * Static de ApiStreamRepository
     */
    private static ApiStreamRepository sApiStreamRepository = null;

    /**
     * Static de HBORepository
     */
    private static HBORepository hboRepository = null;

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de MovieGenerosApiService.
     * @param movieApiService - Interface de MovieGenerosApiService.
     * @return  successor para el servidor con los servicios MovieGenerosApiService
     */
    public static MovieGenerosRepository getServerUserRepositoryInstance(@NonNull MovieGenerosApiService movieApiService) {
        // Only the first call creates the repository; later calls return it and ignore the
        // movieApiService they pass.
        if (sMovieGenerosRepository == null) {
            sMovieGenerosRepository = new ServerMovieGenerosRepository(movieApiService);
        }
        return sMovieGenerosRepository;
    }

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de MovieMultimediaApiService.
     * @param movieMultimediaApiService - Interface de MovieMultimediaApiService.
     * @return  successor para el servidor con los servicios MovieMultimediaApiService
     */
    public static MovieMultimediaRepository getServerMovieMultimediaRepositoryInstance(@NonNull MovieMultimediaApiService movieMultimediaApiService) {
        // The first call fixes the service; a different movieMultimediaApiService passed later has
        // no effect on the cached repository.
        if (sMovieMultimediaRepository == null) {
            sMovieMultimediaRepository = new ServerMovieMultimediaRepository(movieMultimediaApiService);
        }
        return sMovieMultimediaRepository;
    }

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de TvPapiApiService.
     * @param tvPapiApiService - Interface de TvPapiApiService.
     * @return  successor para el servidor con los servicios TvPapiApiService
     */
    public static TvPapiRepository getServerTvPapiRepositoryInstance(@Nullable TvPapiApiService tvPapiApiService) {
        // The parameter is marked Nullable, and whatever the first caller passes, null included,
        // is handed to the repository that all later calls receive.
        if(sTvPapiRepository == null){
            sTvPapiRepository = new ServerTvPapiRepository(tvPapiApiService);
        }
        return sTvPapiRepository;
    }


    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de VerizonApiService.
     * @param verizonApiService - Interface de VerizonApiService.
     * @param dateApiService - Interface de DateApiService.
     * @return  successor para el servidor con los servicios VerizonApiService
     */
    public static VerizonRepository getServerVerizonRepositoryInstance(@Nullable VerizonApiService verizonApiService, DateApiService dateApiService) {
        // Both services are captured together on the first call; passing another verizonApiService
        // or dateApiService later returns the existing repository unchanged.
        if(sVerizonRepository == null){
            sVerizonRepository = new ServerVerizonRepository(verizonApiService, dateApiService);
        }
        return sVerizonRepository;
    }

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de IpInfoApiService.
     * @param ipInfoApiService - Interface de IpInfoApiService.
     * @return  successor para el servidor con los servicios IpInfoApiService
     */
    public static IpInfoRepository getServerIpInfoRepositiryInstance(@Nullable IpInfoApiService ipInfoApiService) {
        // Same first-call rule: the ipInfoApiService given here first backs every later ipInfo
        // request made through the cached repository.
        if(sIpInfoRepository == null){
            sIpInfoRepository = new ServerIpInfoRepository(ipInfoApiService);
        }
        return sIpInfoRepository;
    }

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de ApiStreamService.
     * @param apiStreamService - Interface de ApiStreamService.
     * @return  successor para el servidor con los servicios ApiStreamService
     */
    public static ApiStreamRepository getServerApiStreamRepositoryInstance(@Nullable ApiStreamService apiStreamService) {
        // ServerApiStreamRepository forwards getMediaMark and mediaHit to the service captured
        // here, so the first call decides which service all callers reach.
        if(sApiStreamRepository == null){
            sApiStreamRepository = new ServerApiStreamRepository(apiStreamService);
        }
        return sApiStreamRepository;
    }

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de HBOApiService.
     * @param hboApiService - Interface de HBOApiService.
     * @return  successor para el servidor con los servicios HBOApiService
     */
    public static HBORepository getServerHBORepositoryInstance(@Nullable HBOApiService hboApiService) {
        // The first hboApiService is stored in a final field of ServerHBORepository, so it cannot
        // change for the life of the cached repository.
        if(hboRepository == null){
            hboRepository = new ServerHBORepository(hboApiService);
        }
        return hboRepository;
    }
}
