/*
 * Declares the payment endpoints as a Retrofit interface. PaymentMethodClient implements it and
 * forwards each call to an inherited instance of this same interface, adding thread scheduling on
 * the way. Each method is a POST that serializes its request object as the body and delivers its
 * typed response through an RxJava Observable. That Observable issues its request only once it is
 * subscribed.
 */
package com.ia.cinepolisklic.data.services.paymentmethod;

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

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PaymentMethodApiService {

    /**
     * Relative paths without a leading slash are appended to the base URL's path. A leading slash
     * would resolve from the host root instead and drop the version prefix.
     */
    @POST("internal/api/addPaymentMethod")
    Observable<AddPaymentMethodResponse> addPaymentMethod(@Body AddPaymentMethodRequest addPaymentMethodRequest);

    @POST("internal/api/getPaymentMethod")
    Observable<GetPaymentMethodResponse> getPaymentMethod(@Body GetPaymentMethodRequest getPaymentMethodRequest);

    @POST("internal/api/removePaymentMethod")
    Observable<RemovePaymentMethodResponse> removePaymentMethod(@Body RemovePaymentMethodRequest removePaymentMethodRequest);

    /**
     * An absolute URL here overrides the base URL. So rentMovie reaches the v2 path, while every
     * other method in this interface resolves against the client's v1 base.
     */
    @POST("https://api.example/api/v2/prod/internal/api/rentMovie")
    Observable<RentMovieResponse> rentMovie(@Body RentMovieRequest rentMovieRequest);

    @POST("internal/api/getPointsClubCinepolis")
    Observable<GetPointsClubCinepolisResponse> getPointsClubCinepolis(@Body GetPointsClubCinepolisRequest getPointsClubCinepolisRequest);

    @POST("internal/api/checkCoupon")
    Observable<CheckCouponResponse> checkCoupon(@Body CheckCouponRequest checkCouponRequest);

    @POST("internal/api/paypalGetToken")
    Observable<PaypalGetTokenResponse> paypalGetToken(@Body PaypalGetTokenRequest paypalGetTokenRequest);

    @POST("internal/api/paypalGetPayer")
    Observable<PaypalGetPayerResponse> paypalGetPayer(@Body PaypalGetPayerRequest paypalGetPayerRequest);

    /**
     * The request goes to editPaymentExpiration, exactly as written in the path. Renaming the Java
     * method changes nothing on the wire; editing the path string does.
     */
    @POST("internal/api/editPaymentExpiration")
    Observable<EditPaymentExperationResponse> editPaymentExperation(@Body EditPaymentExperationRequest editPaymentExperationRequest);

    /**
     * The server matches this path as written, all in lower case, unlike the camel-case names of
     * the other endpoints.
     */
    @POST("internal/api/paymentmethodlist")
    Observable<PaymentMethodListResponse> getPaymentMethodList(@Body PaymentMethodListRequest paymentMethodListRequest);
}
