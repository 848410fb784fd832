/*
 * Shows a dialog where the user types a coupon code, has it checked by the presenter, and then
 * redeems it. A code of six or more characters schedules a check after four seconds without
 * typing, and each new keystroke cancels the pending check and starts the wait again. The
 * presenter answers through the view methods below. A valid coupon is stored on the application
 * object and flagged as checked, and it is marked free when its price is zero. The redeem button
 * then opens PayRentDialog with the code for a paid coupon, or asks the presenter to rent directly
 * for a free one. The presenter, handler and text watcher are set up in onActivityCreated, so the
 * dialog is not usable before that callback.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.paymentmethod.CheckCouponResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCouponContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCouponPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.DataPaymentCoupon;

/**
 * Acts as the view half of the coupon contract, and the presenter created in onActivityCreated
 * reports its results back to these methods.
 */
public class PaymentAddCuponCinepolis extends DialogFragment implements PaymentCouponContact.View {

    //Views
    @BindView(R.id.text_no_cupon)
    TextInputLayout mTextNoCupon;
    @BindView(R.id.cupon_valido)
    TextView mCuponValido;
    @BindView(R.id.no_cupon)
    EditText mNoCupon;
    @BindView(R.id.btn_cancelar)
    TextView mBtnCancelar;
    @BindView(R.id.btn_canjear)
    TextView mBtnCanjear;

    private MaterialDialog.Builder mMaterialDialog;
    private ProgressDialog progressDialogSignIn;
    private PaymentCouponContact.PaymentCouponListener mPaymentCouponListener;
    /**
     * Becomes true only in showSuccessPaymentCoupon, and every text change resets it to false, so
     * the redeem button ignores a code that was edited after its last successful check.
     */
    private boolean isCheckCoupon;
    /**
     * Set on each successful check from the coupon price (zero means free), and read by the redeem
     * button to choose between PayRentDialog and a direct rent.
     */
    private boolean isFreeCoupon;
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Delay in milliseconds before the typed code is sent for checking, so 4000 means four seconds
     * without a keystroke.
     */
    private static final int interval = 4000;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The layout is inflated with no parent because it is handed to the builder as the
        // dialog's custom view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_add_cupon, null);
        ButterKnife.bind(this, view);
        mMaterialDialog = new MaterialDialog.Builder(getContext());
        mMaterialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        // With auto-dismiss off, the dialog closes only through the explicit dismiss() calls in
        // the button handlers and in showSuccessPayment.
        mMaterialDialog.autoDismiss(false);
        mMaterialDialog.negativeColor(getResources().getColor(R.color.text_hint));

        // The false argument keeps the custom view from being wrapped in a scroll view.
        return mMaterialDialog.customView(view, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is created here, after the dialog views were bound in onCreateDialog, and
        // the text watcher and buttons use it.
        mPaymentCouponListener = new PaymentCouponPresenter(getActivity(), this,
                Injection.providePaymentMethodRepository());

        // The handler is tied to the thread running this callback, so the delayed coupon check
        // also runs on the UI thread and can read the EditText.
        mHandler = new Handler();
        mNoCupon.addTextChangedListener(textWatcher);

        initButtons();

        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(
                ConstantsFirebaseAnalytics.Screens.METODO_CUPON);
    }

