/*
 * Loads the home screen and serves its price, play and paging requests through the repositories,
 * sending each outcome to the view. GetInfoMovies zips the banner request with the
 * channel-by-selection request, so banners and genre rows reach the view together only after both
 * succeed. The hbo flag picks the HBO section and banner type for both of those requests. The
 * paging, price, play and payment-method flows build a request with a fresh Header, subscribe, and
 * map non-network failures to the generic message tagged with a CodeErros code.
 */
package com.ia.cinepolisklic.presenters.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.MovieGenerosRepository;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.GetBannersRequest;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.InfoMoviesHomeModel;
import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionRequest;
import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class HomeFragmentPresenter implements HomeFragmentContract.HomeListener {

	private MovieMultimediaRepository mMovieMultimediaRepository;
	private MovieGenerosRepository mMovieGenerosRepository;
	private UserLocalRepository mUserLocalRepository;
	private PaymentMethodRepository mPaymentMethodRepository;

	private Context mContext;
	private HomeFragmentContract.View mView;
	/**
	 * Fixed at construction; in zipServicesHome it selects the home_hbo section and the
	 * web_home_hbo banner type.
	 */
	private boolean hbo;

	/**
	 * Every request overwrites this field, so it holds only the request started last.
	 */
	private Subscription subscription = Subscriptions.empty();

	public HomeFragmentPresenter(Context context,
	                             HomeFragmentContract.View view,
	                             MovieGenerosRepository movieGenerosRepository,
	                             MovieMultimediaRepository movieMultimediaRepository,
	                             PaymentMethodRepository paymentMethodRepository,
	                             boolean hbo) {
		mContext = context;
		mView = view;
		mMovieGenerosRepository = movieGenerosRepository;
		mMovieMultimediaRepository = movieMultimediaRepository;
		mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
		mPaymentMethodRepository = paymentMethodRepository;
		this.hbo = hbo;
	}

	@Override
	public void GetInfoMovies() {

		zipServicesHome(hbo);

	}

	@Override
	public void GetInfoMoviesForRef(int ref, int pageIndex, RecyclerView recyclerView, String typeViewService) {

		GetChannelRequest getChannelRequest = new GetChannelRequest();

		GetChannelRequest.Params params = new GetChannelRequest.Params();
		params.setPageIndex(pageIndex);
		// Page size comes from the pages_number integer resource, so every page request uses the
		// same size; pageIndex and ref pass through as given.
		params.setPageSize(mContext.getResources().getInteger(R.integer.pages_number));
		params.setRef(ref);
		params.setSource(typeViewService);

		getChannelRequest.setHeader(new Header());
		getChannelRequest.setParams(params);

		// No progress indicator is toggled here, and the RecyclerView is captured so the result
		// goes back to the list that requested it.
		subscription = mMovieMultimediaRepository.getChannel(getChannelRequest).subscribe(getChannelResponse ->
				mView.showSendInfoMoviesForRef(getChannelResponse, recyclerView), throwable -> {
			if (throwable instanceof CinepolisNetworkException) {
				mView.showMessageError(throwable.getMessage());
			} else {
				mView.showMessageError(CodeErros.Code.Error113.getFormatStr(mContext.getString(R.string.error_generic)));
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

		subscription = mMovieMultimediaRepository.getPrice(getPriceRequest).subscribe(getPriceResponse -> {

			// Exact match on club cinepolis leaves the price indicator on for the chained
			// payment-method request to hide; other types hide it immediately.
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
	}

	@Override
	public void canPlay(int mediaId) {

		mView.showProgressPriceIndicator(true);
		// Logged-out users get showCanPlay false with no request; in that branch the price
		// indicator is set to true once more and the main progress indicator is hidden.
		if (mUserLocalRepository.isUserLogged()) {
			CanPlayRequest canPlayRequest = new CanPlayRequest();

			CanPlayRequest.Params params = new CanPlayRequest.Params();
			// parseInt throws NumberFormatException if the stored user id is not numeric, before
			// any request is sent.
			params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
			params.setMediaId(mediaId);

			canPlayRequest.setHeader(new Header());
			canPlayRequest.setParams(params);

			subscription = mMovieMultimediaRepository.canPlay(canPlayRequest).subscribe(canPlayResponse -> {

				mView.showCanPlay(mediaId, canPlayResponse.getResponse().isShowPlayButton());
				// The price indicator is hidden here only when the play button is shown; otherwise
				// it stays on after showCanPlay.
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
		} else {
			mView.showProgressPriceIndicator(true);
			mView.showCanPlay(mediaId, false);
			mView.showProgressIndicator(false);
		}
	}

	@Override
	public void onDestroy() {
		// Unsubscribes whichever request was started last, because each request reassigns this
		// field.
		if (subscription != null) {
			subscription.unsubscribe();
		}
	}

	/**
	 * Called after a club cinepolis price response. It hides the price indicator on both outcomes
	 * and uses error code 118 for non-network failures.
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
	}

	private ChannelBySelectionRequest getChannelBySelectionRequest(boolean hbo) {

		ChannelBySelectionRequest channelBySelectionRequest = new ChannelBySelectionRequest();

		ChannelBySelectionRequest.Params params = new ChannelBySelectionRequest.Params();
		// The section name is home_hbo for the HBO variant and home otherwise.
		params.setSection((hbo) ? "home_hbo" : "home");

		Header header = new Header();
		// Only logged-in users get user and domain ids in the header; for guests the header stays
		// as constructed.
		if (mUserLocalRepository.isUserLogged()) {
			header.setUserId(mUserLocalRepository.getUserId());
			header.setDomainId(String.valueOf(mUserLocalRepository.getUserDomainId()));
		}

		channelBySelectionRequest.setHeader(header);
		channelBySelectionRequest.setParams(params);
		return channelBySelectionRequest;
	}

	/**
	 * Rewrites each row's priority with its list index, so priority follows server order: rows at
	 * positions 0, 1 and 2 get priorities 0, 1 and 2. It mutates and returns the same response
	 * object.
	 */
	private ChannelBySelectionResponse getChannelBySelectionResponse(ChannelBySelectionResponse channelBySelectionResponse) {
		for (int x = 0; x < channelBySelectionResponse.getResponseChannelBySelections().size(); x++) {
			channelBySelectionResponse.getResponseChannelBySelections().get(x).setPriority(x);
		}

		return channelBySelectionResponse;
	}

	private void zipServicesHome(boolean isHBO) {

		mView.showProgressIndicator(true);

		GetBannersRequest getBannersRequest = new GetBannersRequest();

		Header header = new Header();
		getBannersRequest.setHeader(header);

		GetBannersRequest.Params params = new GetBannersRequest.Params();
        // Without HBO the banner type is left unset on params.
        if (isHBO) {
            params.setType("web_home_hbo");
        }

		getBannersRequest.setParams(params);

		// zip emits once both requests have emitted, pairing their results and assigning row
		// priorities inside the combiner. If either request fails, the combined observable fails
		// and the error branch runs.
		Observable<InfoMoviesHomeModel> observable = Observable.zip(
				mMovieMultimediaRepository.getBanners(getBannersRequest),
				mMovieMultimediaRepository.getChannelBySelection(getChannelBySelectionRequest(isHBO)),
				(getBannersResponseObservable, getChannelBySelectionObservable)
						-> new InfoMoviesHomeModel(getBannersResponseObservable, getChannelBySelectionResponse(getChannelBySelectionObservable))
		);

		subscription = observable.subscribe(infoMoviesHomeModel -> {
			mView.showProgressIndicator(false);
			// Banners go to the view before genre rows, and both come from the same zipped model.
			mView.showSendBanners(infoMoviesHomeModel.getGetBannersResponse().getResponse().getBaseURL(), infoMoviesHomeModel.getGetBannersResponse().getResponse().getBannersList());
			mView.showSendGeneros(infoMoviesHomeModel.getChannelBySelectionResponse().getResponseChannelBySelections());
		}, throwable -> {
			mView.showProgressIndicator(false);
			if (throwable instanceof CinepolisNetworkException) {
				mView.showMessageErrorMovies(throwable.getMessage());
			} else {
				// Non-network failures show the generic text with code 138 through
				// showMessageErrorMovies instead of showMessageError.
				mView.showMessageErrorMovies(CodeErros.Code.Error138.getFormatStr(mContext.getString(R.string.error_generic)));
			}
		});

	}

}
