/*
 * Fetches a title's price and the user's saved payment methods for the payment options screen and
 * forwards the results to the view. Each request's subscription is kept in its own field, so
 * onDestroy can cancel both when the screen goes away. Price failures are only logged and hide the
 * progress indicator. Payment method failures show an error message.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class PaymentOptionsPresenter implements PaymentOptionsContract.PaymentOptionsListener {
    private Context mContext;
    private MovieMultimediaRepository mMovieMultimediaRepository;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Starts empty so onDestroy can unsubscribe before any request. Each price request overwrites
     * it; the payment method request is kept in its own field.
     */
    private Subscription subscription = Subscriptions.empty();
    /**
     * Kept for getPaymentMethodListener; it starts empty for the same reason.
     */
    private Subscription paymentMethodSubscription = Subscriptions.empty();
    private PaymentOptionsContract.View mView;
    private PaymentMethodRepository mPaymentMethodRepository;

    public PaymentOptionsPresenter(Context context, MovieMultimediaRepository movieMultimediaRepository, PaymentOptionsContract.View view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mMovieMultimediaRepository = movieMultimediaRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
    }

    @Override
    public void getPrice(int media, String labelType) {
        mView.showProgressIndicator(true);
        GetPriceRequest getPriceRequest = new GetPriceRequest();
        GetPriceRequest.Params params = new GetPriceRequest.Params();
        params.setMediaId(media);
        params.setLabelType(labelType);
        getPriceRequest.setHeader(new Header());
        getPriceRequest.setParams(params);
        // A second call before the first one finishes replaces this field, so onDestroy then
        // cancels only the latest price request.
        subscription = mMovieMultimediaRepository.getPrice(getPriceRequest).subscribe(
                pricesResponse -> {
                    mView.showProgressIndicator(false);
                    mView.showSendPrices(pricesResponse);
                },
                throwable -> {
                    // Errors are only printed to the log. The view gets no message, just the
                    // hidden progress indicator.
                    throwable.printStackTrace();
                    mView.showProgressIndicator(false);
                }
        );
    }

    @Override
    public void onDestroy() {
        // Both fields start as Subscriptions.empty(), so this works even if no request was ever
        // made.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (paymentMethodSubscription != null) {
            paymentMethodSubscription.unsubscribe();
        }
    }

    @Override
    public void getPaymentMethodListener() {
        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        getPaymentMethodRequest.setParams(params);
        getPaymentMethodRequest.setHeader(new Header());
        paymentMethodSubscription = mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest).subscribe(
                getPaymentMethodResponse -> {
                    mView.showProgressIndicator(false);
                    mView.showPaymentMethods(getPaymentMethodResponse);
                },
                throwable -> {
                    mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showMessageError(throwable.getMessage());
                    } else {
                        mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                }
        );
    }
}