    /**
     * Metodo para
     * iniciar listener
     * de botones
     */
    private void initButtons() {

        // A tap does nothing until the current text has passed a check.
        mBtnCanjear.setOnClickListener(v -> {
            if (isCheckCoupon) {
                if (!isFreeCoupon) {

                    ((KlicApplication) getActivity().getApplicationContext()).setCoupon(true);

                    // The typed code is passed to the rent dialog, and this dialog is dismissed
                    // once the new one has been shown.
                    PayRentDialog payRentDialog = PayRentDialog.newInstance(false, mNoCupon.getText().toString());
                    payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
                    dismiss();
                } else {
                    // A free coupon is rented directly, and the outcome comes back through
                    // showSuccessPayment or one of the error methods.
                    mPaymentCouponListener.rentMovieListener();
                }
            }
        });

        mBtnCancelar.setOnClickListener(v -> {

            // Cancelling returns to the rent dialog with no coupon code.
            PayRentDialog payRentDialog = PayRentDialog.newInstance(false);
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());

            dismiss();
        });
    }

    /**
     * Listener de texto
     * validar interaccion
     * por parte del usurario.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops any pending check first, so only the latest text can trigger a request. On the
            // first keystroke mRunnable is still null and nothing is removed.
            mHandler.removeCallbacks(mRunnable);
            isCheckCoupon = false;

            // Only codes of six or more characters are scheduled. For example, typing the sixth
            // character schedules a check, and a seventh character within four seconds cancels it
            // and schedules a new one for the longer code.
            if (mNoCupon.getText().toString().length() > 5) {
                // Hides the soft keyboard once the code is long enough to be checked.
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mTextNoCupon.setError(null);
                mTextNoCupon.setErrorEnabled(false);

                useTimer();

                mCuponValido.setVisibility(View.GONE);
                // The hint color marks redeem as inactive until showSuccessPaymentCoupon turns it
                // yellow.
                mBtnCanjear.setTextColor(getResources().getColor(R.color.text_hint));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Metodo para
     * manejar tiempo
     * de solicitud
     * de validacion del cupon.
     */
    public void useTimer() {

        // The runnable reads the text when it runs, not when it is posted. It is kept in a field
        // so the next keystroke or onDestroyView can remove it.
        mRunnable = new Runnable() {
            public void run() {
                mPaymentCouponListener.sigInCoupon(mNoCupon.getText().toString());
            }
        };

        mHandler.postDelayed(mRunnable, interval);
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Removes any pending check, so no request is sent after the dialog's views are gone.
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Metodo para
     * mostrar estado
     * de progreso/proceso
     *
     * @param isLoading
     */
    private void setProgressState(Boolean isLoading) {
        // Skips the progress dialog when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            progressDialogSignIn = ProgressDialog.show(getContext(), null,
                    getString(R.string.payment_method_canjeando_cupon),
                    isLoading.booleanValue());
        }
    }

    /**
     * Metodo para mostrar
     * cupon valido.
     */
    @Override
    public void showSuccessPaymentCoupon(CheckCouponResponse checkCouponResponse) {

        // Turns on the redeem button and stores the ppv value, the price and the typed code on the
        // application object for the rent flow.
        isCheckCoupon = true;
        mBtnCanjear.setTextColor(getResources().getColor(R.color.yellow));
        mCuponValido.setVisibility(View.VISIBLE);

        ((KlicApplication) getActivity().getApplicationContext()).setDataPaymentCoupon(
                new DataPaymentCoupon(
                        Integer.parseInt(checkCouponResponse.getResponse().getPpv()),
                        checkCouponResponse.getResponse().getPrice(),
                        mNoCupon.getText().toString()
                )
        );

        // A nonzero price means a paid coupon. The price is shown in the message and the payment
        // flag is set, while a zero price marks the coupon free and clears that flag.
        if (checkCouponResponse.getResponse().getPrice() != 0) {
            isFreeCoupon = false;
            mCuponValido.setText(getString(R.string.payment_method_cupon_valido, checkCouponResponse.getResponse().getPrice()+""));

            ((KlicApplication) getActivity().getApplicationContext()).setFlagGetPayments(true);

            FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(
                    ConstantsFirebaseAnalytics.Screens.CONFIRMAR_COMPRA_CUPON);

        } else {
            isFreeCoupon = true;
            ((KlicApplication) getActivity().getApplicationContext()).setFlagGetPayments(false);
            mCuponValido.setText(getString(R.string.payment_method_cupon_vaido_100));
        }
    }

    /**
     * Metodo para mostrar
     * error de codigo.
     */
    @Override
    public void showCodeInvalid(String errorMenssage) {
        // The error stays on the field until the next text change of six or more characters clears
        // it.
        mTextNoCupon.setError(errorMenssage);
    }

    /**
     * Metodo para cambiar vista
     * progreso/carga/loading/proceso.
     *
     * @param showProgress
     */
    @Override
    public void showProgressIndicator(Boolean showProgress) {
        // True opens a new progress dialog and keeps it in progressDialogSignIn, while false
        // dismisses that last stored dialog if there is one.
        if (showProgress) {
            setProgressState(showProgress);
        } else {
            if (progressDialogSignIn != null) {
                progressDialogSignIn.dismiss();
            }
        }
    }

    /**
     * Metodo para mostrar success de
     * rentar/comprar pelicula.
     */
    @Override
    public void showSuccessPayment() {

        // Compares the exact activity class. When the detail screen is the host, the accepted
        // dialog is shown over it; otherwise the detail screen is started with the media id kept
        // on the application object.
        if (getActivity().getClass() == DetailMovieActivity.class) {
            PaymentAcceptedDialog paymentAcceptedDialog = new PaymentAcceptedDialog();
            paymentAcceptedDialog.show(getFragmentManager(), PaymentAcceptedDialog.class.getName());
        } else {

            Intent detailActivity = new Intent(new Intent(getActivity(), DetailMovieActivity.class));
            detailActivity.putExtra("media_id", ((KlicApplication) getActivity().getApplicationContext()).getMediaId());
            startActivity(detailActivity);
        }

        dismiss();
    }

    @Override
    public void showMessageErrorPayment(String errorStringResId, String transaccion) {
        // Shows the transaction value inside the formatted error text on the code field.
        mTextNoCupon.setError(String.format(getString(R.string.payment_method_error_transaccion), transaccion));
    }

    @Override
    public void showMessageErrorPayment2(String errorStringResId) {
        // Shows the given text unchanged as the field error.
        mTextNoCupon.setError(errorStringResId);
    }
}
