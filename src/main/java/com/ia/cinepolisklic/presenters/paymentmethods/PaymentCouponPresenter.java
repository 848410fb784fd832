/*
 * Checks a discount coupon and rents a movie, reporting each step to the view. sigInCoupon sends
 * the coupon, user, file id and price for validation and passes a successful response to the view.
 * rentMovieListener sends the rental request, which uses the coupon data stored on the application
 * object when present and the plain DataPayment ppv and price otherwise. File and media ids come
 * from the application object and fall back to the context cast as DetailMovieActivity. A
 * successful rental logs ecommerce and payment analytics and adds the movie name to the Pinpoint
 * endpoint profile.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.ecommerce.AnalyticsEcommerce;
import com.ia.cinepolisklic.model.ecommerce.EcommerceInfo;
import com.ia.cinepolisklic.model.paymentmethod.CheckCouponRequest;
import com.ia.cinepolisklic.model.paymentmethod.CheckCouponResponse;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieResponse;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.Collections;

public class PaymentCouponPresenter implements PaymentCouponContact.PaymentCouponListener{

    private Context mContext;
    private PaymentCouponContact.View mView;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;
    private DataPayment mDataPayment;
    private boolean isCupon;

    public PaymentCouponPresenter(Context context, PaymentCouponContact.View view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);

        // mDataPayment is read once here. If the application later replaces its DataPayment
        // instance, rentMovieListener still uses this one, while getCheckCouponRequest reads
        // getDataPayment() afresh.
        mDataPayment = ((KlicApplication)mContext.getApplicationContext()).getDataPayment();
    }

    @Override
    public void sigInCoupon(String coupon) {
        // Both the success and error callbacks hide this indicator, so it is off after any
        // outcome.
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.checkCoupon(getCheckCouponRequest(coupon)).
                subscribe((CheckCouponResponse checkCouponResponse) ->{
                    mView.showProgressIndicator(false);
                    // A response that arrives but is not successful shows the fixed invalid-coupon
                    // string. Network exceptions show their own message, and other throwables show
                    // the generic message formatted with Error106.
                    if(checkCouponResponse.isSuccess(checkCouponResponse.getResponse())){
                        mView.showSuccessPaymentCoupon(checkCouponResponse);
                    }else{
                        mView.showCodeInvalid(mContext.getString(R.string.payment_method_cupon_invalido));
                    }
                },(Throwable throwable)-> {
                    mView.showProgressIndicator(false);
                    if(throwable instanceof CinepolisNetworkException){
                        mView.showCodeInvalid(throwable.getMessage());
                    }else{
                        mView.showCodeInvalid(CodeErros.Code.Error106.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    /**
     * The user id and file id are sent as integers, so the stored strings must be numeric for
     * Integer.parseInt. When the application has no file set, the context is cast to
     * DetailMovieActivity, so the presenter must be built with that activity in that case.
     */
    private CheckCouponRequest getCheckCouponRequest(String coupon){
        CheckCouponRequest checkCouponRequest = new CheckCouponRequest();
        CheckCouponRequest.Params params = new CheckCouponRequest.Params();
        params.setCoupon(coupon);
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setFile(Integer.parseInt(((KlicApplication)mContext.getApplicationContext()).getFile() != null ?
                ((KlicApplication)mContext.getApplicationContext()).getFile():
                ((DetailMovieActivity)mContext).getFile()));

        // The price is read from the application's current DataPayment at request time and sent as
        // the same string.
        params.setPrice(((KlicApplication)mContext.getApplicationContext()).getDataPayment().getPrice());

        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setDeviceId(mUserLocalRepository.getUDID());
        checkCouponRequest.setHeader(new Header());
        checkCouponRequest.setParams(params);
        return checkCouponRequest;
    }

    /**
     * Analytics bracket the rental: initEcommerce runs before the request, and ecommerce,
     * paymentMethod and the Pinpoint update run only after a successful response.
     */
    @Override
    public void rentMovieListener() {

        // Analytics
        FirebaseAnalyticsKlic.newInstance(mContext).initEcommerce(new EcommerceInfo("MXN",mDataPayment.getPrice(),
                ((KlicApplication)mContext.getApplicationContext()).getTypePurchase(),
                ((KlicApplication)mContext.getApplicationContext()).getNameMovie()));


        mView.showProgressIndicator(true);
        // No card is used here, so the payment id and CVC are passed as empty strings and go out
        // as empty paymentMethodId and cv2 values.
        mPaymentMethodRepository.rentMovie(getRentMovieRequest("", "")).
                subscribe((RentMovieResponse rentMovieResponse) ->{
                    mView.showProgressIndicator(false);
                    if(rentMovieResponse.isSuccess(rentMovieResponse.getResponse())){
                        mView.showSuccessPayment();
                        FirebaseAnalyticsKlic.newInstance(mContext).ecommerce(new AnalyticsEcommerce(null,null,"MXN",mDataPayment.getPrice(),
                                ((KlicApplication)mContext.getApplicationContext()).getTypePurchase(),
                                ((KlicApplication)mContext.getApplicationContext()).getNameMovie(),
                                rentMovieResponse.getResponse().getTransactionId()+"",
                                ConstantsFirebaseAnalytics.PaymentMethods.CUPON));

                        // The stored price string is converted to a number here; for example,
                        // "49.00" becomes 49.0.
                        FirebaseAnalyticsKlic.newInstance(mContext)
                                .paymentMethod(Double.parseDouble(mDataPayment.getPrice()),
                                ConstantsFirebaseAnalytics.Events.CUPON);
                        registerAttributesPinPoint();

                    }else{
                        // The failure message is paired with the response's transaction id so the
                        // view can show both.
                        mView.showMessageErrorPayment(mContext.getString(R.string.payment_method_error_transaccion),
                                rentMovieResponse.getResponse().getTransactionId());
                    }
                },(Throwable throwable)-> {
                    mView.showProgressIndicator(false);
                    // Thrown errors go to showMessageErrorPayment2, which takes only a message.
                    // Non-network throwables use the generic message formatted with Error130.
                    if(throwable instanceof CinepolisNetworkException){
                        mView.showMessageErrorPayment2(throwable.getMessage());
                    }else{
                        mView.showMessageErrorPayment2(CodeErros.Code.Error130.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    private RentMovieRequest getRentMovieRequest(String paymentId, String CVC){
        RentMovieRequest rentMovieRequest = new RentMovieRequest();
        Header header = new Header();
        // The device value in the header depends on a boolean resource, so it follows whichever
        // resource configuration is active.
        if(mContext.getResources().getBoolean(R.bool.device)){
            header.setDevice("31");
        }else {
            header.setDevice("32");
        }
        rentMovieRequest.setHeader(header);

        RentMovieRequest.Params params = new RentMovieRequest.Params();
        // Coupon data on the application object takes priority. When it is present, its ppv, its
        // price (turned into a string with +"") and its coupon code are sent, and isCupon is set.
        // Otherwise ppv is parsed from the DataPayment string and its price is sent unchanged,
        // with no coupon.
        if(((KlicApplication)mContext.getApplicationContext()).getDataPaymentCoupon() != null){
            isCupon=true;
            params.setPpv(((KlicApplication)mContext.getApplicationContext()).getDataPaymentCoupon().getPpv());
            params.setPrice(((KlicApplication)mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()+"");
            params.setCoupon(((KlicApplication)mContext.getApplicationContext()).getDataPaymentCoupon().getCoupon());
        }else {
            params.setPpv(Integer.parseInt(mDataPayment.getPpv()));
            params.setPrice(mDataPayment.getPrice());
        }

        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setDeviceId(mUserLocalRepository.getUDID());
        params.setCv2(CVC);
        params.setPaymentMethodId(paymentId);
        // The file id and media id use the same fallback as getCheckCouponRequest: the application
        // value first, then DetailMovieActivity. Both must parse as integers.
        params.setFileId(Integer.parseInt(((KlicApplication)mContext.getApplicationContext()).getFile() != null ?
                ((KlicApplication)mContext.getApplicationContext()).getFile():
                ((DetailMovieActivity)mContext).getFile()));
        params.setiMedia(Integer.parseInt(((KlicApplication)mContext.getApplicationContext()).getMediaId() != null ?
                ((KlicApplication)mContext.getApplicationContext()).getMediaId():
                ((DetailMovieActivity)mContext).getMediaId()));
        rentMovieRequest.setParams(params);
        return rentMovieRequest;
    }

    /**
     * Sets "transactionMovie" to a one-element list holding the current movie name. The following
     * updateEndpointProfile call pushes the change to the endpoint profile.
     */
    private void registerAttributesPinPoint(){
        TargetingClient targetingClient = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient();
        targetingClient.addAttribute("transactionMovie", Collections.singletonList(((KlicApplication)mContext.getApplicationContext()).getNameMovie()));
        targetingClient.updateEndpointProfile();
    }
}
