/*
 * Collects a credit card's number, expiry month and year, CVC and holder name, and sends them to
 * PaymentCardCreditPresenter for registration. onCreateDialog binds the form and wires two
 * buttons: accept clears errors and calls sigInCard, cancel goes back to PayRentDialog.
 * onActivityCreated creates the presenter and builds the terms-and-privacy line. The presenter
 * answers through the view methods: errors on specific fields, a Toast, a ProgressDialog toggle,
 * or showSuccessPayment, which flags payments for reload and opens PaymentMethodSuccessDialog.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditPresenter;
import com.ia.cinepolisklic.view.activitys.AvisoDePrivacidadActivity;
import com.ia.cinepolisklic.view.activitys.TerminosDeUsoActivity;
import com.ia.cinepolisklic.view.models.UserCard;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;

import org.apmem.tools.layouts.FlowLayout;

public class PaymentAddCardCreditDialog extends DialogFragment implements PaymentCardCreditContact.View {

    @BindView(R.id.text_numero_tarjeta)
    TextInputLayout mTextNumeroTarjeta;
    @BindView(R.id.numero_tarjeta)
    EditText mNumeroTarjeta;
    @BindView(R.id.text_fecha_vencimiento_mes)
    TextInputLayout mTextFechaVencimientoMes;
    @BindView(R.id.fecha_vencimiento_mes)
    EditText mFechaVencimientoMes;
    @BindView(R.id.text_fecha_vencimiento_ano)
    TextInputLayout mTextFechaVencimientoAno;
    @BindView(R.id.fecha_vencimiento_ano)
    EditText mFechaVencimientoAno;
    @BindView(R.id.text_cvc)
    TextInputLayout mTextCvc;
    @BindView(R.id.cvc)
    EditText mCvc;
    @BindView(R.id.text_titular)
    TextInputLayout mTextTitular;
    @BindView(R.id.titular)
    EditText mTitular;
    @BindView(R.id.content_terminos_y_avisos)
    FrameLayout mContentTerminosAvisos;

    /**
     * A new ProgressDialog is created by each setProgressState call and dismissed by
     * showProgressIndicator(false).
     */
    private ProgressDialog progressDialogSignIn;
    /**
     * Null until onActivityCreated, yet the accept button calls it, so the form relies on that
     * lifecycle order.
     */
    private PaymentCardCreditContact.PaymentCardListener mPaymentCardListener;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_card_credit, null);
        ButterKnife.bind(this, view);
        // The number field gets a formatting watcher; the text may therefore contain spaces, which
        // getUserDataCard and showSuccessPayment strip out.
        mNumeroTarjeta.addTextChangedListener(new Utils.FourDigitCardFormatWatcher());
        MaterialDialog.Builder mMaterialDialog = new MaterialDialog.Builder(getContext());
        mMaterialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        mMaterialDialog.positiveText(R.string.payment_method_aceptar);
        mMaterialDialog.negativeText(R.string.payment_method_cancelar);
        mMaterialDialog.negativeColor(getResources().getColor(R.color.text_hint));
        // With autoDismiss off, the dialog stays open after accept so that presenter errors can
        // appear on the fields. It closes only on success or on cancel.
        mMaterialDialog.autoDismiss(false);
        // Clearing errors first means a field corrected since the last attempt no longer shows a
        // stale message.
        mMaterialDialog.onPositive((dialog, which) -> {
            Utils.hideErrorTextInputLayout(mTextNumeroTarjeta);
            Utils.hideErrorTextInputLayout(mTextFechaVencimientoMes);
            Utils.hideErrorTextInputLayout(mTextFechaVencimientoAno);
            Utils.hideErrorTextInputLayout(mTextCvc);
            Utils.hideErrorTextInputLayout(mTextTitular);
            mPaymentCardListener.sigInCard(getUserDataCard());
        });
        // Dismisses this form first, then shows PayRentDialog built with the stored isMiKlic flag.
        mMaterialDialog.onNegative((dialog, which) -> {
            dismiss();
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
        });
        return mMaterialDialog.customView(view, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter gets the activity, this fragment as its view, and the payment method
        // repository.
        mPaymentCardListener = new PaymentCardCreditPresenter(getActivity(), this, Injection.providePaymentMethodRepository());

        // FlowLayout wraps the four 11sp pieces onto new lines when needed. The order is lead
        // text, underlined terms link, joining text, underlined privacy link.
        FlowLayout flLayoutTerminos = new FlowLayout(getActivity());
        CustomFontTextView persona = new CustomFontTextView(getContext());
        persona.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        persona.setTextColor(getResources().getColor(R.color.text_hint));
        persona.setText(getString(R.string.payment_method_si_continuas));
        flLayoutTerminos.addView(persona);

        CustomFontTextView izq = new CustomFontTextView(getContext());
        izq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        izq.setTextColor(getResources().getColor(R.color.text_hint));
        izq.setText(Html.fromHtml("<u>" + getString(R.string.payment_method_si_continuas_terminos) + "</u>"));
        izq.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), TerminosDeUsoActivity.class)));
        // The underline comes from both the <u> markup and the paint flag; der below relies on the
        // markup alone.
        izq.setPaintFlags(izq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        flLayoutTerminos.addView(izq);

        CustomFontTextView mid = new CustomFontTextView(getContext());
        mid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mid.setTextColor(getResources().getColor(R.color.text_hint));
        // The joining text is padded with spaces on both sides, so the two links do not touch it
        // when laid out.
        mid.setText(" " + getString(R.string.payment_method_si_continuas_y_el) + " ");
        flLayoutTerminos.addView(mid);

        CustomFontTextView der = new CustomFontTextView(getContext());
        der.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        der.setTextColor(getResources().getColor(R.color.text_hint));
        der.setText(Html.fromHtml("<u>" + getString(R.string.payment_method_si_continuas_aviso) + "</u>"));
        // Opens the privacy notice screen, just as the terms piece opens the terms screen.
        der.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), AvisoDePrivacidadActivity.class)));
        flLayoutTerminos.addView(der);
        // The finished line is added into the bound frame, under the form fields.
        mContentTerminosAvisos.addView(flLayoutTerminos);

        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.METODO_TARJETA_CREDITO);
    }

    /**
     * Builds a UserCard from the form with spaces removed from the number: "1234 5678" becomes
     * "12345678". An empty month or year puts an error on its layout and stores "", yet the card
     * is still returned and submitted. The name and CVC are passed on unchecked.
     */
    private UserCard getUserDataCard() {
        UserCard mUserCard = new UserCard();
        mUserCard.setUserName(mTitular.getText().toString());
        mUserCard.setUserCard(mNumeroTarjeta.getText().toString().replace(" ", ""));
        if (!mFechaVencimientoMes.getText().toString().isEmpty())
            mUserCard.setExpirationMonth(mFechaVencimientoMes.getText().toString());
        else {
            mTextFechaVencimientoMes.setError(getString(R.string.error_month_invalid));
            mUserCard.setExpirationMonth("");
        }
        if (!mFechaVencimientoAno.getText().toString().isEmpty())
            mUserCard.setExpirationYear(mFechaVencimientoAno.getText().toString());
        else {
            mTextFechaVencimientoAno.setError(getString(R.string.error_year_invalid));
            mUserCard.setExpirationYear("");
        }
        mUserCard.setCcv(mCvc.getText().toString());

        return mUserCard;
    }

    //region override Method SignIn CreditCard
    @Override
    public void showSuccessPayment() {
        ((KlicApplication) getActivity().getApplicationContext()).setFlagGetPayments(true);
        // The payment flag on KlicApplication is set before the success dialog opens. That dialog
        // gets the number with spaces stripped, the CVC, and the fixed type string "VISA-MC".
        PaymentMethodSuccessDialog paymentMethodsDialog = PaymentMethodSuccessDialog.newInstance(mNumeroTarjeta.getText().toString().replace(" ", ""),
                mCvc.getText().toString(), "VISA-MC");
        paymentMethodsDialog.show(getFragmentManager(), PaymentMethodSuccessDialog.class.getName());
        dismiss();
    }

    @Override
    public void showNumberInvalid(@StringRes int message) {
        mTextNumeroTarjeta.setErrorEnabled(true);
        mTextNumeroTarjeta.setError(getString(message));
    }


    @Override
    public void showCardInvalid(String message) {
        mTextNumeroTarjeta.setErrorEnabled(true);
        mTextNumeroTarjeta.setError(message);
    }

    @Override
    public void showDateInvalid(@StringRes int message) {
        // Marks both date layouts together, each with its own month or year message.
        mTextFechaVencimientoMes.setErrorEnabled(true);
        mTextFechaVencimientoAno.setErrorEnabled(true);
        mTextFechaVencimientoMes.setError(getString(R.string.error_month_invalid));
        mTextFechaVencimientoAno.setError(getString(R.string.error_year_invalid));
    }

    @Override
    public void showCodeInvalid(@StringRes int message) {
        mTextCvc.setErrorEnabled(true);
        mTextCvc.setError(getString(message));
    }

    @Override
    public void showName(@StringRes int message) {
        mTextTitular.setErrorEnabled(true);
        mTextTitular.setError(getString(message));
    }

    /**
     * true creates and shows a new ProgressDialog; false dismisses the one created last.
     */
    @Override
    public void showProgressIndicator(Boolean flag) {
        if (flag)
            setProgressState(true);
        else
            progressDialogSignIn.dismiss();
    }

    @Override
    public void showMessageError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private void setProgressState(Boolean show) {
        // The show flag is passed as ProgressDialog's indeterminate argument, with no title and
        // the adding-payment-method message.
        progressDialogSignIn = ProgressDialog.show(
                getContext(), null, getString(R.string.payment_method_agregando_metodo_pago), show);
    }
    //endregion


}
