/*
 * Loads a user's rental history in two chained remote calls and gives the view a list of display
 * rows. getRentalsListener builds a request from the locally stored user and collects the distinct
 * media ids from the rentals reply. getMovies then fetches those titles, and getRentalsInfoList
 * merges names, poster images and rental dates. Both calls write the single subscription field, so
 * onDestroy cancels whichever request is current. The progress indicator is turned on once at the
 * start and turned off on each ending path: no rentals, either error, or the final list.
 */
package com.ia.cinepolisklic.presenters.rents;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.GetMoviesResponse;
import com.ia.cinepolisklic.model.movie.GetRentalsRequest;
import com.ia.cinepolisklic.model.movie.GetRentalsResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.compras.MapMovies;
import com.ia.cinepolisklic.model.movie.compras.ResponseRentals;
import com.ia.cinepolisklic.model.paymentmethod.GetMoviesRequest;
import com.ia.cinepolisklic.view.models.RentalsInfo;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class HistorialRentasPresenter implements HistorialRentasContract.HistorialRentasListener {

    private HistorialRentasContract.View mView;
    private MovieMultimediaRepository mMovieMultimediaRepository;
    private Subscription subscription = Subscriptions.empty();
    private UserLocalRepository mUserLocalRepository;
    private Context mContext;
    /**
     * Sent as the seccion of every movies request built by getMoviesRequest.
     */
    public static final String SECCION_RENTAS = "rentas";


    public HistorialRentasPresenter(Context context, HistorialRentasContract.View view,
                                    MovieMultimediaRepository movieMultimediaRepository) {
        mContext = context;
        mView = view;
        mMovieMultimediaRepository = movieMultimediaRepository;
        // The user repository is looked up from the context rather than passed in; it supplies the
        // domain and user id for the rentals request.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }


    @Override
    public void getRentalsListener() {
        mView.showProgressIndicator(true);
        // This subscription is replaced by the one getMovies creates, so onDestroy can cancel only
        // the stage that is current.
        subscription = mMovieMultimediaRepository.getRentals(getRentalsRequest()).subscribe(getRentalsResponse -> {
            // Media ids are turned into strings and kept once each, in first-seen order: rentals
            // with media 5, 7, 5 give ["5", "7"].
            List<String> idsMoviesList = new ArrayList<>();
            for (ResponseRentals item : getRentalsResponse.getResponse())
                if (!idsMoviesList.contains(item.getMedia() + ""))
                    idsMoviesList.add(item.getMedia() + "");
            // With no ids the movies call is skipped and a "no rentals" text coded Error121 is
            // shown in place of an empty list.
            if (idsMoviesList.size() != 0)
                getMovies(idsMoviesList,getRentalsResponse);
            else {
                mView.showProgressIndicator(false);
                String msg = CodeErros.Code.Error121.getFormatStr(mContext.getString(R.string.mi_rentas_text_no_tienes_rentas));
                mView.showMessageError(msg);
            }
        }, throwable -> {
            mView.showProgressIndicator(false);
            // Network exceptions carry a message ready to show; any other failure becomes the
            // generic text tagged with code Error121.
            if (throwable instanceof CinepolisNetworkException) {
                mView.showMessageError(throwable.getMessage());
            } else
                mView.showMessageError(CodeErros.Code.Error121.getFormatStr(mContext.getString(R.string.error_generic)));
        });
    }


    @Override
    public void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
    }

    private void getMovies(List<String> idsMoviesList, GetRentalsResponse getRentalsResponse){
        // Replacing the field here means a later onDestroy cancels this movies request rather than
        // the rentals request, which has already delivered its reply.
        subscription = mMovieMultimediaRepository.getMovies(getMoviesRequest(idsMoviesList)).subscribe(getMoviesResponse -> {
            mView.showProgressIndicator(false);
            mView.showSendMoviesRentals(getRentalsInfoList(idsMoviesList, getMoviesResponse,getRentalsResponse));
        }, throwable -> {
            mView.showProgressIndicator(false);
            if (throwable instanceof CinepolisNetworkException) {
                mView.showMessageError(throwable.getMessage());
            } else {
                // Error117 separates a failed movie lookup from a failed rentals lookup, which
                // uses Error121.
                mView.showMessageError(CodeErros.Code.Error117.getFormatStr(mContext.getString(R.string.error_generic)));
            }
        });
    }

    /**
     * Builds one display row per movie. With a network it walks the requested ids in order, looks
     * each up in the response map and skips ids the map lacks; without one it walks the response's
     * own movie list. Rental fields come from the rentals reply by matching media id, and when
     * several rentals share an id the last one wins: rentals for media 5 bought on dates A then B
     * give a row dated B.
     */
    private List<RentalsInfo> getRentalsInfoList(List<String> idsMoviesList, GetMoviesResponse getMoviesResponse, GetRentalsResponse getRentalsResponse) {
        List<RentalsInfo> rentalsInfoList = new ArrayList<>();
        if(Utils.isNetworkAvailableCompat(mContext)){
            for (String item : idsMoviesList) {
                ResponseChannel channel = getMoviesResponse.getMoviesRentalsMap().get(item);
                if (channel == null) continue;
                RentalsInfo rentalsInfo = new RentalsInfo();
                rentalsInfo.setNameMovie(channel.getMediaName());
                rentalsInfo.setUrlImage(channel.getPictures().getmImageCartel());
                rentalsInfo.setReferencia(item);
                for(ResponseRentals itemRental : getRentalsResponse.getResponse()){
                    // The id strings were built from getMedia() values, so parseInt turns them
                    // back into the same number for this comparison.
                    if(Integer.parseInt(item) == itemRental.getMedia()){
                        rentalsInfo.setFecha(itemRental.getPurchaseDate());
                        rentalsInfo.setFechaVencimiento(itemRental.getExpirationDate());
                        rentalsInfo.setQuality(itemRental.getQuality());
                    }
                }
                rentalsInfoList.add(rentalsInfo);
            }
        }else{
            for (MapMovies item : getMoviesResponse.getMoviesRentals()) {
                RentalsInfo rentalsInfo = new RentalsInfo();
                rentalsInfo.setNameMovie(item.getResponseChannel().getMediaName());
                rentalsInfo.setUrlImage(item.getResponseChannel().getPictures().getmImageCartel());
                rentalsInfo.setReferencia(item.getIdMovie() );
                for(ResponseRentals itemRental : getRentalsResponse.getResponse()){
                    if(Integer.parseInt(item.getIdMovie()) == itemRental.getMedia()){
                        rentalsInfo.setFecha(itemRental.getPurchaseDate());
                        rentalsInfo.setFechaVencimiento(itemRental.getExpirationDate());
                    }
                }
                rentalsInfoList.add(rentalsInfo);
            }
        }
        return rentalsInfoList;
    }

    private GetRentalsRequest getRentalsRequest() {
        GetRentalsRequest getRentalsRequest = new GetRentalsRequest();
        GetRentalsRequest.Params params = new GetRentalsRequest.Params();
        params.setDomain(mUserLocalRepository.getUserDomainId());
        // The stored user id must parse as an int; otherwise NumberFormatException is thrown out
        // of getRentalsListener after the progress indicator is already showing.
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        getRentalsRequest.setHeader(new Header());
        getRentalsRequest.setParams(params);
        return getRentalsRequest;
    }

    private GetMoviesRequest getMoviesRequest(List<String> idsMoviesList) {
        GetMoviesRequest getMoviesRequest = new GetMoviesRequest();
        GetMoviesRequest.Params params = new GetMoviesRequest.Params();
        params.setRefList(idsMoviesList);
        // Marks the refList values as media ids, which is what getRentalsListener collected from
        // the rentals reply.
        params.setType_ref("mediaId");
        getMoviesRequest.setHeader(new Header());
        getMoviesRequest.setParams(params);
        getMoviesRequest.setSeccion(SECCION_RENTAS);
        return getMoviesRequest;
    }

}
