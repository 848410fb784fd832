/*
 * Drives the player screen's network work. Each PlayerListener call builds a request from the
 * stored user's UDID, domain id, user id, e-mail and IP, runs it as an RxJava 1 Observable from
 * one of the repositories, and hands the result or an error message to the View. Next-episode
 * lookup, season purchase data and HBO authorization combine two or three requests with zip, so
 * the view gets one object only when all of them succeed. Playback marks only send data and never
 * reach the view.
 */
package com.ia.cinepolisklic.presenters.player;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.ApiStreamRepository;
import com.ia.cinepolisklic.domain.repository.movies.HBORepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.TvPapiRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.MPD;
import com.ia.cinepolisklic.model.apistream.MediaHitRequest;
import com.ia.cinepolisklic.model.movie.GetMovie;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.episodes.SeasonBuy;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.InitObj;
import com.ia.cinepolisklic.view.utils.CodeErros;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Class de player.
 */

public class PlayerPresenter implements PlayerContract.PlayerListener {

    /**
     * Used to obtain the user store and to read the generic error string.
     */
    private Context context;
    private PlayerContract.View view;
    /**
     * Holds the same repository as mTvPapiRepository; this field is used only for playback marks.
     */
    private TvPapiRepository tvPapiRepository;

    /**
     * Filled by the same factory call as mUserLocalRepository; only the TvPapi hit builder reads
     * this one.
     */
    private UserLocalRepository userLocalRepository;
    private ApiStreamRepository apiStreamRepository;
    private UserLocalRepository mUserLocalRepository;
    private TvPapiRepository mTvPapiRepository;

    /**
     * Holds only the latest request. Every request but the fire-and-forget playback marks is also
     * added to subscriptions, which onDestroy cancels as a whole. It starts empty so onDestroy
     * works before any request.
     */
    private Subscription subscription = Subscriptions.empty();

    /**
     * Once onDestroy unsubscribes it, any Subscription added later is unsubscribed immediately, so
     * requests made after onDestroy are cancelled at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private MovieMultimediaRepository mMovieMultimediaRepository;
    private HBORepository hboRepository;

    public PlayerPresenter(Context context, PlayerContract.View view, TvPapiRepository tvPapiRepository,
                           ApiStreamRepository apiStreamRepository, MovieMultimediaRepository movieMultimediaRepository,
                           HBORepository hboRepository) {
        this.context = context;
        this.view = view;
        this.tvPapiRepository = tvPapiRepository;

        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        this.apiStreamRepository = apiStreamRepository;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        this.mTvPapiRepository = tvPapiRepository;
        this.mMovieMultimediaRepository = movieMultimediaRepository;
        this.hboRepository = hboRepository;
    }

    @Override
    public void MediaMark(final String sec, String mediaId, String FileId, final String action) {
        // Sends position sec and action for a media file; the reply is ignored and a failure is
        // only printed.
        subscription = tvPapiRepository.mediaMark(getMediaHitRequest(sec, mediaId, FileId, action))
                .subscribe(response -> {
                }, Throwable::printStackTrace);
    }

    @Override
    public void mediaMarkApiStream(String mediaId, String fileId){
        // Sends the ApiStream hit built by the two-argument overload, which carries no position or
        // action.
        subscription = apiStreamRepository.mediaHit(getMediaHitRequest(mediaId, fileId))
                .subscribe(mediaHitResponse -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Builds the ApiStream hit request; the domain id is turned into a String by concatenation,
     * while the TvPapi builders pass it as returned.
     */
    private MediaHitRequest getMediaHitRequest(String mediaId, String iFileId){

        MediaHitRequest mediaHitRequest = new MediaHitRequest();

        MediaHitRequest.InitObj initObj = new MediaHitRequest.InitObj();

        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId()+"");
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setLocale(new MediaHitRequest.InitObj.Locale());

        mediaHitRequest.setInitObj(initObj);
        mediaHitRequest.setEmail(mUserLocalRepository.getUserEmail());
        mediaHitRequest.setiMediaID(mediaId);
        mediaHitRequest.setiFileID(iFileId);

        mediaHitRequest.setiDevice(31);
        mediaHitRequest.setUserip(mUserLocalRepository.getIp());

