/*
 * Declares the payment operations the domain layer calls: adding, fetching, listing and removing
 * stored payment methods, editing an expiration, renting a movie, checking a coupon, reading club
 * points, and the paypalGetToken and paypalGetPayer lookups. Each method takes one request object
 * and returns an RxJava 1 Observable of the matching response, so callers compose and subscribe
 * instead of blocking. The interface holds no state and fixes no order between calls.
 * ServerPaymentMethodRepository in this package is the implementation backed by the server.
 */
package com.ia.cinepolisklic.domain.repository.paymentmethod;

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
 * Interface PaymentMethodRepository for manage the payments methods
 */
public interface PaymentMethodRepository {

    /**
     * Each operation pairs a request type with the response type of the same prefix. Adding a
     * method here forces every implementation, ServerPaymentMethodRepository included, to supply
     * it.
     */
    Observable<AddPaymentMethodResponse> addPaymentMethod(AddPaymentMethodRequest addPaymentMethodRequest);

    Observable<GetPaymentMethodResponse> getPaymentMethod(GetPaymentMethodRequest getPaymentMethodRequest);

    Observable<RemovePaymentMethodResponse> removePaymentMethod(RemovePaymentMethodRequest removePaymentMethodRequest);

    /**
     * Only the Observable type is fixed here, so whether renting runs before or after subscription
     * depends on the implementation.
     */
    Observable<RentMovieResponse> rentMovie(RentMovieRequest rentMovieRequest);

    Observable<GetPointsClubCinepolisResponse> getPointsClubCinepolis(GetPointsClubCinepolisRequest getPointsClubCinepolisRequest);

    Observable<CheckCouponResponse> checkCoupon(CheckCouponRequest checkCouponRequest);

    Observable<PaypalGetTokenResponse> paypalGetToken(PaypalGetTokenRequest paypalGetTokenRequest);

    Observable<PaypalGetPayerResponse> paypalGetPayer(PaypalGetPayerRequest paypalGetPayerRequest);

    /**
     * The parameter drops the Edit prefix of its type. Implementers see only the type, so the name
     * can differ freely.
     */
    Observable<EditPaymentExperationResponse> editPaymentExperation(EditPaymentExperationRequest paymentExperationRequest);

    Observable<PaymentMethodListResponse> getPaymentMethodList(PaymentMethodListRequest paymentMethodListRequest);

}
