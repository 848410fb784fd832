/*
 * Presenter behind a media detail screen: it requests related titles, prices, payment methods,
 * playability, episode and season lists, and playback or download data from injected repositories,
 * then pushes each result to the View. Every request is an RxJava subscription that is stored in
 * the subscription field and also added to compositeSubscription, so onDestroy can cancel all of
 * them. Several calls chain into others: canPlay leads to getPricesEfectivo and, for series,
 * getEpisodsInfo; getPrices can lead to getPaymentMethodListener; getRelateMediasListener falls
 * back to getEstrenos. The error handlers share one rule: a network exception shows its own
 * message, and any other throwable shows the generic error string passed through a per-call
 * CodeErros code.
 */
package com.ia.cinepolisklic.presenters.detail;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.ApiStreamRepository;
import com.ia.cinepolisklic.domain.repository.movies.HBORepository;
import com.ia.cinepolisklic.domain.repository.movies.IpInfoRepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.SearchRepository;
import com.ia.cinepolisklic.domain.repository.movies.TvPapiRepository;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.RateMovieRequest;
import com.ia.cinepolisklic.model.movie.channel.Pictures;
import com.ia.cinepolisklic.model.movie.channel.Prices;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.channel.Tags;
import com.ia.cinepolisklic.model.movie.episodes.CanPlayEpisodesRequest;
import com.ia.cinepolisklic.model.movie.episodes.CanPlayEpisodesResponse;
import com.ia.cinepolisklic.model.movie.episodes.EpisodeInfo;
import com.ia.cinepolisklic.model.movie.episodes.Episodes;
import com.ia.cinepolisklic.model.movie.episodes.EpisodesViewsRequest;
import com.ia.cinepolisklic.model.movie.episodes.EpisodesViewsResponse;
import com.ia.cinepolisklic.model.movie.episodes.GetEpisodesInfoRequest;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.movie.episodes.GetSeasonsInfoRequest;
import com.ia.cinepolisklic.model.movie.episodes.GetSeasonsInfoResponse;
import com.ia.cinepolisklic.model.movie.episodes.HeaderV2;
import com.ia.cinepolisklic.model.movie.episodes.InfoPlayMovie;
import com.ia.cinepolisklic.model.movie.similar.ContentsSimilar;
import com.ia.cinepolisklic.model.movie.similar.SimilarDetailResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Implements the contract's listener side, so the View calls these methods and receives results
 * through DetailFragmentContract.View callbacks, often after a progress indicator was switched on.
 */
public class DetailFragmentPresenter implements DetailFragmentContract.DetailListener {

    /**
     * Target of every callback. The success handlers of the isHbo authorization check it for null,
     * but the other handlers call it directly.
     */
    private DetailFragmentContract.View mView;
    /**
     * Used to read string and integer resources for error messages and page size.
     */
    private Context mContext;
    /**
     * Every request overwrites this single field. Each subscription is also added to
     * compositeSubscription, which onDestroy cancels as a whole.
     */
    private Subscription subscription = Subscriptions.empty();
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Repositories for catalog, user session, payments, search, streaming marks, IP checks,
     * URL/licence lookups and key ids. All but the user repository come from the caller.
     */
    private MovieMultimediaRepository mMovieMultimediaRepository;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;
    private SearchRepository mSearchRepository;
    private ApiStreamRepository mApiStreamRepository;
    private IpInfoRepository mIpInfoRepository;
    private TvPapiRepository mTvPapiRepository;
    private HBORepository hboRepository;

    public DetailFragmentPresenter(Context context, DetailFragmentContract.View view,
                                   MovieMultimediaRepository movieMultimediaRepository,
                                   PaymentMethodRepository paymentMethodRepository,
                                   SearchRepository searchRepository,
                                   ApiStreamRepository apiStreamRepository,
                                   IpInfoRepository ipInfoRepository,
                                   TvPapiRepository tvPapiRepository,
                                   HBORepository hboRepository) {
        mContext = context;
        mView = view;
        mMovieMultimediaRepository = movieMultimediaRepository;
        // The local user repository is not a constructor argument; it is fetched from
        // UserInteractor with the given context, so user id, domain, UDID, email and IP all come
        // from local state.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        mPaymentMethodRepository = paymentMethodRepository;
        mSearchRepository = searchRepository;
        mApiStreamRepository = apiStreamRepository;
        mIpInfoRepository = ipInfoRepository;
        mTvPapiRepository = tvPapiRepository;
        this.hboRepository = hboRepository;
    }

