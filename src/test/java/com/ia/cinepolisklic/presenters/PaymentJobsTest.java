/*
 * Drives card registration, renting and the rental history through their presenters against the
 * servers JobTest starts. Billing answers unpaid unless a test sets the static Backend.paid flag,
 * and each such test restores it in a finally block so later tests in the run still see unpaid.
 * Renting needs a signed-in user, a stored card and the rent details set on the shared
 * KlicApplication first. rentWithCard does these in that order and hands back the view that gets
 * the rent answer.
 */
package com.ia.cinepolisklic.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditPresenter;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentGetCardCreditPresenter;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentMethodSuccessPresenter;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentSuccessContact;
import com.ia.cinepolisklic.presenters.rents.HistorialRentasContract;
import com.ia.cinepolisklic.presenters.rents.HistorialRentasPresenter;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.models.RentalsInfo;
import com.ia.cinepolisklic.view.models.UserCard;

import org.junit.Test;

import java.util.List;

import stubserver.Backend;

/**
 * Payment methods, renting and the rental history, run by their presenters against the backend
 * stand-in, whose billing answers unpaid.
 */
public class PaymentJobsTest extends JobTest {

    /**
     * Builds a card for Ana Ruiz expiring in month 12 of the given two-digit year with CCV 123;
     * callers vary only the number and year.
     */
    static UserCard card(String number, String year) {
        UserCard card = new UserCard();
        card.setUserName("Ana Ruiz");
        card.setUserCard(number);
        card.setExpirationMonth("12");
        card.setExpirationYear(year);
        card.setCcv("123");
        return card;
    }

    /**
     * Reads the stored payment methods straight from the repository for the user id in the local
     * store, so a user must be signed in first. first idles the main looper for the answer, and
     * the test fails after its wait if the call errors instead.
     */
    static List<PaymentMethodListResponse.Response.MethodsItem> methods() throws InterruptedException {
        GetPaymentMethodRequest request = new GetPaymentMethodRequest();
        request.setHeader(new Header());
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(local().getUserId());
        request.setParams(params);
        return ViewRecorder.first(Injection.providePaymentMethodRepository().getPaymentMethod(request))
                .getResponse().getMethodsList();
    }

    /**
     * Signs in, adds a card and rents "Cielo de cobre" in SD with it, as the detail screen and the
     * card dialog do; returns the card dialog's view, which gets the answer.
     */
    static ViewRecorder rentWithCard(String email) throws InterruptedException {
        signIn(email);
        ViewRecorder added = new ViewRecorder();
        new PaymentCardCreditPresenter(context(), added.view(PaymentCardCreditContact.View.class),
                Injection.providePaymentMethodRepository()).sigInCard(card("4111111111111111", "40"));
        // The card must be stored before methods() is asked for its id below.
        added.await("showSuccessPayment");
        KlicApplication app = (KlicApplication) context();
        // These values stay on the application object across tests, so every rent path here sets
        // them again right before renting; media 1002 is the title "Cielo de cobre".
        app.setDataPayment(new DataPayment(false, "1", 1, "39"));
        app.setFile("10021");
        app.setMediaId("1002");
        ViewRecorder view = new ViewRecorder();
        // The fresh user holds only the card added above, so the first method is that card, and
        // "123" matches its CCV.
        new PaymentGetCardCreditPresenter(context(), view.view(PaymentCardCreditContact.GetCardView.class),
                Injection.providePaymentMethodRepository()).rentMovieListener(methods().get(0).getId(), "123");
        // The view is returned before any await, so each caller picks which outcome to wait for:
        // success or payment error.
        return view;
    }

    @Test
    public void rentIsAnsweredUnpaidAndNothingIsRented() throws InterruptedException {
        ViewRecorder rent = rentWithCard("renta@example.com");
        // The error arrives as a string resource id. got then checks only this rent view, so the
        // card dialog's earlier showSuccessPayment does not count.
        assertEquals(R.string.payment_method_error_transaccion, rent.await("showMessageErrorPayment")[0]);
        assertFalse(rent.got("showSuccessPayment"));

        ViewRecorder history = new ViewRecorder();
        new HistorialRentasPresenter(context(), history.view(HistorialRentasContract.View.class),
                Injection.provideMovieMultimediaRepository()).getRentalsListener();
        // With nothing rented, the history presenter reports an error and sends no list.
        history.await("showMessageError");
        assertFalse(history.got("showSendMoviesRentals"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paidRentShowsInTheRentalHistory() throws InterruptedException {
        Backend.paid = true;
        try {
            // The success is awaited inside the try so the flag stays set until the rent has been
            // answered.
            rentWithCard("historial@example.com").await("showSuccessPayment");
        } finally {
            Backend.paid = false;
        }
        ViewRecorder history = new ViewRecorder();
        new HistorialRentasPresenter(context(), history.view(HistorialRentasContract.View.class),
                Injection.provideMovieMultimediaRepository()).getRentalsListener();
        List<RentalsInfo> rentals = (List<RentalsInfo>) history.await("showSendMoviesRentals")[0];
        assertEquals(1, rentals.size());
        assertEquals("Cielo de cobre", rentals.get(0).getNameMovie());
        // The reference is the media id set by rentWithCard, and SD is the quality it rented.
        assertEquals("1002", rentals.get(0).getReferencia());
        assertEquals("SD", rentals.get(0).getQuality());
    }

    @Test
    public void paidRentConfirmedWithoutAStoredMethodIsNotReportedAsFailed() throws InterruptedException {
        // No card is added here, so the rent goes through the success presenter with only a method
        // type.
        signIn("directa@example.com");
        KlicApplication app = (KlicApplication) context();
        app.setDataPayment(new DataPayment(false, "1", 1, "39"));
        app.setFile("10021");
        app.setMediaId("1002");
        ViewRecorder view = new ViewRecorder();
        Backend.paid = true;
        try {
            new PaymentMethodSuccessPresenter(context(), view.view(PaymentSuccessContact.View.class),
                    Injection.providePaymentMethodRepository(), "VISA-MC").getRentMovieListener();
            view.await("showSuccessPayment");
        } finally {
            Backend.paid = false;
        }
        assertFalse(view.got("showMessageErrorPayment2"));
    }

    @Test
    public void cardIsCheckedThenAdded() throws InterruptedException {
        signIn("tarjeta@example.com");
        ViewRecorder refused = new ViewRecorder();
        new PaymentCardCreditPresenter(context(), refused.view(PaymentCardCreditContact.View.class),
                Injection.providePaymentMethodRepository()).sigInCard(card("4111111111111112", "40"));
        // This number differs from the accepted one only in its last digit; the presenter refuses
        // it and shows no progress indicator.
        refused.await("showNumberInvalid");
        assertFalse(refused.got("showProgressIndicator"));

        ViewRecorder view = new ViewRecorder();
        new PaymentCardCreditPresenter(context(), view.view(PaymentCardCreditContact.View.class),
                Injection.providePaymentMethodRepository()).sigInCard(card("4111111111111111", "40"));
        view.await("showSuccessPayment");
        List<PaymentMethodListResponse.Response.MethodsItem> methods = methods();
        // The listed method carries the card's type and, as ref, the last four digits of
        // 4111111111111111, that is 1111.
        assertEquals("VISA-MC", methods.get(0).getType());
        assertEquals("1111", methods.get(0).getRef());
    }
}
