/*
 * Loads the user's favorites, then the full movie records for them, and also handles price,
 * payment-method and play-permission lookups for the same screen. Each request is built from the
 * locally stored user id and domain and sent through a repository observable; its result or error
 * goes to the View. Listing runs in two steps, in order: getMiLista fetches the favorite ids, and
 * only then does getMovies request those movies, with getChannel trimming them into the shown
 * list. A price lookup with the club label chains into getPaymentMethodListener, which hides the
 * price indicator once the payment methods arrive or fail.
 */
package com.ia.cinepolisklic.presenters.milista;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.GetFavoritesRequest;
import com.ia.cinepolisklic.model.movie.GetMoviesResponse;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.channel.Pictures;
import com.ia.cinepolisklic.model.movie.channel.Prices;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.channel.Tags;
import com.ia.cinepolisklic.model.movie.favorites.FavoritesModel;
import com.ia.cinepolisklic.model.paymentmethod.GetMoviesRequest;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MiListaPresenter implements MiListaContract.MiListaListener {

    /**
     * Section name sent with every movie request built by getMoviesRequest.
     */
    public static final String SECCION_LISTAS = "listas";
    private Context mContext;
    private MiListaContract.View mView;
    private MovieMultimediaRepository mMovieMultimediaRepository;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;


    public MiListaPresenter(Context context, MiListaContract.View view,
                            MovieMultimediaRepository movieMultimediaRepository,
                            PaymentMethodRepository paymentMethodRepository) {
        mContext = context;
        mView = view;
        mMovieMultimediaRepository = movieMultimediaRepository;
        // The user repository is obtained from UserInteractor with the context instead of being
        // passed in like the other repositories; user id, domain and login state all come from it.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        mPaymentMethodRepository = paymentMethodRepository;
    }

    @Override
    public void getMiLista() {
        // The general progress indicator stays on across both the favorites request and the movies
        // request. Each path that ends the flow, whether success, empty list or error, turns it
        // off.
        mView.showProgressIndicator(true);
        mMovieMultimediaRepository.getFavorites(getFavoritesRequest())
                .subscribe(getFavoritesResponse -> {
                    List<String>  idsMoviesList = new ArrayList<>();
                    for (FavoritesModel item: getFavoritesResponse.getResponseList()) {
                        // Ids are turned into strings because the movie request takes string
                        // references and the rentals map is keyed by string; for example, id 42
                        // becomes "42".
                        idsMoviesList.add(item.getId()+"");
                    }
                    // An empty favorites list never reaches the movies request. It is reported
                    // through showMessageError, using code Error114 and the no-list text.
                    if (idsMoviesList.size() != 0) {
                        getMovies(idsMoviesList);
                    } else {
                        mView.showProgressIndicator(false);
                        String msg = CodeErros.Code.Error114.getFormatStr(mContext.getString(R.string.mi_klic_text_no_lista));
                        mView.showMessageError(msg);
                    }
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // A network exception carries a message ready to show. Any other failure gets
                    // the generic text formatted through this flow's code, Error114.
                    if (throwable instanceof CinepolisNetworkException){
                        mView.showMessageError(throwable.getMessage());
                    }else {
                        mView.showMessageError(CodeErros.Code.Error114.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    @Override
    public void getPrices(int mediaId, String priceType) {
        GetPriceRequest getPriceRequest = new GetPriceRequest();
        GetPriceRequest.Params params = new GetPriceRequest.Params();
        params.setMediaId(mediaId);
        params.setLabelType(priceType);
        getPriceRequest.setHeader(new Header());
        getPriceRequest.setParams(params);

        mMovieMultimediaRepository.getPrice(getPriceRequest)
                .subscribe(getPriceResponse -> {
                    // Only an exact, case-sensitive match of the club label sent in the request
                    // triggers the payment-method lookup. Every other label ends here with the
                    // club flag set to false.
                    if (priceType.equals("club cinepolis")) {
                        mView.showSendPrices(getPriceResponse, true);
                        getPaymentMethodListener();
                    } else {
                        mView.showProgressPriceIndicator(false);
                        mView.showSendPrices(getPriceResponse, false);
                    }
                }, throwable -> {
                    mView.showProgressPriceIndicator(false);
                    if (throwable instanceof CinepolisNetworkException){
                        mView.showMessageError(throwable.getMessage());
                    }else {
                        mView.showMessageError(CodeErros.Code.Error120.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    /**
     * Called from getPrices after a club price response. It requests the logged user's payment
     * methods and closes the price progress indicator whether the request succeeds or fails.
     */
    public void getPaymentMethodListener() {
        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        getPaymentMethodRequest.setParams(params);
        getPaymentMethodRequest.setHeader(new Header());

        mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest)
                .subscribe(getPaymentMethodResponse -> {
                    mView.showProgressPriceIndicator(false);
                    mView.showPaymentMethods(getPaymentMethodResponse);
                }, throwable -> {
                    mView.showProgressPriceIndicator(false);
                    if (throwable instanceof CinepolisNetworkException){
                        mView.showMessageError(throwable.getMessage());
                    }else {
                        mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    @Override
    public void canPlay(int mediaId) {
        // The price progress indicator also serves as the indicator for play checks on this
        // screen.
        mView.showProgressPriceIndicator(true);

        if (mUserLocalRepository.isUserLogged()) {
            CanPlayRequest canPlayRequest = new CanPlayRequest();
            CanPlayRequest.Params params = new CanPlayRequest.Params();
            // The stored user id is a string and is parsed to an int here; a non-numeric id throws
            // NumberFormatException before any request is sent.
            params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
            params.setMediaId(mediaId);
            canPlayRequest.setHeader(new Header());
            canPlayRequest.setParams(params);

            mMovieMultimediaRepository.canPlay(canPlayRequest)
                    .subscribe(canPlayResponse -> {
                        // The response's play-button flag is passed to showCanPlay, and the
                        // indicator is hidden here only when that flag is true.
                        mView.showCanPlay(mediaId, canPlayResponse.getResponse().isShowPlayButton());
                        if (canPlayResponse.getResponse().isShowPlayButton())
                            mView.showProgressPriceIndicator(false);
                    }, throwable -> {
                        mView.showProgressPriceIndicator(false);
                        if (throwable instanceof CinepolisNetworkException){
                            mView.showMessageError(throwable.getMessage());
                        }else {
                            mView.showMessageError(CodeErros.Code.Error103.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    });
        } else {
            // Without a logged-in user, no request is made and the view is told that the media
            // cannot be played.
            mView.showProgressPriceIndicator(true);
            mView.showCanPlay(mediaId, false);
            mView.showProgressIndicator(false);
        }
    }

    private GetFavoritesRequest getFavoritesRequest() {
        GetFavoritesRequest getFavoritesRequest = new GetFavoritesRequest();
        GetFavoritesRequest.Params params = new GetFavoritesRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        // The numeric domain id is concatenated into a string, so 7 becomes "7".
        params.setDomain(""+mUserLocalRepository.getUserDomainId());
        getFavoritesRequest.setHeader(new Header());
        getFavoritesRequest.setParams(params);
        return getFavoritesRequest;
    }

    /**
     * Runs only after getMiLista has found at least one favorite. The promo flag passed to the
     * view is read from the first entry of the response extras.
     */
    private void getMovies(List<String> idsMoviesList){
        mMovieMultimediaRepository.getMovies(getMoviesRequest(idsMoviesList))
                .subscribe(response -> {
                    mView.showProgressIndicator(false);
                    mView.showSendList(getChannel(idsMoviesList, response), response.getExtras().get(0).isPromo());
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException){
                        mView.showMessageError(throwable.getMessage());
                    }else {
                        mView.showMessageError(CodeErros.Code.Error117.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    /**
     * Builds the list in favorites order and skips ids that have no entry in the rentals map. Only
     * prices, poster picture, name, media id, file id, type and distributor tag are copied, into
     * new objects. For example, ids ["5","9"] with only "9" in the map give a one-item list.
     */
    private List<ResponseChannel> getChannel(List<String> idsMoviesList, GetMoviesResponse getMoviesResponse) {
        List<ResponseChannel> channelList = new ArrayList<>();
        Map<String, ResponseChannel> list  = getMoviesResponse.getMoviesRentalsMap();
        for (String item: idsMoviesList){
            if (list.get(item)!=null){
                ResponseChannel responseChannel = new ResponseChannel();

                Prices prices = new Prices();
                prices.setHd(list.get(item).getPrices().getHd());
                prices.setsD(list.get(item).getPrices().getsD());
                responseChannel.setPrices(prices);

                Pictures pictures = new Pictures();
                pictures.setmImageCartel(list.get(item).getPictures().getmImageCartel());
                responseChannel.setPictures(pictures);

                responseChannel.setMediaName(list.get(item).getMediaName());
                responseChannel.setMediaID(list.get(item).getMediaID());
                responseChannel.setFileID(list.get(item).getFileID());
                responseChannel.setType(list.get(item).getType());

                Tags tags = new Tags();
                tags.setDistribuidor(list.get(item).getTags().getDistribuidor());
                responseChannel.setTags(tags);
                channelList.add(responseChannel);
            }
        }
        return channelList;
    }

    /**
     * Requests movies by media id, with the favorite ids as references, under the lists section.
     */
    private GetMoviesRequest getMoviesRequest(List<String> idsMoviesList) {
        GetMoviesRequest getMoviesRequest = new GetMoviesRequest();
        GetMoviesRequest.Params params = new GetMoviesRequest.Params();
        params.setRefList(idsMoviesList);
        params.setType_ref("mediaId");
        getMoviesRequest.setHeader(new Header());
        getMoviesRequest.setParams(params);
        getMoviesRequest.setSeccion(SECCION_LISTAS);
        return getMoviesRequest;
    }

}
