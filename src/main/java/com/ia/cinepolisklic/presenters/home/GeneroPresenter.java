/*
 * Drives the genre screen by turning its calls into repository requests and reporting each outcome
 * back to the view. Each request is built with a fresh Header and a params object and subscribed
 * at once, and each result or failure is routed to a view method. Non-network failures get the
 * generic message tagged with a CodeErros code. The price flow chains into a payment-method
 * request when the price type is club cinepolis, and canPlay reads the logged-in user from the
 * local user repository.
 */
package com.ia.cinepolisklic.presenters.home;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.movies.SearchRepository;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.SearchMovieStarsResponse;
import com.ia.cinepolisklic.model.movie.channel.Pictures;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Presenter for the genre screen. Every request is also added to a composite subscription, so
 * onDestroy unsubscribes all requests.
 */
public class GeneroPresenter implements GeneroContract.GeneroListener {

	private MovieMultimediaRepository mMovieMultimediaRepository;
	private SearchRepository mSearchRepository;
	private UserLocalRepository mUserLocalRepository;
	private PaymentMethodRepository mPaymentMethodRepository;

	private Context mContext;
	private GeneroContract.View mView;

	/**
	 * Starts as an empty subscription so onDestroy can unsubscribe it even before any request was
	 * made; each request later overwrites it with the latest one.
	 */
	private Subscription subscription = Subscriptions.empty();

	private final CompositeSubscription mSubscriptions = new CompositeSubscription();

	public GeneroPresenter(Context context,
	                       GeneroContract.View view,
	                       MovieMultimediaRepository movieMultimediaRepository,
	                       SearchRepository searchRepository,
	                       PaymentMethodRepository paymentMethodRepository) {
		mContext = context;
		mView = view;
		mMovieMultimediaRepository = movieMultimediaRepository;
		mSearchRepository = searchRepository;
		// Looked up from the context instead of passed in; canPlay and getPaymentMethodListener
		// read the user id from it.
		mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
		mPaymentMethodRepository = paymentMethodRepository;
	}


	@Override
	public void getChannel(GetChannelRequest getChannelRequest) {

		mView.showProgressIndicator(true);

		// get(0) on the extras list requires the response to carry at least one extra. On this
		// success path the progress indicator is not hidden; only the error branch hides it.
		subscription = mMovieMultimediaRepository.getChannel(getChannelRequest).subscribe(getChannelResponse -> {
			mView.showSendChannel(getChannelResponse.getResponseChannels(), getChannelResponse.getExtras().get(0).isPromo());
		}, throwable -> {
			mView.showProgressIndicator(false);
			mView.showRemoveLoading();
			// Network exceptions carry their own user-facing message; any other throwable is shown
			// as the generic error text formatted with code 113.
			if (throwable instanceof CinepolisNetworkException) {
				mView.showNetworkError(throwable.getMessage());
			} else {
				mView.showNetworkError(CodeErros.Code.Error113.getFormatStr(mContext.getString(R.string.error_generic)));
			}
		});
		mSubscriptions.add(subscription);
	}

	@Override
	public void getPrices(int mediaId, String priceType) {
		GetPriceRequest getPriceRequest = new GetPriceRequest();

		GetPriceRequest.Params params = new GetPriceRequest.Params();
		params.setMediaId(mediaId);
		params.setLabelType(priceType);

		getPriceRequest.setHeader(new Header());
		getPriceRequest.setParams(params);

		subscription = mMovieMultimediaRepository.getPrice(getPriceRequest).subscribe(getPriceResponse -> {

			// Exact, case-sensitive match. For club cinepolis the price indicator stays visible
			// and the chained payment-method request hides it; any other type hides it here before
			// showing prices.
			if (priceType.equals("club cinepolis")) {
				mView.showSendPrices(getPriceResponse, true);
				getPaymentMethodListener();
			} else {
				mView.showProgressPriceIndicator(false);
				mView.showSendPrices(getPriceResponse, false);
			}

		}, throwable -> {
			mView.showProgressPriceIndicator(false);

			if (throwable instanceof CinepolisNetworkException) {
				mView.showMessageError(throwable.getMessage());
			} else {
				mView.showMessageError(CodeErros.Code.Error120.getFormatStr(mContext.getString(R.string.error_generic)));
			}
		});
		mSubscriptions.add(subscription);
	}

