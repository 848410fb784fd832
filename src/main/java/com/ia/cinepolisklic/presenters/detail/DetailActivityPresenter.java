/*
 * Presenter for a movie detail screen. Each public method builds a request from the stored user's
 * identity (user id, domain id, device UDID, email, IP). It sends that request through one of
 * several repositories or the ApiKlic3 client and reports the outcome to the view through RxJava
 * subscriptions. Private builder methods put the request bodies together. Failures are split the
 * same way everywhere: a CinepolisNetworkException's own message is shown, and anything else shows
 * the generic error text tagged with a code specific to that operation. All requests share one
 * subscription field, which each call overwrites and which onDestroy unsubscribes.
 */
package com.ia.cinepolisklic.presenters.detail;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.services.ApiKlic3;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.ApiStreamRepository;
import com.ia.cinepolisklic.domain.repository.movies.HBORepository;
import com.ia.cinepolisklic.domain.repository.movies.IpInfoRepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.TvPapiRepository;
import com.ia.cinepolisklic.domain.repository.movies.VerizonRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.movie.AddToFavoritesRequest;
import com.ia.cinepolisklic.model.movie.CanDownloadRequest;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.GetFavoritesRequest;
import com.ia.cinepolisklic.model.movie.GetMovie;
import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.favorites.FavoritesModel;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.InitObj;
import com.ia.cinepolisklic.model.movie.tvpapi.IsItemPurchasedRequest;
import com.ia.cinepolisklic.model.verizon.GetTokenRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * Implements the contract's listener so the view can start loads; every result or error goes back
 * through DetailActivityContract.View.
 */
public class DetailActivityPresenter implements DetailActivityContract.DetailListener{

    private Context mContext;
    private DetailActivityContract.View mView;
    private MovieMultimediaRepository mMovieMultimediaRepository;
    private UserLocalRepository mUserLocalRepository;
    private TvPapiRepository mTvPapiRepository;
    private VerizonRepository mVerizonRepository;
    private IpInfoRepository mIpInfoRepository;
    private ApiStreamRepository mApiStreamRepository;
    private HBORepository hboRepository;
    /**
     * Starts as an empty subscription, so calling onDestroy before any request is a harmless
     * unsubscribe. Each request method replaces it, so it always refers to the most recently
     * started request.
     */
    private Subscription subscription = Subscriptions.empty();
    /**
     * Created from its own factory in the constructor rather than passed in; only canDownload uses
     * it.
     */
    private ApiKlic3 apiKlic3;

    /**
     * The user repository and the ApiKlic3 client are not parameters. The first comes from
     * UserInteractor using the given context and the second from ApiKlic3.Factory, so anything
     * replacing them must go through those sources.
     */
    public DetailActivityPresenter(Context context,
                                   DetailActivityContract.View view,
                                   MovieMultimediaRepository movieMultimediaRepository,
                                   TvPapiRepository tvPapiRepository,
                                   VerizonRepository verizonRepository,
                                   IpInfoRepository ipInfoRepository,
                                   ApiStreamRepository apiStreamRepository,
                                   HBORepository hboRepository){
        this.mContext = context;
        this.mView = view;
        this.mMovieMultimediaRepository = movieMultimediaRepository;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        this.mTvPapiRepository = tvPapiRepository;
        this.mVerizonRepository = verizonRepository;
        this.mIpInfoRepository = ipInfoRepository;
        this.mApiStreamRepository = apiStreamRepository;
        this.apiKlic3  = ApiKlic3.Factory.create();
        this.hboRepository = hboRepository;
    }

