/*
 * Prepares an episode for playback. Five lookups run together through Observable.zip, and their
 * combined InfoPlayMovie decides whether the view may play. Playback goes on only if the
 * api-stream media mark reports status true and the IP check allows play; otherwise the view gets
 * an error. When isHBO is true, a second step requests an authorization and, for non-mss streams,
 * a key id, and bundles them into a MediaMovie; otherwise the URL and resume position go straight
 * to the view. The current Rx subscription is kept in one field so that onDestroy can unsubscribe
 * it.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.ApiStreamRepository;
import com.ia.cinepolisklic.domain.repository.movies.HBORepository;
import com.ia.cinepolisklic.domain.repository.movies.IpInfoRepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.TvPapiRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.movie.episodes.InfoPlayMovie;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.InitObj;
import com.ia.cinepolisklic.view.utils.CodeErros;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class PaymentAcceptePresenter implements PaymentAccepteContract.DetailListener {

    private Context context;
    private PaymentAccepteContract.View view;
    private ApiStreamRepository mApiStreamRepository;
    private IpInfoRepository mIpInfoRepository;
    private TvPapiRepository mTvPapiRepository;
    private UserLocalRepository mUserLocalRepository;
    private MovieMultimediaRepository mMovieMultimediaRepository;
    /**
     * Starts as an empty subscription, so onDestroy can unsubscribe before any request has run.
     * showPlayEpisode replaces it first with the zipped lookup and then with the second step.
     */
    private Subscription subscription = Subscriptions.empty();
    private HBORepository hBORepository;

    public PaymentAcceptePresenter(Context context, PaymentAccepteContract.View view,
                                   ApiStreamRepository apiStreamRepository,
                                   IpInfoRepository ipInfoRepository,
                                   TvPapiRepository tvPapiRepository,
                                   UserLocalRepository userLocalRepository,
                                   MovieMultimediaRepository movieMultimediaRepository,
                                   HBORepository hBORepository) {
        this.context = context;
        this.view = view;
        this.mApiStreamRepository = apiStreamRepository;
        this.mIpInfoRepository = ipInfoRepository;
        this.mTvPapiRepository = tvPapiRepository;
        this.mUserLocalRepository = userLocalRepository;
        this.mMovieMultimediaRepository = movieMultimediaRepository;
        this.hBORepository = hBORepository;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops pending results from being delivered to the view once the screen is
        // destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void showPlayEpisode(GetInfoMovie getInfoMovie, Boolean isHBO) {
        // Each failure and each result handed to the view hides the indicator again, including in
        // the nested authorization stage.
        view.showProgressIndicator(true);
        // zip emits once, after each of the five sources has emitted, and fails as soon as any one
        // of them fails, so one failing lookup sends control to the outer error handler. The two
        // getMediaMarkRequest overloads build different request types: the two-argument one is for
        // the api-stream repository, and the one-argument one is for TvPapi, whose nLocationSec
        // gives the resume position.
        Observable<InfoPlayMovie> infoEpisodePlay = Observable.zip(
                mApiStreamRepository.getMediaMark(getMediaMarkRequest(getInfoMovie.getEpisode()
                        .getMediaId(), getInfoMovie.getEpisode().getFiles().getWeb().getFileId())),
                mIpInfoRepository.ipInfo(getIpInfoRequest(mUserLocalRepository.getIp(),
                        getInfoMovie.getEpisode().getMediaId())),
                mTvPapiRepository.getUrlMovie(getInfoMovie.getEpisode().getSlug(), "AUTO",
                        getUrlMovieRequest(getInfoMovie.getEpisode().getMediaId(),
                                getInfoMovie.getTypeStreaming(), "AUTO")),
                mTvPapiRepository.getMediaLicenseLink(getMediaLicenseLinkRequest(getInfoMovie.getEpisode()
                        .getFiles().getWeb().getFileId(), "")),
                mTvPapiRepository.getMediaMark(getMediaMarkRequest(getInfoMovie.getEpisode()
                        .getMediaId())),
                (mediaMark, ipInfo, urlMovie, mediaLinceLink, mediaMarkTvApi) ->
                        new InfoPlayMovie(mediaMark, ipInfo, urlMovie, mediaLinceLink,
                                mediaMarkTvApi));

        subscription = infoEpisodePlay.subscribe(response -> {
            // The checks run in order: media-mark status first, then IP permission. A false status
            // shows the server's own message, while a blocked IP shows the not-available text.
            if (response.getGetMediaMarkResponse().isStatus()) {
                if (response.getIpInfoResponse().isAllowPlay()) {
                    if (isHBO) {

                        Observable<MediaMovie> mediaMovieObservable = null;
                        // Only the exact string "mss" skips the key-id request. Any other
                        // streaming type, including a differently cased one, goes through the zip
                        // below.
                        if (getInfoMovie.getTypeStreaming().equals("mss")) {
                            // No key id is needed for this streaming type
                            mediaMovieObservable =
                                    mMovieMultimediaRepository.authorization("cinepolis",
                                            mUserLocalRepository.getUserId(),
                                            "mx",
                                            mUserLocalRepository.getUDID(),
                                            "STB||||||",
                                            "HBO",
                                            "1.1.1.1",
                                            response.getGetUrlMovieResponse().getUrl())
                                            .map(authorization -> new MediaMovie(response.getGetMediaMarkResponseTvApi().getnLocationSec(),
                                                    authorization, null));
                        } else {
                            // Both the authorization and the key-id request use the URL from the
                            // first stage. The key id is the default KID of the first content
                            // protection in the first adaptation set of the returned period, and
                            // it becomes the MediaMovie's third value.
                            mediaMovieObservable =
                                    Observable.zip(mMovieMultimediaRepository.authorization("cinepolis",
                                            mUserLocalRepository.getUserId(),
                                            "mx",
                                            mUserLocalRepository.getUDID(),
                                            "STB||||||",
                                            "HBO",
                                            "1.1.1.1",
                                            response.getGetUrlMovieResponse().getUrl()),
                                    hBORepository.getHboKeyId(response.getGetUrlMovieResponse().getUrl()),
                                            (authorizarion, requestUrlContent) -> new MediaMovie(response.getGetMediaMarkResponseTvApi()
                                                    .getnLocationSec(), authorizarion, requestUrlContent.getPeriod()
                                                    .getAdaptationSet().get(0).getContentProtection()
                                                    .get(0).getDefaultKID()));
                        }

                        // This overwrites the field, so a later onDestroy unsubscribes the second
                        // stage instead of the zipped lookup.
                        subscription = mediaMovieObservable
                                .subscribe(mediaMovie -> {
                                    if (view != null) {
                                        // The episode is marked playable before it reaches the
                                        // view, so the view receives it with the play button
                                        // enabled.
                                        getInfoMovie.getEpisode().setShowPlayButton(true);
                                        view.showSendMediaMovie(mediaMovie,
                                                response.getGetUrlMovieResponse().getUrl(),
                                                response.getGetMediaMarkResponseTvApi().getnLocationSec(), getInfoMovie);
                                        view.showProgressIndicator(false);
                                    }
                                }, throwable -> {
                                    view.showProgressIndicator(false);
                                    if (throwable instanceof CinepolisNetworkException) {
                                        view.showMessageError(throwable.getMessage());
                                    } else {
                                        view.showMessageError(CodeErros.Code.Error133.getFormatStr(context.getString(R.string.error_generic)));
                                    }
                                });
                    } else {
                        // When isHBO is false, no extra request is needed: the URL and the TvPapi
                        // resume position from the first stage are enough.
                        getInfoMovie.getEpisode().setShowPlayButton(true);
                        view.showPlayEpisode(response.getGetUrlMovieResponse().getUrl(),
                                response.getGetMediaMarkResponseTvApi().getnLocationSec(), getInfoMovie);
                        view.showProgressIndicator(false);
                    }
                } else {
                    view.showProgressIndicator(false);
                    view.showMessageError(context.getString(R.string.detail_movie_no_disponible));
                }
            } else {
                view.showProgressIndicator(false);
                view.showMessageError(response.getGetMediaMarkResponse().getMessage());
            }
        }, throwable -> {
            view.showProgressIndicator(false);
            if (throwable instanceof CinepolisNetworkException) {
                view.showMessageError(throwable.getMessage());
            } else {
                // Unlike the nested stage, this generic error is shown without any CodeErros code.
                view.showMessageError(context.getString(R.string.error_generic));
            }
        });
    }

    /**
     * Builds the TvPapi media-mark request from the stored device id, domain, user id and email.
     * Its InitObj takes the domain id as it is, while the api-stream variant below converts it to
     * a string.
     */
    private GetMediaMarkRequest getMediaMarkRequest(String mediaId) {
        GetMediaMarkRequest getMediaMarkRequest = new GetMediaMarkRequest();
        getMediaMarkRequest.setiMediaID(mediaId);
        InitObj initObj = new InitObj();
        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId());
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setUserName(mUserLocalRepository.getUserEmail());
        initObj.setLocale(new InitObj.Locale());
        getMediaMarkRequest.setInitObj(initObj);
        return getMediaMarkRequest;
    }

    /**
     * Builds the api-stream media-mark request, which also carries the file id, a fixed device
     * value, the user's email and the stored IP.
     */
    private GetMediaMark getMediaMarkRequest(String mediaId, String iFileId) {
        GetMediaMark getMediaMark = new GetMediaMark();
        GetMediaMark.InitObj initObj = new GetMediaMark.InitObj();
        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(""+mUserLocalRepository.getUserDomainId());
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setLocale(new GetMediaMark.InitObj.Locale());
        getMediaMark.setInitObj(initObj);
        getMediaMark.setEmail(mUserLocalRepository.getUserEmail());
        getMediaMark.setiMediaID(mediaId);
        getMediaMark.setiFileID(iFileId);
        getMediaMark.setiDevice(31);
        getMediaMark.setUserip(mUserLocalRepository.getIp());
        return getMediaMark;
    }

    /**
     * Uses the locally stored IP; the user id is sent as the site value, together with the media
     * id.
     */
    private IpInfoRequest getIpInfoRequest(String ip, String mediaId) {
        IpInfoRequest ipInfoRequest = new IpInfoRequest();
        ipInfoRequest.setDeviceTypeID(22);
        ipInfoRequest.setService("IpIntelligence");
        ipInfoRequest.setIp(ip);
        ipInfoRequest.setSite(mUserLocalRepository.getUserId());
        ipInfoRequest.setMediaID(mediaId);
        return ipInfoRequest;
    }

    /**
     * Fills the same InitObj fields as the TvPapi media-mark request, and adds the file id and the
     * base link given by the caller.
     */
    private GetMediaLicenseLinkRequest getMediaLicenseLinkRequest(String fileId, String urlBase) {
        GetMediaLicenseLinkRequest getMediaLicenseLinkRequest = new GetMediaLicenseLinkRequest();
        getMediaLicenseLinkRequest.setBaseLink(urlBase);
        getMediaLicenseLinkRequest.setMediaFileId(fileId);
        InitObj initObj = new InitObj();
        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId());
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setUserName(mUserLocalRepository.getUserEmail());
        initObj.setLocale(new InitObj.Locale());
        getMediaLicenseLinkRequest.setInitObj(initObj);
        return getMediaLicenseLinkRequest;
    }

    /**
     * showPlayEpisode passes the episode's streaming type and "AUTO" quality. Brand, model,
     * firmware and protocol are fixed values, and ready is always sent as false.
     */
    private GetUrlMovieRequest getUrlMovieRequest(String mediaId, String typeWatching, String typeQuality) {
        GetUrlMovieRequest getUrlMovieRequest = new GetUrlMovieRequest();
        getUrlMovieRequest.setSite(mUserLocalRepository.getUserId());
        getUrlMovieRequest.setDomain("" + mUserLocalRepository.getUserDomainId());
        getUrlMovieRequest.setMediaID(mediaId);
        getUrlMovieRequest.setBrand("Android");
        getUrlMovieRequest.setModel("Generic");
        getUrlMovieRequest.setFirmware("1.0");
        getUrlMovieRequest.setQuality(typeQuality);
        getUrlMovieRequest.setProtocol("https");
        getUrlMovieRequest.setReady(false);
        getUrlMovieRequest.setStreaming(typeWatching);
        return getUrlMovieRequest;
    }

}
