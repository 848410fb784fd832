/*
 * Wraps the payment endpoints so that callers get Observables that are already scheduled. The
 * class implements PaymentMethodApiService itself, so it can stand in wherever that interface is
 * expected, and each method delegates to the inherited mApiService of the same type. The two
 * protected overrides give ApiClient the interface class and the base URL. Every call then applies
 * the same pair of operators: the request runs on the IO scheduler, and its result or error is
 * delivered on the Android main thread.
 */
package com.ia.cinepolisklic.data.services.paymentmethod;

import com.ia.cinepolisklic.data.services.ApiClient;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentMethodClient extends ApiClient<PaymentMethodApiService> implements PaymentMethodApiService {

    /**
     * Tells ApiClient which interface type mApiService must implement. It has to match the generic
     * parameter in the class declaration.
     */
    @Override
    protected Class<PaymentMethodApiService> getApiService() {
        return PaymentMethodApiService.class;
    }

    /**
     * Relative endpoint paths are appended after this prefix, which is why it ends in a slash.
     * rentMovie is unaffected by it because its interface path is absolute.
     */
    @Override
    protected String getUrl() {
        return "https://api.example/api/v1/prod/";
    }

    @Override
    public Observable<AddPaymentMethodResponse> addPaymentMethod(@Body AddPaymentMethodRequest addPaymentMethodRequest) {
        // subscribeOn moves the subscription, and with it the HTTP call, onto the IO pool.
        // observeOn hands the emissions to the main thread, so any operators a caller chains after
        // this run on the main thread too.
        return mApiService.addPaymentMethod(addPaymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetPaymentMethodResponse> getPaymentMethod(@Body GetPaymentMethodRequest getPaymentMethodRequest) {
        return mApiService.getPaymentMethod(getPaymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RemovePaymentMethodResponse> removePaymentMethod(@Body RemovePaymentMethodRequest removePaymentMethodRequest) {
        return mApiService.removePaymentMethod(removePaymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This client's base URL is v1, but the absolute path declared on the interface still sends
     * the rental request to the v2 endpoint.
     */
    @Override
    public Observable<RentMovieResponse> rentMovie(@Body RentMovieRequest rentMovieRequest) {
        return mApiService.rentMovie(rentMovieRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetPointsClubCinepolisResponse> getPointsClubCinepolis(@Body GetPointsClubCinepolisRequest getPointsClubCinepolisRequest) {
        return mApiService.getPointsClubCinepolis(getPointsClubCinepolisRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<CheckCouponResponse> checkCoupon(@Body CheckCouponRequest checkCouponRequest) {
        return mApiService.checkCoupon(checkCouponRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<PaypalGetTokenResponse> paypalGetToken(@Body PaypalGetTokenRequest paypalGetTokenRequest) {
        return mApiService.paypalGetToken(paypalGetTokenRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<PaypalGetPayerResponse> paypalGetPayer(@Body PaypalGetPayerRequest paypalGetPayerRequest) {
        return mApiService.paypalGetPayer(paypalGetPayerRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<EditPaymentExperationResponse> editPaymentExperation(@Body EditPaymentExperationRequest editPaymentExperationRequest) {
        return mApiService.editPaymentExperation(editPaymentExperationRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<PaymentMethodListResponse> getPaymentMethodList(PaymentMethodListRequest paymentMethodListRequest) {
        return mApiService.getPaymentMethodList(paymentMethodListRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
