/*
 * Implements PaymentMethodRepository by handing each of its ten requests to the
 * PaymentMethodApiService given at construction and returning that service's Observable as it is.
 * No method here subscribes, switches threads, caches, retries or maps errors. Whatever the
 * service emits, failures included, reaches the caller untouched, and choosing schedulers is the
 * caller's job. The one service reference is the only state, and every method shares it.
 */
package com.ia.cinepolisklic.domain.repository.paymentmethod;

import com.ia.cinepolisklic.data.services.paymentmethod.PaymentMethodApiService;
import com.ia.cinepolisklic.model.paymentmethod.AddPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.AddPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.CheckCouponRequest;
import com.ia.cinepolisklic.model.paymentmethod.CheckCouponResponse;
import com.ia.cinepolisklic.model.paymentmethod.EditPaymentExperationRequest;
import com.ia.cinepolisklic.model.paymentmethod.EditPaymentExperationResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetPointsClubCinepolisRequest;
import com.ia.cinepolisklic.model.paymentmethod.GetPointsClubCinepolisResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaypalGetPayerRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaypalGetPayerResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaypalGetTokenRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaypalGetTokenResponse;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieResponse;

import rx.Observable;

/**
 * Class for payment method queries to server data
 */
public class ServerPaymentMethodRepository implements PaymentMethodRepository {

    /**
     * Assigned only by the constructor. A null service is not rejected, so it surfaces as a
     * NullPointerException on the first call rather than at construction.
     */
    private PaymentMethodApiService mPaymentMethodApiService;

    /**
     * Whoever builds the repository supplies the service, so a test can pass a stub and every
     * method will return the stub's Observables.
     */
    public ServerPaymentMethodRepository(PaymentMethodApiService paymentMethodApiService) {
        mPaymentMethodApiService = paymentMethodApiService;
    }

    @Override
    public Observable<AddPaymentMethodResponse> addPaymentMethod(AddPaymentMethodRequest addPaymentMethodRequest) {
        // Returns the service's Observable unchanged. Whether anything is sent before subscription
        // depends on that Observable, not on this class.
        return mPaymentMethodApiService.addPaymentMethod(addPaymentMethodRequest);
    }

    @Override
    public Observable<GetPaymentMethodResponse> getPaymentMethod(GetPaymentMethodRequest getPaymentMethodRequest) {
        return mPaymentMethodApiService.getPaymentMethod(getPaymentMethodRequest);
    }

    @Override
    public Observable<RemovePaymentMethodResponse> removePaymentMethod(RemovePaymentMethodRequest removePaymentMethodRequest) {
        return mPaymentMethodApiService.removePaymentMethod(removePaymentMethodRequest);
    }

    @Override
    public Observable<RentMovieResponse> rentMovie(RentMovieRequest rentMovieRequest) {
        // An error the service emits for a rental reaches the subscriber's onError without being
        // wrapped or translated here.
        return mPaymentMethodApiService.rentMovie(rentMovieRequest);
    }

    @Override
    public Observable<GetPointsClubCinepolisResponse> getPointsClubCinepolis(GetPointsClubCinepolisRequest getPointsClubCinepolisRequest) {
        return mPaymentMethodApiService.getPointsClubCinepolis(getPointsClubCinepolisRequest);
    }

    @Override
    public Observable<CheckCouponResponse> checkCoupon(CheckCouponRequest checkCouponRequest) {
        // The request object is forwarded as is. The coupon is not checked locally, so an empty or
        // null request goes to the service unchanged.
        return mPaymentMethodApiService.checkCoupon(checkCouponRequest);
    }

    @Override
    public Observable<PaypalGetTokenResponse> paypalGetToken(PaypalGetTokenRequest paypalGetTokenRequest) {
        return mPaymentMethodApiService.paypalGetToken(paypalGetTokenRequest);
    }

    @Override
    public Observable<PaypalGetPayerResponse> paypalGetPayer(PaypalGetPayerRequest paypalGetPayerRequest) {
        return mPaymentMethodApiService.paypalGetPayer(paypalGetPayerRequest);
    }

    @Override
    public Observable<EditPaymentExperationResponse> editPaymentExperation(EditPaymentExperationRequest paymentExperationRequest) {
        // The shorter parameter name does not change the call; the same request object is passed
        // on.
        return mPaymentMethodApiService.editPaymentExperation(paymentExperationRequest);
    }

    @Override
    public Observable<PaymentMethodListResponse> getPaymentMethodList(PaymentMethodListRequest paymentMethodListRequest) {
        // Same pass-through as the other nine methods. Any paging or filtering lives in the
        // request and the service.
        return mPaymentMethodApiService.getPaymentMethodList(paymentMethodListRequest);
    }
}
