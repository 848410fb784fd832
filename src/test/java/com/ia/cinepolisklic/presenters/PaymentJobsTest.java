package com.ia.cinepolisklic.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditPresenter;
import com.ia.cinepolisklic.view.models.UserCard;

import org.junit.Test;

import java.util.List;

/**
 * Payment methods, renting and the rental history, run by their presenters against the backend
 * stand-in, whose billing answers unpaid.
 */
public class PaymentJobsTest extends JobTest {

    static UserCard card(String number, String year) {
        UserCard card = new UserCard();
        card.setUserName("Ana Ruiz");
        card.setUserCard(number);
        card.setExpirationMonth("12");
        card.setExpirationYear(year);
        card.setCcv("123");
        return card;
    }

    @Test
    public void cardIsCheckedThenAdded() throws InterruptedException {
        signIn("tarjeta@example.com");
        ViewRecorder refused = new ViewRecorder();
        new PaymentCardCreditPresenter(context(), refused.view(PaymentCardCreditContact.View.class),
                Injection.providePaymentMethodRepository()).sigInCard(card("4111111111111112", "40"));
        refused.await("showNumberInvalid");
        assertFalse(refused.got("showProgressIndicator"));

        ViewRecorder view = new ViewRecorder();
        new PaymentCardCreditPresenter(context(), view.view(PaymentCardCreditContact.View.class),
                Injection.providePaymentMethodRepository()).sigInCard(card("4111111111111111", "40"));
        view.await("showSuccessPayment");
        GetPaymentMethodRequest request = new GetPaymentMethodRequest();
        request.setHeader(new Header());
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(local().getUserId());
        request.setParams(params);
        List<PaymentMethodListResponse.Response.MethodsItem> methods = ViewRecorder.first(
                Injection.providePaymentMethodRepository().getPaymentMethod(request)).getResponse().getMethodsList();
        assertEquals("VISA-MC", methods.get(0).getType());
        assertEquals("1111", methods.get(0).getRef());
    }
}
