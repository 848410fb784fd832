/*
 * Shows a dialog that takes a Club Cinépolis card number and submits it through a presenter to add
 * it as a payment method. Continuar clears the field error and passes the text to the presenter
 * created in onActivityCreated. The presenter replies through showNumberInvalid,
 * showProgressIndicator and showSuccessPayment. The isClubCinepolis flag is set by the caller and
 * kept across recreation in the saved state bundle, and it decides whether cancelling returns to
 * the rent payment dialog.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentClubCinepolisContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentClubCinepolisPresenter;
import com.ia.cinepolisklic.view.utils.Utils;

public class PaymentAddClubCinepolis extends DialogFragment implements PaymentClubCinepolisContact.View {

    @BindView(R.id.text_no_tarjeta_club_cinepolis)
    TextInputLayout mTextNoTarjetaClubCinepolis;
    @BindView(R.id.no_tarjeta_club_cinepolis)
    EditText mNoTarjetaClubCinepolis;

    private PaymentClubCinepolisContact.PaymentClubCinepolisListener mPaymentClubCinepolisListener;

    private ProgressDialog mProgressDialog;
    /**
     * When true, cancel only closes this dialog; when false and payment data exists, cancel
     * reopens PayRentDialog. It defaults to false.
     */
    private boolean isClubCinepolis;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the flag comes back from the bundle, and the current value serves as
        // the default if the key is absent.
        if (savedInstanceState != null) {
            isClubCinepolis = savedInstanceState.getBoolean("isClubCinepolis", isClubCinepolis);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_add_club_cinepolis, null);
        ButterKnife.bind(this, view);

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.payment_method_continuar);
        materialDialog.negativeText(R.string.payment_method_cancelar);
        materialDialog.negativeColor(getResources().getColor(R.color.text_hint));
        // With auto-dismiss off, the dialog stays open after Continuar so an invalid number can be
        // shown on the field.
        materialDialog.autoDismiss(false);
        materialDialog.onPositive((dialog, which) -> {
            Utils.hideErrorTextInputLayout(mTextNoTarjetaClubCinepolis);
            mPaymentClubCinepolisListener.sigInClubCinepilis(mNoTarjetaClubCinepolis.getText().toString());
        });
        materialDialog.onNegative((dialog, which) -> {
            dismiss();
            // Example: with the flag false and payment data present, the rent dialog reopens with
            // its isMiKlic value; with the flag true, or no payment data, the dialog just closes.
            if (((KlicApplication)getActivity().getApplicationContext()).getDataPayment() != null &&
                    !isClubCinepolis) {
                PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication)getActivity().getApplicationContext()).getDataPayment().isMiKlic());
                payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
            }
        });
        materialDialog.customView(view, false);

        return materialDialog.build();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPaymentClubCinepolisListener = new PaymentClubCinepolisPresenter(getActivity(), this, Injection.providePaymentMethodRepository());

        FirebaseAnalyticsKlic.newInstance(this.getContext())
                .screenEvent(ConstantsFirebaseAnalytics.Screens.METODO_CLUB_CINEPOLIS);
    }

    @Override
    public void showSuccessPayment() {
        ((KlicApplication)getActivity().getApplicationContext()).setFlagGetPayments(true);
        // On success, the entered card number is handed to the success dialog with an empty second
        // value and the CLUBCINEPOLIS label, and then this dialog closes.
        final PaymentMethodSuccessDialog methodSuccessDialog = PaymentMethodSuccessDialog.newInstance(mNoTarjetaClubCinepolis.getText().toString(), "", "CLUBCINEPOLIS");
        methodSuccessDialog.show(getFragmentManager(), PaymentMethodSuccessDialog.class.getName());
        this.dismiss();
    }

    @Override
    public void showNumberInvalid(final String message) {
        mTextNoTarjetaClubCinepolis.setError(message);
    }

    @Override
    public void showProgressIndicator(final Boolean state) {
        // true opens an indeterminate progress dialog; false dismisses the one from an earlier
        // true call.
        if (state) {
            this.setProgressState(state);
        } else {
            mProgressDialog.dismiss();
        }
    }

    private void setProgressState(final Boolean state) {
        mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.payment_method_agregando_metodo_pago), state);
    }

    /**
     * The flag is read when cancel is pressed, so it can be set any time before that;
     * onSaveInstanceState keeps it through recreation.
     */
    public void setClubCinepolis(boolean isClubCinepolis) {
        this.isClubCinepolis = isClubCinepolis;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreateDialog; renaming one without the other loses
        // the flag on recreation.
        outState.putBoolean("isClubCinepolis", isClubCinepolis);
    }

}