	@Override
	public void canPlay(int mediaId) {

		mView.showProgressPriceIndicator(true);
		// Logged-out users get showCanPlay false without any request; in that branch the price
		// indicator is set to true again and the main progress indicator is hidden.
		if (mUserLocalRepository.isUserLogged()) {
			CanPlayRequest canPlayRequest = new CanPlayRequest();

			CanPlayRequest.Params params = new CanPlayRequest.Params();
			// The stored user id is a string and must parse as an int, or parseInt throws
			// NumberFormatException before the request is built.
			params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
			params.setMediaId(mediaId);

			canPlayRequest.setHeader(new Header());
			canPlayRequest.setParams(params);

			subscription = mMovieMultimediaRepository.canPlay(canPlayRequest).subscribe(canPlayResponse -> {

				// The price indicator is hidden here only when the play button is to be shown;
				// when it is not, the indicator stays on after showCanPlay.
				mView.showCanPlay(mediaId, canPlayResponse.getResponse().isShowPlayButton());
				if (canPlayResponse.getResponse().isShowPlayButton()) {
					mView.showProgressPriceIndicator(false);
				}
			}, throwable -> {
				mView.showProgressPriceIndicator(false);
				if (throwable instanceof CinepolisNetworkException) {
					mView.showMessageError(throwable.getMessage());
				} else {
					mView.showMessageError(CodeErros.Code.Error103.getFormatStr(mContext.getString(R.string.error_generic)));
				}
			});
			mSubscriptions.add(subscription);
		} else {
			mView.showProgressPriceIndicator(true);
			mView.showCanPlay(mediaId, false);
			mView.showProgressIndicator(false);
		}
	}

	@Override
	public void onDestroy() {
		// Unsubscribing the latest request and then the composite releases every request started
		// through this presenter. Once the composite is unsubscribed, any later add unsubscribes
		// the new subscription immediately.
		if (subscription != null) {
			subscription.unsubscribe();
		}
		mSubscriptions.unsubscribe();
	}


	/**
	 * Public so getPrices can chain into it. It sends the user id string unparsed, hides the price
	 * indicator on both outcomes and uses code 118 for non-network failures.
	 */
	public void getPaymentMethodListener() {

		final GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();

		GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
		params.setUserId(mUserLocalRepository.getUserId());

		getPaymentMethodRequest.setParams(params);
		getPaymentMethodRequest.setHeader(new Header());

		subscription = mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest).subscribe(getPaymentMethodResponse -> {
			mView.showProgressPriceIndicator(false);
			mView.showPaymentMethods(getPaymentMethodResponse);
		}, throwable -> {
			mView.showProgressPriceIndicator(false);
			if (throwable instanceof CinepolisNetworkException) {
				mView.showMessageError(throwable.getMessage());
			} else {
				mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
			}
		});
		mSubscriptions.add(subscription);
	}

	/**
	 * Copies each filmography entry's cover URL, title and id into a new ResponseChannel, keeping
	 * input order; all other channel fields stay unset.
	 */
	private List<ResponseChannel> procesorResponse(SearchMovieStarsResponse searchMovieStarsResponse) {

		List<ResponseChannel> responseChannelList = new ArrayList<>();

		for (SearchMovieStarsResponse.Filmography.Contents contents : searchMovieStarsResponse.getFilmography().getContentsList()) {

			ResponseChannel responseChannel = new ResponseChannel();
			Pictures pictures = new Pictures();
			pictures.setmImageCartel(contents.getCoverURL());
			responseChannel.setPictures(pictures);
			responseChannel.setMediaName(contents.getTitle());
			responseChannel.setMediaID(contents.getId());
			responseChannelList.add(responseChannel);

		}

		return responseChannelList;

	}

}