    /**
     * Loads titles related to mediaId. mediaId must be decimal text, because it is parsed with
     * Long.parseLong here and with Integer.parseInt in the fallback; "123" becomes 123L for the
     * search call. The progress indicator stays on until either the mapped list or the fallback
     * result reaches the view.
     */
    @Override
    public void getRelateMediasListener(final String mediaId) {
        mView.showProgressIndicator(true);

        subscription = mSearchRepository.getContentsSimilar(Long.parseLong(mediaId)).subscribe(
                similarDetailResponse -> {
                    // A response code of 3 is handled like a failure and triggers the channel
                    // fallback. Any other code maps the similar contents into ResponseChannel
                    // items, for example three contents give a list of three.
                    if (similarDetailResponse.getCode() == 3) {
                        getEstrenos(Integer.parseInt(mediaId));
                    } else {
                        mView.showProgressIndicator(false);
                        mView.showSendRelateMedias(procesorResponse(similarDetailResponse));
                    }
                },
                throwable -> {
                    // A failed search does not show an error; it also goes to getEstrenos, so any
                    // error the user sees comes from the fallback request.
                    throwable.printStackTrace();
                    getEstrenos(Integer.parseInt(mediaId));
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Fallback list: requests the first page (index 0) of a fixed channel ref, with a page size
     * read from the pages_number integer resource, and shows its channel entries through the same
     * showSendRelateMedias callback. The mediaId argument does not enter the request.
     */
    private void getEstrenos(final int mediaId) {
        GetChannelRequest getChannelRequest = new GetChannelRequest();
        GetChannelRequest.Params getChannelParamsRequest = new GetChannelRequest.Params();

        getChannelParamsRequest.setPageIndex(0);
        getChannelParamsRequest.setPageSize(mContext.getResources().getInteger(R.integer.pages_number));
        getChannelParamsRequest.setRef(331143);

        getChannelRequest.setHeader(new Header());
        getChannelRequest.setParams(getChannelParamsRequest);

        subscription = mMovieMultimediaRepository.getChannel(getChannelRequest).subscribe(
                relateMedias -> {
                    mView.showProgressIndicator(false);
                    mView.showSendRelateMedias(relateMedias.getResponseChannels());
                },
                throwable -> {
                    // Hides the progress indicator first, so the spinner started by
                    // getRelateMediasListener is cleared on this failure path too.
                    mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error113.getFormatStr(mContext.getString(R.string.error_generic)));

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Sends a rating and hands the view the boolean from the response. No progress indicator is
     * involved, and errors use code Error127.
     */
    @Override
    public void setRating(int rate, int mediaId) {
        subscription = mMovieMultimediaRepository.rateMovie(getRateMovieRequest(rate, mediaId)).subscribe(
                response -> mView.showRating(response.isResponse()),
                throwable -> {
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error127.getFormatStr(mContext.getString(R.string.error_generic)));
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Fetches prices for mediaId under a label type. priceType must be non-null, because the
     * success handler calls equals on it.
     */
    @Override
    public void getPrices(int mediaId, String priceType) {
        mView.showProgressPriceIndicator(true);
        GetPriceRequest getPriceRequest = new GetPriceRequest();
        GetPriceRequest.Params getPriceParams = new GetPriceRequest.Params();

        getPriceParams.setMediaId(mediaId);
        getPriceParams.setLabelType(priceType);

        getPriceRequest.setHeader(new Header());
        getPriceRequest.setParams(getPriceParams);

        subscription = mMovieMultimediaRepository.getPrice(getPriceRequest).subscribe(
                prices -> {
                    // For the club label the price indicator stays on and payment methods are
                    // fetched next; getPaymentMethodListener hides the indicator when that second
                    // call ends. The boolean passed to showSendPrices tells the view which of the
                    // two paths it is on.
                    if (priceType.equals("club cinepolis")) {
                        mView.showSendPrices(prices, true);
                        getPaymentMethodListener();
                    } else {
                        mView.showProgressPriceIndicator(false);
                        mView.showSendPrices(prices, false);
                    }
                },
                throwable -> {
                    mView.showProgressPriceIndicator(false);
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error120.getFormatStr(mContext.getString(R.string.error_generic)));

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Requests the stored user's payment methods. The price progress indicator is cleared on both
     * success and error, which is what ends the spinner that getPrices left on for the club label.
     */
    @Override
    public void getPaymentMethodListener() {
        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params paramsRequest = new GetPaymentMethodRequest.Params();

        paramsRequest.setUserId(mUserLocalRepository.getUserId());

        getPaymentMethodRequest.setParams(paramsRequest);
        getPaymentMethodRequest.setHeader(new Header());

        subscription = mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest).subscribe(
                getPaymentMethodResponse -> {
                    mView.showProgressPriceIndicator(false);
                    mView.showPaymentMethods(getPaymentMethodResponse);
                },
                throwable -> {
                    mView.showProgressPriceIndicator(false);
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Builds the rating body from the stored domain and user id. The user id is parsed with
     * Integer.parseInt, so an empty or non-numeric stored id throws here, before any request is
     * sent.
     */
    private RateMovieRequest getRateMovieRequest(int rate, int mediaId) {
        RateMovieRequest rateMovieRequest = new RateMovieRequest();
        RateMovieRequest.Params rateMovieParams = new RateMovieRequest.Params();

        rateMovieParams.setRating(rate);
        rateMovieParams.setDomain(mUserLocalRepository.getUserDomainId());
        rateMovieParams.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        rateMovieParams.setMedia(mediaId);

        rateMovieRequest.setParams(rateMovieParams);
        rateMovieRequest.setHeader(new Header());

        return rateMovieRequest;
    }

    /**
     * Decides whether the play button shows. A logged-in user gets the server's showPlayButton
     * flag, and a logged-out user gets false without any network call. When isMovie is false the
     * episode list is also loaded. On a canPlay error neither prices nor episodes are requested.
     */
    @Override
    public void canPlay(int mediadId, boolean isMovie) {

        if (mUserLocalRepository.isUserLogged()) {
            CanPlayRequest canPlayRequest = new CanPlayRequest();
            CanPlayRequest.Params canPlayParamsRequest = new CanPlayRequest.Params();

            canPlayParamsRequest.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
            canPlayParamsRequest.setMediaId(mediadId);

            canPlayRequest.setHeader(new Header());
            canPlayRequest.setParams(canPlayParamsRequest);

            subscription = mMovieMultimediaRepository.canPlay(canPlayRequest).subscribe(
                    canPlayResponse -> {
                        // The label "efectivo" is passed as the price type, so the play-button
                        // decision depends on prices of that label.
                        getPricesEfectivo(mediadId, "efectivo", canPlayResponse.getResponse().isShowPlayButton());
                        if (!isMovie)
                            getEpisodsInfo(mediadId);
                    },
                    throwable -> {
                        if (throwable instanceof CinepolisNetworkException)
                            mView.showMessageError(throwable.getMessage());
                        else
                            mView.showMessageError(CodeErros.Code.Error103.getFormatStr(mContext.getString(R.string.error_generic)));
                    });
            compositeSubscription.add(subscription);
        } else {
            getPricesEfectivo(mediadId, "efectivo", false);
            if (!isMovie)
                getEpisodsInfo(mediadId);
        }
    }

    /**
     * The play button state combines the canPlay flag with the price list. The flag is used only
     * when prices exist, and an empty list forces true. Examples: flag false with 2 prices shows
     * false; flag false with 0 prices shows true.
     */
    @Override
    public void getPricesEfectivo(int mediaId, String efectivo, boolean canPlayResponse) {
        GetPriceRequest getPriceRequest = new GetPriceRequest();
        GetPriceRequest.Params getPriceParams = new GetPriceRequest.Params();

        getPriceParams.setMediaId(mediaId);
        getPriceParams.setLabelType(efectivo);

        getPriceRequest.setHeader(new Header());
        getPriceRequest.setParams(getPriceParams);

        subscription = mMovieMultimediaRepository.getPrice(getPriceRequest).subscribe(
                prices -> {
                    mView.showPlayButton(prices.getResponseList().size() != 0 ? canPlayResponse : true, prices);
                },
                throwable -> {
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error120.getFormatStr(mContext.getString(R.string.error_generic)));

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Loads a series' episodes by zipping three requests: episode info, per-episode playability
     * and viewing progress. zip emits only after all three have emitted, and the first failure
     * from any of them goes to the error handler. An empty stored user id is sent as 0, so
     * logged-out users can still build the requests.
     */
    @Override
    public void getEpisodsInfo(int mediaId) {
        mView.showProgressIndicator(true);
        Observable<Episodes> listObservable = Observable.zip(
                mMovieMultimediaRepository.getEpisodesIfo(getEpisodesInfoRequest(mediaId)),
                mMovieMultimediaRepository.canPlayEpisods(canPlayEpisodesRequest(mediaId, Integer.parseInt(
                        mUserLocalRepository.getUserId().isEmpty() ? "0" : mUserLocalRepository.getUserId()))),
                mMovieMultimediaRepository.getEpisodesViews(episodesViewsRequest(mediaId)),
                (episodesInfoResponse, canPlayEpisodesResponse, episodesViewsResponse) ->
                        new Episodes(episodesInfoResponse, episodesViewsResponse, canPlayEpisodesResponse));


        subscription = listObservable.subscribe(
                episodes -> {
                    mView.showProgressIndicator(false);
                    // The three responses are merged by list position in getEpisodesMergeCanPlay
                    // before reaching the view.
                    mView.showSendEpisodsInfo(getEpisodesMergeCanPlay(episodes.getGetEpisodesInfoResponse().getEpisodes(),
                            episodes.getCanPlayEpisodesResponse().getResponse(),
                            episodes.getEpisodesViewsResponse()));
                },
                throwable -> {
                    mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error149.getFormatStr(mContext.getString(R.string.error_generic)));

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Builds a season list as ResponseChannel items from seasons info zipped with a canPlay check
     * for the same mediaId. The user id is set on the canPlay body only when someone is logged in.
     * This method does not turn the progress indicator on, but it turns it off on success.
     */
    @Override
    public void getSeasons(int mediaId) {
        GetSeasonsInfoRequest getSeasonsInfoRequest = new GetSeasonsInfoRequest();
        GetSeasonsInfoRequest.Params getSeasonsParams = new GetSeasonsInfoRequest.Params();

        getSeasonsInfoRequest.setHeader(new HeaderV2());
        getSeasonsParams.setMediaId(String.valueOf(mediaId));

        getSeasonsInfoRequest.setParams(getSeasonsParams);

        CanPlayRequest canPlayRequest = new CanPlayRequest();
        CanPlayRequest.Params canPlayParamsRequest = new CanPlayRequest.Params();

        if (mUserLocalRepository.isUserLogged())
            canPlayParamsRequest.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));

        canPlayParamsRequest.setMediaId(mediaId);

        canPlayRequest.setHeader(new Header());
        canPlayRequest.setParams(canPlayParamsRequest);
        Observable<List<ResponseChannel>> listObservable = Observable.zip(
                mMovieMultimediaRepository.getSeasonsInfo(getSeasonsInfoRequest),
                mMovieMultimediaRepository.canPlay(canPlayRequest),

                (seasonsResponse, canplay) -> {
                    // Logged-in users get the server's showPlayButton flag. Everyone else gets
                    // false, which makes procesorResponse attach a price to each episode.
                    if (mUserLocalRepository.isUserLogged())
                        return procesorResponse(seasonsResponse, canplay.getResponse().isShowPlayButton());
                    else
                        return procesorResponse(seasonsResponse, false);
                });

        subscription = listObservable.subscribe(
                seasonsResponse -> {
                    // Seasons reuse the related-media callback, so the view shows them in the same
                    // list that related titles use.
                    mView.showSendRelateMedias(seasonsResponse);
                    mView.showProgressIndicator(false);
                },
                throwable -> {
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error150.getFormatStr(mContext.getString(R.string.error_generic)));

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Starts playback of one episode. Five requests run in parallel through zip and feed a single
     * InfoPlayMovie. Checks then go in order: the api-stream media mark status, then the IP
     * check's allowPlay, then isHbo, which picks between an extra authorization step and direct
     * playback. The episode must carry a web file id, because it is read while the requests are
     * built.
     */
    @Override
    public void showPlayEpisode(GetInfoMovie getInfoMovie, Boolean isHbo) {
        mView.showProgressPlayIndicator(true);

        // The five sources are the api-stream media mark (media and file id), the IP check (stored
        // IP), the stream URL with "AUTO" quality and the episode's streaming type, a licence link
        // with an empty base link, and the tvpapi media mark that supplies the resume position
        // nLocationSec.
        Observable<InfoPlayMovie> ObservableEpisod = Observable.zip(
                mApiStreamRepository.getMediaMark(getMediaMarkRequest(getInfoMovie.getEpisode().getMediaId(),
                        getInfoMovie.getEpisode().getFiles().getWeb().getFileId())),
                mIpInfoRepository.ipInfo(getIpInfoRequest(mUserLocalRepository.getIp(),
                        getInfoMovie.getEpisode().getMediaId())),
                mTvPapiRepository.getUrlMovie(getInfoMovie.getEpisode().getSlug(), "AUTO",
                        getUrlMovieRequest(getInfoMovie.getEpisode().getMediaId(),
                                getInfoMovie.getTypeStreaming(), "AUTO")),
                mTvPapiRepository.getMediaLicenseLink(getMediaLicenseLinkRequest(
                        getInfoMovie.getEpisode().getFiles().getWeb().getFileId(), "")),
                mTvPapiRepository.getMediaMark(getMediaMarkRequest(getInfoMovie.getEpisode().getMediaId())),
                ((getMediaMarkResponse, ipInfoResponse, getUrlMovieResponse, getMediaLicenseLinkResponse, getMediaMarkResponseTvApi) ->
                        new InfoPlayMovie(getMediaMarkResponse, ipInfoResponse, getUrlMovieResponse, getMediaLicenseLinkResponse, getMediaMarkResponseTvApi)));

        subscription = ObservableEpisod.subscribe(
                response -> {
                    // A false status stops playback and shows the message returned by that media
                    // mark response.
                    if (response.getGetMediaMarkResponse().isStatus()) {
                        // If the IP check disallows playback, the localized not-available string
                        // is shown instead of the server's text.
                        if (response.getIpInfoResponse().isAllowPlay()) {

                            if (isHbo) {
                                // Stays null on the mss path, so the shared subscribe step below
                                // runs only for the zipped non-mss authorization.
                                Observable<MediaMovie> onDemandAuthorisation = null;

                                // The "mss" path subscribes to authorization alone and builds
                                // MediaMovie with a null key id. This subscription is kept in
                                // compositeSubscription, so onDestroy cancels it.
                                if (getInfoMovie.getTypeStreaming().equals("mss")) {
                                    compositeSubscription.add(mMovieMultimediaRepository.authorization("cinepolis",
                                            this.mUserLocalRepository.getUserId(),
                                            "mx",
                                            this.mUserLocalRepository.getUDID(),
                                            "STB||||||",
                                            "HBO",
                                            "1.1.1.1",
                                            response.getGetUrlMovieResponse().getUrl())
                                            .subscribe(
                                                    authorizarionResponse -> {
                                                        if (mView != null) {
                                                            mView.showSendMediaMovie(new MediaMovie(response.getGetMediaMarkResponseTvApi().getnLocationSec(),
                                                                            authorizarionResponse, null),
                                                                    response.getGetUrlMovieResponse().getUrl(),
                                                                    response.getGetMediaMarkResponseTvApi().getnLocationSec(),
                                                                    getInfoMovie);
                                                            mView.showProgressPlayIndicator(false);
                                                        }
                                                    },
                                                    throwable -> {
                                                        mView.showProgressPlayIndicator(false);
                                                        if (throwable instanceof CinepolisNetworkException)
                                                            mView.showMessageError(throwable.getMessage());
                                                        else
                                                            mView.showMessageError(CodeErros.Code.Error133.getFormatStr(mContext.getString(R.string.error_generic)));
                                                    }));
                                } else {
                                    // Non-MSS streams also need the DRM key id from the manifest
                                    onDemandAuthorisation = Observable.zip(
                                            mMovieMultimediaRepository.authorization("cinepolis",
                                                    this.mUserLocalRepository.getUserId(),
                                                    "mx",
                                                    this.mUserLocalRepository.getUDID(),
                                                    "STB||||||",
                                                    "HBO",
                                                    "1.1.1.1",
                                                    response.getGetUrlMovieResponse().getUrl()),
                                            hboRepository.getHboKeyId(response.getGetUrlMovieResponse().getUrl()),
                                            ((authorizarionResponse, mpe) -> new MediaMovie(response.getGetMediaMarkResponseTvApi().getnLocationSec(),
                                                    authorizarionResponse, mpe.getPeriod().getAdaptationSet().get(0).getContentProtection().get(0).getDefaultKID())));
                                }

                                if (onDemandAuthorisation != null) {
                                    // This overwrites the field while the outer five-way
                                    // subscription may still be delivering. The outer one stays
                                    // reachable through compositeSubscription, which onDestroy
                                    // cancels.
                                    subscription = onDemandAuthorisation.subscribe(
                                            mediaMovie -> {
                                                if (mView != null) {
                                                    mView.showSendMediaMovie(mediaMovie,
                                                            response.getGetUrlMovieResponse().getUrl(),
                                                            response.getGetMediaMarkResponseTvApi().getnLocationSec(),
                                                            getInfoMovie);
                                                    mView.showProgressPlayIndicator(false);
                                                }
                                            },
                                            throwable -> {
                                                mView.showProgressPlayIndicator(false);
                                                if (throwable instanceof CinepolisNetworkException)
                                                    mView.showMessageError(throwable.getMessage());
                                                else
                                                    mView.showMessageError(CodeErros.Code.Error151.getFormatStr(mContext.getString(R.string.error_generic)));
                                            });
                                    compositeSubscription.add(subscription);
                                }

                            } else {
                                // Without the isHbo step, the view plays the resolved URL directly
                                // from the tvpapi resume position, and no MediaMovie is built.
                                mView.showPlayEpisode(response.getGetUrlMovieResponse().getUrl(),
                                        response.getGetMediaMarkResponseTvApi().getnLocationSec(), getInfoMovie);
                                mView.showProgressPlayIndicator(false);
                            }

                        } else {
                            mView.showProgressPlayIndicator(false);
                            mView.showMessageError(mContext.getString(R.string.detail_movie_no_disponible));
                        }
                    } else {
                        mView.showProgressPlayIndicator(false);
                        mView.showMessageError(response.getGetMediaMarkResponse().getMessage());
                    }
                },
                throwable -> {
                    mView.showProgressPlayIndicator(false);
                    if (throwable instanceof CinepolisNetworkException)
                        mView.showMessageError(throwable.getMessage());
                    else
                        mView.showMessageError(CodeErros.Code.Error162.getFormatStr(mContext.getString(R.string.error_generic)));
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Resolves a download URL. qualityType goes only to the repository's first quality argument,
     * while the request body always carries "AUTO" quality. The view receives only the URL string.
     */
    @Override
    public void getUrlEpisodeDownload(String slug, String mediaId, String streamingType, String qualityType) {

        subscription = mTvPapiRepository.getUrlMovie(slug, qualityType,
                getUrlMovieRequest(mediaId, streamingType, "AUTO")).
                subscribe(
                        getUrlMovieResponse -> mView.showSendUrl(getUrlMovieResponse.getUrl()),
                        throwable -> {
                            if (throwable instanceof CinepolisNetworkException)
                                mView.showMessageError(throwable.getMessage());
                            else
                                mView.showMessageError(CodeErros.Code.Error148.getFormatStr(mContext.getString(R.string.error_generic)));
                        });
        compositeSubscription.add(subscription);
    }

    /**
     * Two sequential requests: the licence link must succeed before the media mark is asked for,
     * and the licence response itself is ignored. The view receives only nLocationSec through
     * showSendSec. Each stage hides the progress indicator on its own error and reports its own
     * code (Error133 or Error134).
     */
    @Override
    public void getMediaDownloadLicenseLink(final String fileId, final String baseLink, String mediaId) {

        subscription = mTvPapiRepository.getMediaLicenseLink(getMediaLicenseLinkRequest(fileId, baseLink))
                .subscribe(
                        s -> compositeSubscription.add(subscription = mTvPapiRepository.getMediaMark(getMediaMarkRequest(mediaId)).subscribe(
                                getMediaMarkResponse -> mView.showSendSec(getMediaMarkResponse.getnLocationSec()),
                                throwable -> {
                                    mView.showProgressIndicator(false);
                                    if (throwable instanceof CinepolisNetworkException)
                                        mView.showMessageError(throwable.getMessage());
                                    else
                                        mView.showMessageError(CodeErros.Code.Error134.getFormatStr(mContext.getString(R.string.error_generic)));

                                })),
                        throwable -> {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException)
                                mView.showMessageError(throwable.getMessage());
                            else
                                mView.showMessageError(CodeErros.Code.Error133.getFormatStr(mContext.getString(R.string.error_generic)));

                        }
                );
        compositeSubscription.add(subscription);
    }

    /**
     * Builds the tvpapi media mark body for one media id, with an InitObj of the stored UDID,
     * domain, user id as site guid, email as user name and a default Locale. The overload that
     * also takes a fileId builds the api-stream variant instead.
     */
    private com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest getMediaMarkRequest(String mediaId) {
        com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest getMediaMarkRequest = new com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest();

        getMediaMarkRequest.setiMediaID(mediaId);
        com.ia.cinepolisklic.model.movie.tvpapi.InitObj initObj = new com.ia.cinepolisklic.model.movie.tvpapi.InitObj();

        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId());
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setUserName(mUserLocalRepository.getUserEmail());
        initObj.setLocale(new com.ia.cinepolisklic.model.movie.tvpapi.InitObj.Locale());
        getMediaMarkRequest.setInitObj(initObj);

        return getMediaMarkRequest;

    }

    /**
     * Builds the licence link request for a media file. baseLink may be empty, as showPlayEpisode
     * passes it. The InitObj identity fields are filled the same way as in the tvpapi media mark
     * request.
     */
    private com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest getMediaLicenseLinkRequest(String fileId, String baseLink) {
        com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest getMediaLicenseLinkRequest = new com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest();
        getMediaLicenseLinkRequest.setBaseLink(baseLink);
        getMediaLicenseLinkRequest.setMediaFileId(fileId);

        com.ia.cinepolisklic.model.movie.tvpapi.InitObj initObj = new com.ia.cinepolisklic.model.movie.tvpapi.InitObj();
        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId());
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setUserName(mUserLocalRepository.getUserEmail());
        initObj.setLocale(new com.ia.cinepolisklic.model.movie.tvpapi.InitObj.Locale());

        getMediaLicenseLinkRequest.setInitObj(initObj);

        return getMediaLicenseLinkRequest;
    }

    /**
     * Builds the URL lookup body. The domain id is turned into text by concatenating an empty
     * string, the device fields are fixed literals, https is the protocol and the ready flag is
     * false. Quality and streaming type come from the caller.
     */
    private GetUrlMovieRequest getUrlMovieRequest(String mediaId, String streamingType, String qualityType) {
        GetUrlMovieRequest getUrlMovieRequest = new GetUrlMovieRequest();

        getUrlMovieRequest.setSite(mUserLocalRepository.getUserId());
        getUrlMovieRequest.setDomain(mUserLocalRepository.getUserDomainId() + "");
        getUrlMovieRequest.setMediaID(mediaId);
        getUrlMovieRequest.setBrand("Android");
        getUrlMovieRequest.setModel("Generic");
        getUrlMovieRequest.setFirmware("1.0");
        getUrlMovieRequest.setQuality(qualityType);
        getUrlMovieRequest.setProtocol("https");
        getUrlMovieRequest.setReady(false);
        getUrlMovieRequest.setStreaming(streamingType);

        return getUrlMovieRequest;
    }

    /**
     * Api-stream media mark body. Unlike the tvpapi variant, it carries the file id, the stored
     * email at the top level, the stored client IP and a fixed device number, and its domain id is
     * sent as text.
     */
    private GetMediaMark getMediaMarkRequest(String mediaId, String fileId) {
        GetMediaMark getMediaMark = new GetMediaMark();

        GetMediaMark.InitObj initObj = new GetMediaMark.InitObj();
        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId() + "");
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setLocale(new GetMediaMark.InitObj.Locale());

        getMediaMark.setInitObj(initObj);
        getMediaMark.setEmail(mUserLocalRepository.getUserEmail());
        getMediaMark.setiMediaID(mediaId);
        getMediaMark.setiFileID(fileId);
        getMediaMark.setiDevice(31);
        getMediaMark.setUserip(mUserLocalRepository.getIp());

        return getMediaMark;
    }

    /**
     * IP check body: the caller's IP, the stored user id as site, the media id, a fixed device
     * type and the "IpIntelligence" service name.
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
     * Merges the three episode responses by index. Episode x is paired with element x of the
     * playability and views lists, so those lists must be at least as long as the info list and in
     * the same order. For logged-out users the episodes pass through unchanged, with no play flag
     * or progress set.
     */
    private List<EpisodeInfo> getEpisodesMergeCanPlay(List<EpisodeInfo> getEpisodesInfoResponse, List<CanPlayEpisodesResponse.CanPlayEpisode> canPlayEpisodesResponse, EpisodesViewsResponse episodesViewsResponse) {
        List<EpisodeInfo> list = new ArrayList<>();

        for (int x = 0; x < getEpisodesInfoResponse.size(); x++) {
            EpisodeInfo episodeInfo = getEpisodesInfoResponse.get(x);
            if (mUserLocalRepository.isUserLogged()) {
                episodeInfo.setShowPlayButton(canPlayEpisodesResponse.get(x).getShowPlayButton());
                // Progress is the viewed location over the duration, as a clamped percentage.
                // Location 1800 with duration "3600" gives 0.5 * 100 = 50. Location 4000 gives
                // 111, which is clamped to 100.
                double seconds = episodesViewsResponse.getResponse().get(x).getLocation();
                // Duration arrives as text and must be integer text for parseInt. A duration of
                // "0" makes double division yield NaN for location 0, which the int cast turns
                // into 0, and Infinity otherwise, which casts to Integer.MAX_VALUE and is clamped
                // to 100.
                double totalSeconds = Integer.parseInt(episodesViewsResponse.getResponse().get(x).getDuration());
                double total = (seconds / totalSeconds);
                total *= 100;
                int progress = Math.max(0, Math.min(100, (int) total));
                episodeInfo.setProgressEpisod(progress);
            }
            list.add(episodeInfo);
        }
        return list;
    }

    /**
     * Episode info request: a HeaderV2 with no user id and the media id as a string param.
     */
    private GetEpisodesInfoRequest getEpisodesInfoRequest(int mediaId) {
        GetEpisodesInfoRequest request = new GetEpisodesInfoRequest();
        HeaderV2 headerV2 = new HeaderV2();

        request.setHeader(headerV2);
        GetEpisodesInfoRequest.Params params = new GetEpisodesInfoRequest.Params();

        params.setMediaId(String.valueOf(mediaId));
        request.setParams(params);
        return request;
    }

    /**
     * The user id goes in the HeaderV2 rather than the params. getEpisodsInfo passes 0 when the
     * stored id is empty.
     */
    private CanPlayEpisodesRequest canPlayEpisodesRequest(int mediaId, int userId) {
        CanPlayEpisodesRequest canPlayEpisodesRequest = new CanPlayEpisodesRequest();
        CanPlayEpisodesRequest.Params params = new CanPlayEpisodesRequest.Params();
        HeaderV2 header = new HeaderV2();

        header.setUserId(userId);

        canPlayEpisodesRequest.setHeader(header);

        params.setMediaId(String.valueOf(mediaId));

        canPlayEpisodesRequest.setParams(params);
        return canPlayEpisodesRequest;
    }

    /**
     * Views request with the same empty-to-0 rule for the user id as getEpisodsInfo, applied here
     * instead of by the caller.
     */
    private EpisodesViewsRequest episodesViewsRequest(int mediaId) {
        EpisodesViewsRequest request = new EpisodesViewsRequest();
        EpisodesViewsRequest.Params params = new EpisodesViewsRequest.Params();
        HeaderV2 header = new HeaderV2();

        header.setUserId(Integer.parseInt(mUserLocalRepository.getUserId().isEmpty() ? "0" : mUserLocalRepository.getUserId()));

        request.setHeader(header);

        params.setMediaId(String.valueOf(mediaId));

        request.setParams(params);
        return request;
    }

    /**
     * Cancels the last stored subscription and then the whole composite. Once the composite is
     * unsubscribed, RxJava's CompositeSubscription unsubscribes anything added to it later at
     * once, so a chained request started by a late callback is cancelled on arrival.
     */
    @Override
    public void onDestroy() {
        if (subscription != null)
            subscription.unsubscribe();
        compositeSubscription.unsubscribe();
    }

    /**
     * Turns similar-content results into the channel item shape the related list expects. The
     * cover URL becomes the cartel picture, the title and id are copied, and the distributor tag
     * is empty.
     */
    private List<ResponseChannel> procesorResponse(SimilarDetailResponse similarDetailResponse) {
        List<ResponseChannel> responseChannelList = new ArrayList<>();
        for (ContentsSimilar contentsSimilar : similarDetailResponse.getSimilar().getContentsSimilar()) {
            ResponseChannel responseChannel = new ResponseChannel();

            Pictures pictures = new Pictures();
            pictures.setmImageCartel(contentsSimilar.getCoverURL());
            responseChannel.setPictures(pictures);
            responseChannel.setMediaName(contentsSimilar.getTitle());
            responseChannel.setMediaID(contentsSimilar.getId());

            Tags tags = new Tags();
            tags.setDistribuidor("");
            responseChannel.setTags(tags);

            responseChannelList.add(responseChannel);
        }
        return responseChannelList;
    }

    /**
     * Turns season episodes into channel items with the 250x375 picture, name, id and dealer tag.
     * When canplay is false, each item also gets an HD price parsed from the first entry of its
     * price list. That list must be non-empty and its price must be integer text: "59" becomes 59,
     * while "59.00" makes parseInt throw.
     */
    private List<ResponseChannel> procesorResponse(GetSeasonsInfoResponse getSeasonsInfoResponse, boolean canplay) {
        List<ResponseChannel> responseChannelList = new ArrayList<>();
        for (EpisodeInfo episodeInfo : getSeasonsInfoResponse.getEpisodes()) {
            ResponseChannel responseChannel = new ResponseChannel();

            Pictures pictures = new Pictures();
            pictures.setmImageCartel(episodeInfo.getPictures().getP250X375());
            responseChannel.setPictures(pictures);
            responseChannel.setMediaName(episodeInfo.getMediaName());
            responseChannel.setMediaID(episodeInfo.getMediaId());

            Tags tags = new Tags();
            tags.setDistribuidor(episodeInfo.getDealer());
            responseChannel.setTags(tags);

            if (!canplay) {
                Prices prices = new Prices();
                prices.setHd(Integer.parseInt(episodeInfo.getPricesList().get(0).getPrice()));
                responseChannel.setPrices(prices);
            }
            responseChannelList.add(responseChannel);
        }
        return responseChannelList;
    }

}
