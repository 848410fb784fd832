/*
 * Adds a card as a payment method after validating it locally. sigInCard first runs
 * isValidUserCardData, a silent all-or-nothing check. Only if that passes is the request built and
 * sent; otherwise checkUserCardData runs the checks again to push per-field messages to the view.
 * The number, CVV and expiry rules all come from CardValidator, so the silent check and the
 * message path agree only while both call the same validators. A successful add is tracked in
 * analytics with the TC type.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.AddPaymentMethodRequest;
import com.ia.cinepolisklic.view.models.UserCard;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.cardvalidator.CardValidator;

public class PaymentCardCreditPresenter implements PaymentCardCreditContact.PaymentCardListener {

    private PaymentCardCreditContact.View mView;
    private PaymentMethodRepository mPaymentMethodRepository;
    private Context mContext;
    private UserLocalRepository mUserLocalRepository;

    public PaymentCardCreditPresenter(Context context, PaymentCardCreditContact.View view,
                                      PaymentMethodRepository paymentMethodRepository) {
        mContext = context;
        mView = view;
        mPaymentMethodRepository = paymentMethodRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }

    @Override
    public void sigInCard(UserCard userCard) {
        // Invalid input never reaches the repository; it only produces field messages through
        // checkUserCardData.
        if (isValidUserCardData(userCard)) {
            mView.showProgressIndicator(true);
            mPaymentMethodRepository.addPaymentMethod(getAddPaymentMethodRequest(userCard))
            .subscribe(addPaymentMethodResponse -> {
                mView.showProgressIndicator(false);
                 if (addPaymentMethodResponse.isSuccess(addPaymentMethodResponse.getResponse())){
                     mView.showSuccessPayment();
                     FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(
                             ConstantsFirebaseAnalytics.PaymentMethods.ADD_PAYMENT,
                             ConstantsFirebaseAnalytics.PaymentMethods.TC);
                 } else {
                     // A rejected card shows the server's own message text rather than a resource
                     // string.
                     mView.showCardInvalid(addPaymentMethodResponse.getResponse().getMessage());
                 }
            }, throwable -> {
                // Network exceptions show their own message; other failures get the generic string
                // formatted with Error101.
                if(throwable instanceof CinepolisNetworkException)
                    mView.showMessageError(throwable.getMessage());
                else  mView.showMessageError(CodeErros.Code.Error101.getFormatStr(mContext.getString(R.string.error_generic)));
                mView.showProgressIndicator(false);
            });
        } else
            checkUserCardData(userCard);
    }

    private AddPaymentMethodRequest getAddPaymentMethodRequest(UserCard userCard) {
        AddPaymentMethodRequest addPaymentMethodRequest = new AddPaymentMethodRequest();
        AddPaymentMethodRequest.Params params = new AddPaymentMethodRequest.Params();

        addPaymentMethodRequest.setHeader(new Header());
        // Card number, CVV, month and name are sent as entered in the form, and the type is fixed
        // to VISA-MC.
        params.setUserId(mUserLocalRepository.getUserId());
        params.setCardID(userCard.getUserCard());
        params.setCvv(userCard.getCcv());
        // The month is sent as typed, while the year below is widened: "25" parses to 25, plus
        // 2000 gives 2025, sent as the string "2025".
        params.setMonth(userCard.getExpirationMonth());
        // Expiration year is entered with two digits
        params.setYear("" + (Integer.parseInt(userCard.getExpirationYear()) + 2000));
        params.setName(userCard.getUserName());
        params.setType("VISA-MC");
        params.setEmail(mUserLocalRepository.getUserEmail());
        addPaymentMethodRequest.setParams(params);

        return addPaymentMethodRequest;
    }

    private boolean isValidUserCardData(UserCard userCard) {
        boolean valid = false;
        Integer monthExpe = 0;
        Integer yearExpe = 0;
        String userName = userCard.getUserName();
        String card = userCard.getUserCard();
        String year = userCard.getExpirationYear();
        String month = userCard.getExpirationMonth();
        String ccv = userCard.getCcv();

        // Parsing happens only when both date fields are filled, so empty strings never reach
        // parseInt; otherwise both stay 0, and the emptiness tests in the condition below fail
        // first anyway.
        if (!month.isEmpty() && !year.isEmpty()) {
            monthExpe = Integer.parseInt(month);
            yearExpe = Integer.parseInt(year);
        }

        // The && chain short-circuits, so the validators run only on non-empty values; the CVV is
        // checked against the card number, and the expiry against the parsed month and year.
        if (!userName.isEmpty() && !card.isEmpty() && !month.isEmpty() && !year.isEmpty()
                && !ccv.isEmpty() && CardValidator.validateNumber(card) &&
                CardValidator.validateCVV(ccv, card) && CardValidator.validateExpiryDate(monthExpe, yearExpe))
            return true;

        return valid;
    }

    /**
     * Called only after the silent check has failed; it shows a message for each failing field, so
     * several errors can appear at once.
     */
    private void checkUserCardData(UserCard userCard) {
        Integer monthExpe = 0;
        Integer yearExpe = 0;
        String year = userCard.getExpirationYear();
        String month = userCard.getExpirationMonth();
        String ccv = userCard.getCcv();
        String card = userCard.getUserCard();

        if (!month.isEmpty() && !year.isEmpty()) {
            monthExpe = Integer.parseInt(month);
            yearExpe = Integer.parseInt(year);
        } else {
            // Month and year stay 0 here; isValidCard also flags the empty date and returns false,
            // so checkMonthAndYear never sees the zeros.
            mView.showDateInvalid(R.string.error_empty_expedy);
        }

        // The CVV and expiry checks run only once isValidCard finds every field filled and the
        // number and CVV valid; isValidCard never checks the expiry date, so checkMonthAndYear is
        // where that rule gets its message.
        if (isValidCard(userCard)) {
            checkCardCcv(ccv, card);
            checkMonthAndYear(monthExpe, yearExpe);
        }
    }

    private void checkCardCcv(String ccv, String card) {
        if (!isValidCardNumber(card)){
            mView.showNumberInvalid(R.string.error_card_number);
        } else if (!CardValidator.validateCVV(ccv, card)) {
            mView.showCodeInvalid(R.string.error_empty_code);
        }
    }

    private void checkMonthAndYear(int month, int year) {
        boolean isValidExpiryDate = CardValidator.validateExpiryDate(month, year);

        if (!isValidExpiryDate)
            mView.showDateInvalid(R.string.error_expiry_date);
    }

    /**
     * Checks are not exclusive, so a field can receive more than one call: an invalid number sends
     * error_card_number and error_empty_code, and an empty CVV then also sends
     * error_empty_insert_code.
     */
    private boolean isValidCard(UserCard userCard) {
        boolean isValid = true;

        // A failing number, or a CVV that does not match the card, marks both fields, since the
        // CVV rule depends on the number.
        if (!isValidCardNumber(userCard.getUserCard())) {
            mView.showNumberInvalid(R.string.error_card_number);
            mView.showCodeInvalid(R.string.error_empty_code);
            isValid = false;
        } else if (!CardValidator.validateCVV(userCard.getCcv(), userCard.getUserCard())) {
            mView.showNumberInvalid(R.string.error_card_number);
            mView.showCodeInvalid(R.string.error_empty_code);
            isValid = false;
        }

        if (userCard.getUserCard().isEmpty()) {
            mView.showNumberInvalid(R.string.error_empty_card);
            isValid = false;
        }

        if (userCard.getExpirationMonth().isEmpty() || userCard.getExpirationYear().isEmpty()) {
            mView.showDateInvalid(R.string.error_empty_expedy);
            isValid = false;
        }

        if (userCard.getCcv().isEmpty()) {
            mView.showCodeInvalid(R.string.error_empty_insert_code);
            isValid = false;
        }

        if (userCard.getUserName().isEmpty()) {
            mView.showName(R.string.error_empty_user_name_subscription);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Gives the number rule one call site, shared by checkCardCcv and isValidCard.
     */
    private boolean isValidCardNumber(String card) {
        return CardValidator.validateNumber(card);
    }
}
