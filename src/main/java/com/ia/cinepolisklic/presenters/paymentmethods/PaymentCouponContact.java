/*
 * Defines the contract between the coupon payment screen and its presenter. The view receives
 * callbacks for progress, the coupon check, the rental outcome and errors, and the listener
 * exposes two actions: checking a coupon and renting the movie.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import com.ia.cinepolisklic.model.paymentmethod.CheckCouponResponse;

public interface PaymentCouponContact {

    interface View{
        void showProgressIndicator(Boolean show);
        void showSuccessPaymentCoupon(CheckCouponResponse response);
        void showSuccessPayment();
        void showMessageErrorPayment(String mensaje, String codigo);
        void showMessageErrorPayment2(String mensaje);
        void showCodeInvalid(String mensjaError);
    }

    interface PaymentCouponListener{
        void sigInCoupon(String coupon);
        void rentMovieListener();
    }
}