    @Override
    public void getInfoMovie(String referencia, boolean isMediaId) {
        mView.showProgressIndicator(true);
        GetMovie getMovie = new GetMovie();
        GetMovie.Params params = new GetMovie.Params();
        params.setRef(referencia);
        // The reference type is set to "mediaId" only when isMediaId is true; otherwise this
        // method leaves it unset.
        if(isMediaId){
            params.setTypeRef("mediaId");
        }
        getMovie.setHeader(new Header());
        getMovie.setParams(params);

        // No schedulers are applied here, so callbacks run on whatever thread the repository's
        // observable uses; only canDownload chooses threads itself.
        subscription = mMovieMultimediaRepository.getMovie(getMovie)
                .subscribe(
                        infoDetail -> {
                            mView.showSendInfoMovie(infoDetail);
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            // Network exceptions carry a message shown as is; any other failure
                            // falls back to the generic text formatted with code 116, which tells
                            // this call apart from the presenter's other codes.
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageErrorNetWork(throwable.getMessage());
                            } else {
                                mView.showMessageErrorServer(CodeErros.Code.Error116.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    /**
     * Builds the favorites query from the stored user. The domain id is converted to text by
     * string concatenation, and the user id is passed as the stored string.
     */
    private GetFavoritesRequest getFavoritesRequest() {

        GetFavoritesRequest getFavoritesRequest = new GetFavoritesRequest();
        GetFavoritesRequest.Params params = new GetFavoritesRequest.Params();
        params.setDomain("" + mUserLocalRepository.getUserDomainId());
        params.setUserId(mUserLocalRepository.getUserId());
        getFavoritesRequest.setHeader(new Header());
        getFavoritesRequest.setParams(params);

        return getFavoritesRequest;
    }

    @Override
    public void canPlay(int mediaId) {
        if (mUserLocalRepository.isUserLogged()) {
            mView.showProgressIndicator(true);
            CanPlayRequest canPlayRequest = new CanPlayRequest();
            CanPlayRequest.Params params = new CanPlayRequest.Params();
            // The stored user id is a string parsed to int here, so a non-numeric id throws
            // NumberFormatException before any request is sent.
            params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
            params.setMediaId(mediaId);
            canPlayRequest.setHeader(new Header());
            canPlayRequest.setParams(params);

            subscription = mMovieMultimediaRepository.canPlay(canPlayRequest)
                    .subscribe(
                            canPlayResponse -> {
                                // Only the response's play-button flag reaches the view.
                                mView.showPlayButton(canPlayResponse.getResponse().isShowPlayButton());
                            },
                            throwable -> {
                                mView.showProgressIndicator(false);
                                if (throwable instanceof CinepolisNetworkException) {
                                    mView.showMessageErrorNetWork(throwable.getMessage());
                                } else {
                                    mView.showMessageErrorServer(CodeErros.Code.Error103.getFormatStr(mContext.getString(R.string.error_generic)));
                                }
                            }
                    );
        } else {
            mView.showProgressIndicator(false);
            mView.showNoLogged();
        }
    }

    @Override
    public void isHD(String fileId) {
        subscription = mTvPapiRepository.IsItemPurchased(getIsItemPurchasedRequest(fileId))
                .subscribe(
                        isPurshased -> {
                            mView.showSendIsHD(isPurshased);
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageErrorNetWork(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error132.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    @Override
    public void getMediaLicenseLink(String fileId, String url, String mediaId, boolean isHBO, String contentURL, boolean isChromecast) {
        if(isHBO){
            Observable<MediaMovie> movieObservable;
            // For Chromecast a fourth source is added: the HBO key lookup for contentURL. The
            // default KID is read from the first content protection of the first adaptation set in
            // its period.
            if (isChromecast){
                  // zip waits until every source has emitted and combines their items in order.
                  // The license link result is unused by the combiner, but a failure of that
                  // request still fails the whole zip and reaches the error handler below.
                  movieObservable =  Observable.zip(mTvPapiRepository.getMediaLicenseLink(getMediaLicenseLinkRequest(fileId, url)),
                          mTvPapiRepository.getMediaMark(getMediaMarkRequest(mediaId)),
                          mMovieMultimediaRepository.authorization(
                                  "cinepolis",
                                  mUserLocalRepository.getUserId(),
                                  "mx",
                                  mUserLocalRepository.getUDID(),
                                  "STB||||||",
                                  "HBO",
                                  "203.0.113.10",
                                  contentURL
                          ),
                          hboRepository.getHboKeyId(contentURL),
                          (mediaLicenseLink, mediaMark, s, contentURL1) -> new MediaMovie(mediaMark.getnLocationSec(), s, contentURL1.getPeriod().getAdaptationSet().get(0).getContentProtection().get(0).getDefaultKID()));
            }else {
                // Without Chromecast there are three sources and the key id is passed as null, so
                // MediaMovie gets only the resume second and the authorization result.
                movieObservable = Observable.zip(
                        mTvPapiRepository.getMediaLicenseLink(getMediaLicenseLinkRequest(fileId, url)),
                        mTvPapiRepository.getMediaMark(getMediaMarkRequest(mediaId)),
                        mMovieMultimediaRepository.authorization(
                                "cinepolis",
                                mUserLocalRepository.getUserId(),
                                "mx",
                                mUserLocalRepository.getUDID(),
                                "STB||||||",
                                "HBO",
                                "203.0.113.10",
                                contentURL
                        ),
                        (mediaLicenseLink, mediaMark, s) -> new MediaMovie(mediaMark.getnLocationSec(), s, null));
            }
            subscription = movieObservable.subscribe(
                    mediaMovie -> {
                        if(mView!=null){
                            mView.showSendMediaMovie(mediaMovie);
                        }
                    },
                    throwable -> {
                        mView.showProgressIndicator(false);
                        if (throwable instanceof CinepolisNetworkException) {
                            mView.showMessageErrorNetWork(throwable.getMessage());
                        } else {
                            mView.showMessageError(CodeErros.Code.Error163.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    }
            );
        }else {
            // The media mark is requested only after the license link emits. The inner subscribe
            // replaces the shared field, so from then on onDestroy releases the media mark
            // request.
            subscription = mTvPapiRepository.getMediaLicenseLink(getMediaLicenseLinkRequest(fileId, url))
                    .subscribe(
                            licenseLink -> {
                                subscription = mTvPapiRepository.getMediaMark(getMediaMarkRequest(mediaId))
                                        .subscribe(
                                                getMediaMarkResponse -> {
                                                    mView.showSendSec(getMediaMarkResponse.getnLocationSec());
                                                },
                                                throwable -> {
                                                    mView.showProgressIndicator(false);
                                                    if (throwable instanceof CinepolisNetworkException) {
                                                        mView.showMessageErrorNetWork(throwable.getMessage());
                                                    } else {
                                                        // Each stage reports its own code: 163 for the
                                                        // combined HBO path, 133 for the license link and
                                                        // 134 for the media mark.
                                                        mView.showMessageError(CodeErros.Code.Error134.getFormatStr(mContext.getString(R.string.error_generic)));
                                                    }
                                                }
                                        );
                            },
                            throwable -> {
                                mView.showProgressIndicator(false);
                                if (throwable instanceof CinepolisNetworkException) {
                                    mView.showMessageErrorNetWork(throwable.getMessage());
                                } else {
                                    mView.showMessageError(CodeErros.Code.Error133.getFormatStr(mContext.getString(R.string.error_generic)));
                                }
                            }
                    );
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void getTokenVerizonStreaming(String mediaID, String devType) {
        subscription = mVerizonRepository.getTokenVerizon(getTokenRequest("", "", "", mediaID, devType))
                .subscribe(
                        getTokenResponse -> {
                            mView.showSendUrlVerizon(getTokenResponse.getUrl(), getTokenResponse.getLiveMedia(), getTokenResponse.getSlug(), getTokenResponse.isDrm());
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageErrorNetWork(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error139.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    @Override
    public void getDateLocal() {
        final boolean[] dateSuccess = {false};
        subscription = mVerizonRepository.getDateLocal()
                .subscribe(
                        response -> {
                            mView.showSendDateLocal(Utils.parseDate(response));
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageErrorNetWork(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error140.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    @Override
    public void ipInfo(String ip, String mediaId) {
        subscription = mIpInfoRepository.ipInfo(getIpInfoRequest(ip, mediaId))
                .subscribe(
                        response -> {
                            mView.showIpInfo(response.isAllowPlay());
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            // On failure playback is allowed
                            mView.showIpInfo(true);
                        }
                );
    }

    @Override
    public void getMediaMark(String mediaId, String fileId) {
        subscription = mApiStreamRepository.getMediaMark(getMediaMarkRequest(mediaId, fileId))
                .subscribe(
                        getMediaMarkResponse -> {
                            if(getMediaMarkResponse.isStatus()) {
                                mView.showGetMediaMark(getMediaMarkResponse.isStatus());
                            }else{
                                mView.showMessageError(getMediaMarkResponse.getMessage());
                            }
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            // Any failure, network or not, hides the indicator and reports true,
                            // the same as a successful status.
                            mView.showGetMediaMark(true);
                        }
                );
    }

    @Override
    public void canDownload(String mediaId) {
        mView.showProgressIndicator(true);
        subscription = apiKlic3.canDownload(new CanDownloadRequest(mUserLocalRepository.getUserId(), mediaId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            mView.showCanDownload(response.isCanDownload());
                            mView.showProgressIndicator(false);
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageErrorNetWork(throwable.getMessage());
                            } else {
                                mView.showMessageErrorServer(CodeErros.Code.Error147.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        });
    }

    @Override
    public void getUrlMovie(String slug, String mediaId, String typeStreaming, String quality) {
        subscription = mTvPapiRepository.getUrlMovie(slug, quality, getUrlMovieRequest(mediaId, typeStreaming, "AUTO"))
                .subscribe(
                        getUrlMovieResponse -> {
                            mView.showSendUrl(getUrlMovieResponse.getUrl(), typeStreaming);
                        },
                        throwable -> {
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageErrorNetWork(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error148.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    /**
     * Site is the stored user id and domain is the domain id as text. Brand, model, firmware,
     * protocol and the ready flag are fixed values; only media id, quality and streaming type
     * vary.
     */
    private GetUrlMovieRequest getUrlMovieRequest(String mediaId, String typeStreaming, String quality){
        GetUrlMovieRequest getUrlMovieRequest = new GetUrlMovieRequest();
        getUrlMovieRequest.setSite(mUserLocalRepository.getUserId());
        getUrlMovieRequest.setDomain(mUserLocalRepository.getUserDomainId() + "");
        getUrlMovieRequest.setMediaID(mediaId);
        getUrlMovieRequest.setBrand("Android");
        getUrlMovieRequest.setModel("Generic");
        getUrlMovieRequest.setFirmware("1.0");
        getUrlMovieRequest.setQuality(quality);
        getUrlMovieRequest.setProtocol("https");
        getUrlMovieRequest.setReady(false);
        getUrlMovieRequest.setStreaming(typeStreaming);
        return getUrlMovieRequest;
    }

    /**
     * Request body for the ApiStream media mark call. Unlike the TvPapi variant further down, it
     * also carries the file id, the email, the fixed device value 31 and the stored user IP, and
     * it sends the domain id as text.
     */
    private GetMediaMark getMediaMarkRequest(String mediaId, String fileId){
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
     * The device type 22 and the service name are fixed. The ip and media id come from the caller
     * and the site from the stored user id.
     */
    private IpInfoRequest getIpInfoRequest(String ip, String mediaId) {
        IpInfoRequest request = new IpInfoRequest();
        request.setDeviceTypeID(22);
        request.setService("IpIntelligence");
        request.setIp(ip);
        request.setSite(mUserLocalRepository.getUserId());
        request.setMediaID(mediaId);
        return request;
    }
    /**
     * cid, ct and baseLink are copied as given, and baseLink goes into the url field. Domain and
     * site come from the stored user.
     */
    private GetTokenRequest getTokenRequest(String cid, String ct, String baseLink, String mediaId, String devType) {
        GetTokenRequest getTokenRequest = new GetTokenRequest();
        getTokenRequest.setCid(cid);
        getTokenRequest.setCt(ct);
        getTokenRequest.setUrl(baseLink);
        getTokenRequest.setMediaID(mediaId);
        getTokenRequest.setDomain(String.valueOf(mUserLocalRepository.getUserDomainId()));
        getTokenRequest.setSite(mUserLocalRepository.getUserId());
        getTokenRequest.setDevtype(devType);
        getTokenRequest.setQuality("Alta");
        return getTokenRequest;
    }

    /**
     * The TvPapi media mark, license link and purchase builders each create a fresh InitObj with
     * the same four user fields and a default Locale. Here the domain id is passed as stored
     * rather than as text.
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

    /**
     * Adds the base link and media file id on top of an InitObj built the same way as in
     * getMediaMarkRequest.
     */
    private GetMediaLicenseLinkRequest getMediaLicenseLinkRequest(String mediaFileId, String baseLink){
        GetMediaLicenseLinkRequest getMediaLicenseLinkRequest = new GetMediaLicenseLinkRequest();
        getMediaLicenseLinkRequest.setBaseLink(baseLink);
        getMediaLicenseLinkRequest.setMediaFileId(mediaFileId);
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
     * Besides the InitObj, the user id is sent a second time as the user guid, together with the
     * file id.
     */
    private IsItemPurchasedRequest getIsItemPurchasedRequest(String mediaFileId){
        IsItemPurchasedRequest isItemPurchasedRequest = new IsItemPurchasedRequest();
        isItemPurchasedRequest.setiFileId(mediaFileId);
        isItemPurchasedRequest.setsUserGuid(mUserLocalRepository.getUserId());
        InitObj initObj = new InitObj();
        initObj.setuDID(mUserLocalRepository.getUDID());
        initObj.setDomainID(mUserLocalRepository.getUserDomainId());
        initObj.setSiteGuid(mUserLocalRepository.getUserId());
        initObj.setUserName(mUserLocalRepository.getUserEmail());
        initObj.setLocale(new InitObj.Locale());
        isItemPurchasedRequest.setInitObj(initObj);
        return isItemPurchasedRequest;
    }

    @Override
    public void addToFavorites(int mediaId) {
        subscription = mMovieMultimediaRepository.addToFavorites(addToFavoritesRequest(mediaId))
                .subscribe(
                        addToFavoritesResponse -> {
                            if (addToFavoritesResponse.isResponse()) {
                                mView.showFavorite(true);
                            }
                        },
                        throwable -> {

                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageError(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error102.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    @Override
    public void removeFromFavorites(int mediaId) {
        subscription = mMovieMultimediaRepository.removeFromFavorites(addToFavoritesRequest(mediaId))
                .subscribe(
                        addToFavoritesResponse -> {
                            if (addToFavoritesResponse.isResponse()) {
                                mView.showFavorite(false);
                            }
                        },
                        throwable -> {

                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageError(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error128.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }

    /**
     * Unlike getFavoritesRequest, the domain is passed as the stored value and the user id is
     * parsed to int, so a non-numeric stored id throws NumberFormatException here.
     */
    private AddToFavoritesRequest addToFavoritesRequest(int mediaId) {
        AddToFavoritesRequest addToFavoritesRequest = new AddToFavoritesRequest();
        AddToFavoritesRequest.Params params = new AddToFavoritesRequest.Params();
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setMediaId(mediaId);
        addToFavoritesRequest.setHeader(new Header());
        addToFavoritesRequest.setParams(params);

        return addToFavoritesRequest;
    }

    @Override
    public void getFavorites(int mediaIdFav) {
        subscription = mMovieMultimediaRepository.getFavorites(getFavoritesRequest())
                .subscribe(
                        getFavoritesResponse -> {
                            // The view is reset to not-favorite first, then set to favorite for
                            // each matching entry. For example, with mediaIdFav 42 and list ids 7
                            // and 42 the view gets false and then true. With no match, or an empty
                            // list, it stays false. Duplicate matches only repeat the true call.
                            mView.showFavorite(false);
                            for (FavoritesModel items : getFavoritesResponse.getResponseList()) {
                                if (mediaIdFav == items.getId()) {
                                    mView.showFavorite(true);
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showMessageError(throwable.getMessage());
                            } else {
                                mView.showMessageError(CodeErros.Code.Error114.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                );
    }
}
