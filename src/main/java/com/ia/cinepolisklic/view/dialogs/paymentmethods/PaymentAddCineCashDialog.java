/*
 * Shows a dialog that takes a Cinépolis id and a password to add CineCash as a payment method. The
 * positive button clears old errors and hands both strings to a presenter built in
 * onActivityCreated. The presenter answers through the View methods here: they set field errors,
 * show a general error line, toggle a progress dialog, or on success open a confirmation dialog
 * and close this one. Cancel closes this dialog and, when the application holds payment data,
 * reopens the rent payment dialog.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCineCashContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCineCashPresenter;
import com.ia.cinepolisklic.view.models.CineCashModel;
import com.ia.cinepolisklic.view.utils.Utils;

public class PaymentAddCineCashDialog extends DialogFragment implements PaymentCineCashContact.View {

    @BindView(R.id.content_cine_cash)
    LinearLayout mContentCineCash;
    @BindView(R.id.text_cinepolis_id)
    TextInputLayout mTextCinepolisId;
    @BindView(R.id.text_password)
    TextInputLayout mTextPaswword;
    @BindView(R.id.cinepolis_id)
    EditText mCinepolisId;
    @BindView(R.id.password)
    EditText mPaswword;
    @BindView(R.id.text_error)
    TextView mTextError;

    /**
     * Presenter that receives the credentials on submit; it stays null until onActivityCreated
     * runs.
     */
    private PaymentCineCashContact.PaymentCineCashsListener mPaymentCineCashsListener;
    /**
     * Created by showProgressIndicator(true) and dismissed by showProgressIndicator(false), so a
     * false call expects an earlier true call.
     */
    private ProgressDialog mProgressDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_cine_cash, null);
        ButterKnife.bind(this, view);

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.payment_method_continuar);
        materialDialog.negativeText(R.string.payment_method_cancelar);
        materialDialog.negativeColor(getResources().getColor(R.color.text_hint));
        // The buttons do not close the dialog on their own, so it stays open after Continuar while
        // the presenter reports errors; cancel calls dismiss explicitly.
        materialDialog.autoDismiss(false);
        materialDialog.onPositive((dialog, which) -> {
            // Errors from the previous attempt are hidden before each submission, so only the
            // presenter's new answer shows.
            mTextError.setVisibility(View.GONE);
            Utils.hideErrorTextInputLayout(mTextCinepolisId);
            Utils.hideErrorTextInputLayout(mTextPaswword);
            mPaymentCineCashsListener.sigInCineCash(new CineCashModel(mCinepolisId.getText().toString(), mPaswword.getText().toString()));
        });
        materialDialog.onNegative((dialog, which) -> {
            dismiss();
            PayRentDialog payRentDialog;
            // Without payment data in the application, the dialog just closes and does not return
            // to the rent dialog.
            if (((KlicApplication)getActivity().getApplicationContext()).getDataPayment() != null) {
                payRentDialog = PayRentDialog.newInstance(((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
                payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
            }
        });
        materialDialog.customView(view, false);

        return materialDialog.build();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPaymentCineCashsListener = new PaymentCineCashPresenter(getActivity(), this, Injection.providePaymentMethodRepository());

        FirebaseAnalyticsKlic.newInstance(this.getContext())
                .screenEvent(ConstantsFirebaseAnalytics.Screens.METODO_CINECASH);
    }

    @Override
    public void showSuccessPayment() {
        ((KlicApplication)getActivity().getApplicationContext()).setFlagGetPayments(true);
        // The typed id goes to the success dialog together with an empty second value and the
        // CINECASH type label, and then this dialog closes.
        final PaymentMethodSuccessDialog methodSuccessDialog = PaymentMethodSuccessDialog.newInstance(mCinepolisId.getText().toString(), "", "CINECASH");
        methodSuccessDialog.show(getFragmentManager(), PaymentMethodSuccessDialog.class.getName());
        this.dismiss();
    }

    @Override
    public void showErrorCineCashId(@StringRes final int message) {
        mTextCinepolisId.setError(getString(message));
    }

    @Override
    public void showErrorCineCashPassword(@StringRes final int message) {
        mTextPaswword.setError(getString(message));
    }

    @Override
    public void showErrorCineCash(@StringRes final int message) {
        // The shared error line was hidden on submit, so it reappears only when the presenter
        // reports a general failure.
        mTextError.setVisibility(View.VISIBLE);
        mTextError.setText(getString(message));
    }

    @Override
    public void showProgressIndicator(final Boolean state) {
        // true opens an indeterminate progress dialog; false dismisses the one stored in
        // mProgressDialog.
        if (state) {
            this.setProgressState(state);
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessageError(final String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    private void setProgressState(final Boolean state) {
        // The fourth argument of ProgressDialog.show is the indeterminate flag, so state true
        // gives a spinner with no progress value.
        mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.payment_method_agregando_metodo_pago), state);
    }
}