        return mediaHitRequest;
    }

    /**
     * Cancels the latest request, which may be a mark that is not held in the composite, then
     * every request in the composite.
     */
    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscriptions.unsubscribe();
    }

    /**
     * Shared error handler: it always prints the stack trace, and only when a view is attached
     * shows either the exception's own message for CinepolisNetworkException or, for any other
     * error, the generic text formatted with code Error151.
     */
    private void showRequestError(Throwable throwable) {
        throwable.printStackTrace();
        if (view == null) {
            return;
        }
        if (throwable instanceof CinepolisNetworkException) {
            view.showMessageError(throwable.getMessage());
        } else {
            view.showMessageError(CodeErros.Code.Error151.getFormatStr(context.getString(R.string.error_generic)));
        }
    }

    /**
     * Builds the TvPapi hit request with the fixed media type "384", and sec is sent as the
     * location.
     */
    private com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest getMediaHitRequest(String sec, String mediaId, String FileId, String action) {
        com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest mediaHitRequest = new com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest();
        mediaHitRequest.setMediaType("384");
        mediaHitRequest.setiMediaID(mediaId);
        mediaHitRequest.setiFileID(FileId);
        mediaHitRequest.setiLocation(sec);
        mediaHitRequest.setAction(action);

        com.ia.cinepolisklic.model.movie.tvpapi.InitObj initObj = new com.ia.cinepolisklic.model.movie.tvpapi.InitObj();
        initObj.setuDID(userLocalRepository.getUDID());
        initObj.setDomainID(userLocalRepository.getUserDomainId());
        initObj.setSiteGuid(userLocalRepository.getUserId());
        initObj.setLocale(new com.ia.cinepolisklic.model.movie.tvpapi.InitObj.Locale());
        mediaHitRequest.setInitObj(initObj);
        return mediaHitRequest;
    }


    /**
     * The format argument is always "HD" whatever quality says; quality only goes into the request
     * body.
     */
    @Override
    public void getUrlMovie(String deviceId, String mediaID, String streaming, String quality, final boolean isHBO) {
        subscription = mTvPapiRepository.getUrlMovie(deviceId, "HD", getUrlMovieRequest(mediaID, streaming, quality))
                .subscribe(getUrlMovieResponse -> {
                    // Non-HBO URLs go straight to showSendUrl, while HBO URLs are authorized first
                    // and the view gets the authorization response instead of the URL.
                    if(isHBO) {
                        // The returned URL is authorized before it reaches the view. This inner
                        // subscription is added to subscriptions, so onDestroy cancels it.
                        subscriptions.add(mMovieMultimediaRepository.authorization(
                                "cinepolis",
                                mUserLocalRepository.getUserId(),
                                "mx",
                                mUserLocalRepository.getUDID(),
                                "STB||||||",
                                "HBO",
                                mUserLocalRepository.getIp(),
                                getUrlMovieResponse.getUrl()
                        ).subscribe(content -> {

                            if (view != null) {
                                view.showAuthorize(content);
                            }

                        }, this::showRequestError));
                    } else {
                        view.showSendUrl(getUrlMovieResponse.getUrl());
                    }
                }, this::showRequestError);
        subscriptions.add(subscription);
    }


    /**
     * Requests the saved media mark and the HD stream URL for the same mediaID, and pairs the
     * mark's nLocationSec with the URL in an EpisodeInfo.
     */
    @Override
    public void getUrlNextEpisode(String deviceId, String mediaID, String streaming, String quality) {

        // zip emits only once both the saved mark and the URL arrive. If either fails, the view
        // gets the error message instead.
        Observable<EpisodeInfo> nextEpisodeInfo = Observable.zip(mTvPapiRepository.getMediaMark(getMediaMarkRequest(mediaID)),
                mTvPapiRepository.getUrlMovie(deviceId, "HD", getUrlMovieRequest(mediaID, streaming, quality)),
                (mediaMark, urlMovie) -> new EpisodeInfo(mediaMark.getnLocationSec(), urlMovie.getUrl()));

        subscription = nextEpisodeInfo.subscribe(episodeInfo -> view.showSendUrlNextEpisode(episodeInfo),
                this::showRequestError);
        subscriptions.add(subscription);

    }


    /**
     * Read-only pair given to showSendUrlNextEpisode: position is the mark's saved location and
     * url is the stream to play.
     */
    public static class EpisodeInfo{
        private int position;
        private String url;

        public EpisodeInfo(int location, String url) {
            this.position = location;
            this.url = url;
        }

        public int getPosition() {
            return position;
        }

        public String getUrl() {
            return url;
        }
    }


    /**
     * isHD selects "HD" or "SD" for the call. Unlike the other URL requests, a failure here is
     * only printed, so the view gets no error message.
     */
    @Override
    public void getUrlMovieQuality(String deviceId, String mediaID, String streaming, String quality, boolean isHD){
        subscription = mTvPapiRepository.getUrlMovie(deviceId, isHD ? "HD" : "SD", getUrlMovieRequest(mediaID, streaming, quality))
                .subscribe(getUrlMovieResponse -> view.showSendUrlQuality(getUrlMovieResponse.getUrl()),
                        Throwable::printStackTrace);
        subscriptions.add(subscription);
    }

    /**
     * mediaId must parse as an int, because getPriceRequest runs while the observable is built: an
     * id such as "abc" throws NumberFormatException to the caller before any request is made, so
     * showRequestError never sees it.
     */
    @Override
    public void getSeasonBuy(String mediaId) {
        // Combines the movie with its "efectivo" and "club cinepolis" prices, passed to SeasonBuy
        // in that order. Any failure is reported to the view as an error message.
        Observable<SeasonBuy> seasonBuyObservable = Observable.zip(
                mMovieMultimediaRepository.getMovie(getMovie(mediaId)),
                mMovieMultimediaRepository.getPrice(getPriceRequest(mediaId, "efectivo")),
                mMovieMultimediaRepository.getPrice(getPriceRequest(mediaId, "club cinepolis")),
                SeasonBuy::new);

        subscription = seasonBuyObservable.subscribe(seasonBuy -> view.showSendSeasonBuy(seasonBuy),
                this::showRequestError);
        subscriptions.add(subscription);
    }

    /**
     * Authorizes an HBO stream URL and, alongside it, reads the URL's MPD through hboRepository;
     * the resulting MediaMovie holds the authorization response and the default KID.
     */
    @Override
    public void authorization(String url) {
        // The KID comes from the first ContentProtection of the first AdaptationSet of the period,
        // cast from raw list items, so the manifest must contain at least one of each.
        Observable<MediaMovie> mediaMovieObservable = Observable.zip(mMovieMultimediaRepository.authorization(
                "cinepolis",
                mUserLocalRepository.getUserId(),
                "mx",
                mUserLocalRepository.getUDID(),
                "STB||||||",
                "HBO",
                mUserLocalRepository.getIp(),
                url
        ), hboRepository.getHboKeyId(url), (authorization, xmlContent) -> new MediaMovie(authorization,
                ((MPD.ContentProtection) ((MPD.AdaptationSet) xmlContent.getPeriod().getAdaptationSet().get(0))
                        .getContentProtection().get(0)).getDefaultKID()));

        // On success the view gets the movie with the original url as vodId and the progress
        // indicator is hidden. On failure the indicator is hidden too and the message is chosen as
        // in showRequestError, but no stack trace is printed.
        subscription = mediaMovieObservable.subscribe(mediaMovie -> {
            if (view != null) {
                view.showSendMediaMovie(mediaMovie, url);
                view.showProgressIndicator(false);
            }

        }, throwable -> {

            view.showProgressIndicator(false);
            if (throwable instanceof CinepolisNetworkException) {
                view.showMessageError(throwable.getMessage());
            } else {
                view.showMessageError(CodeErros.Code.Error151.getFormatStr(context.getString(R.string.error_generic)));
            }

        });
        subscriptions.add(subscription);
    }

    /**
     * Looks the movie up with reference type "mediaId" and a newly constructed Header.
     */
    private GetMovie getMovie(String mediaId) {
        GetMovie getMovie = new GetMovie();
        GetMovie.Params params = new GetMovie.Params();
        params.setRef(mediaId);
        params.setTypeRef("mediaId");
        getMovie.setHeader(new Header());
        getMovie.setParams(params);
        return getMovie;
    }

    /**
     * priceType becomes the label type, which getSeasonBuy sets to "efectivo" or "club cinepolis".
     * Integer.parseInt throws on a non-numeric id or one outside int range.
     */
    private GetPriceRequest getPriceRequest(String mediaId, String priceType) {
        GetPriceRequest getPriceRequest = new GetPriceRequest();
        GetPriceRequest.Params params = new GetPriceRequest.Params();
        params.setMediaId(Integer.parseInt(mediaId));
        params.setLabelType(priceType);
        getPriceRequest.setHeader(new Header());
        getPriceRequest.setParams(params);
        return getPriceRequest;
    }


    /**
     * Sets the user id as site, the domain id as a String, fixed device fields (Android, Generic,
     * 1.0), protocol https and ready false; streaming and quality pass through unchanged.
     */
    private GetUrlMovieRequest getUrlMovieRequest(String mediaID, String streaming, String quality){
        GetUrlMovieRequest getUrlMovieRequest = new GetUrlMovieRequest();
        getUrlMovieRequest.setSite(mUserLocalRepository.getUserId());
        getUrlMovieRequest.setDomain(mUserLocalRepository.getUserDomainId() + "");
        getUrlMovieRequest.setMediaID(mediaID);
        getUrlMovieRequest.setBrand("Android");
        getUrlMovieRequest.setModel("Generic");
        getUrlMovieRequest.setFirmware("1.0");
        getUrlMovieRequest.setQuality(quality);
        getUrlMovieRequest.setProtocol("https");
        getUrlMovieRequest.setReady(false);
        getUrlMovieRequest.setStreaming(streaming);
        return getUrlMovieRequest;
    }

    /**
     * Builds the saved-mark request for mediaId; unlike the hit builders, its InitObj also carries
     * the user's e-mail as the user name.
     */
    private GetMediaMarkRequest getMediaMarkRequest(String mediaId){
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
}
