/*
 * Shows a saved PayPal account in a MaterialDialog and lets the user pay a rental with it or
 * remove it. The dialog answers presenter callbacks by toggling the content and error panels. The
 * account text and mPaymentId come from the JSON method list passed to newInstance; onCreateDialog
 * decodes that list and onActivityCreated reads it, without requesting anything. The presenter
 * reports back through the PaymentGetPayPalContact.View methods.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentGetPayPalContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentGetPayPalPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class PaymentGetPayPalDialog extends DialogFragment implements PaymentGetPayPalContact.View {


    /**
     * Keys used by both newInstance and onCreateDialog; they must stay in step.
     */
    private static String ARG_METHODS = "mehotds";
    private static String ARG_IS_MI_KLIC = "isMiKlic";

    /**
     * Decoded from the ARG_METHODS JSON; onActivityCreated reads it to find the PayPal entry.
     */
    private List<PaymentMethodListResponse.Response.MethodsItem> mMethodsList;
    private PaymentGetPayPalContact.PaymentGetPayPalListener mPaymentGetPayPalListener;
    private ProgressDialog mProgressDialogSignIn;
    private boolean mIsMiKlic;
    /**
     * Id of the last "PAYPAL" entry found in onActivityCreated, used for both rent and remove;
     * stays null when none was found.
     */
    private String mPaymentId;

    @BindView(R.id.content_club_cinepolis)
    LinearLayout mContentClubCinepolis;
    @BindView(R.id.cuenta_paypal)
    TextView mCuentaPaypal;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.content_error)
    LinearLayout mContentError;
    @BindView(R.id.btn_confirmar_pago)
    Button mBtnConfirmarPago;
    /**
     * Bound to btn_delete_paypal; shown only when mIsMiKlic is true.
     */
    @BindView(R.id.btn_delete_paypal)
    Button mBtnDeteleClubCinepolis;
    @BindView(R.id.text_error)
    TextView mTextError;
    @BindView(R.id.btn_volver_a_intentar)
    Button mBtnVolverIntentar;
    @BindView(R.id.btn_elegir_otro_metodo)
    Button mBtnElegirOtroMetodo;
    /**
     * Set when confirm is tapped and never reset; it only steers the progress message in
     * setProgressState.
     */
    private boolean isPayment;

    /**
     * Puts the inputs in a Bundle so a fragment recreated by the framework gets the same JSON list
     * and flag.
     */
    public static PaymentGetPayPalDialog newInstance(String methodsList, boolean isMiKlic) {
        PaymentGetPayPalDialog paymentGetCardCreditDialog = new PaymentGetPayPalDialog();
        Bundle args = new Bundle();
        args.putString(ARG_METHODS, methodsList);
        args.putBoolean(ARG_IS_MI_KLIC, isMiKlic);

        paymentGetCardCreditDialog.setArguments(args);
        return paymentGetCardCreditDialog;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated without a parent for use as the MaterialDialog custom view; binding fills the
        // view fields used from onActivityCreated on.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_get_paypal, null);
        ButterKnife.bind(this, view);


        Gson gson = new Gson();

        if (getArguments() != null) {
            // The TypeToken keeps the element type, so Gson yields MethodsItem objects.
            mMethodsList = gson.fromJson(getArguments().getString(ARG_METHODS),
                    new TypeToken<List<PaymentMethodListResponse.Response.MethodsItem>>() {
                    }.getType());
            mIsMiKlic= getArguments().getBoolean(ARG_IS_MI_KLIC);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.backgroundColor(getResources().getColor(R.color.main_background));
        // With autoDismiss off, only the dismiss() calls in this class close the dialog.
        builder.autoDismiss(false);

        return builder.customView(view, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initButtons relies on mIsMiKlic, which onCreateDialog has already set at this point in
        // the lifecycle.
        initButtons();

        mPaymentGetPayPalListener = new PaymentGetPayPalPresenter(getActivity(), this, Injection.providePaymentMethodRepository());
        // The loading panel is hidden at once, because the account is read from the passed list.
        mLoading.setVisibility(View.GONE);

        // Each matching entry overwrites the text and the id, so with several PayPal entries the
        // last one wins. With none, the text keeps its layout value and mPaymentId stays null.
        List<PaymentMethodListResponse.Response.MethodsItem> paymentClubCinepolis = Utils.orderPaymentMethodList(mMethodsList, "PAYPAL");
        for (PaymentMethodListResponse.Response.MethodsItem itemMethod : paymentClubCinepolis) {
            mCuentaPaypal.setText(itemMethod.getRef());
            mPaymentId =itemMethod.getId();
        }
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(
                ConstantsFirebaseAnalytics.Screens.CONFIRMAR_COMPRA_PAYPAL);
    }

    private void initButtons() {

        if (mIsMiKlic) {
            mBtnConfirmarPago.setVisibility(View.GONE);
        } else {
            mBtnDeteleClubCinepolis.setVisibility(View.GONE);
        }

        // Sends mPaymentId to the presenter for removal and logs METODO_PAGO_ELIMINADO tagged
        // PAYPAL.
        mBtnDeteleClubCinepolis.setOnClickListener(v -> {
            mPaymentGetPayPalListener.onRemovePayPalListener(mPaymentId);
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(
                    ConstantsFirebaseAnalytics.Events.METODO_PAGO_ELIMINADO,
                    ConstantsFirebaseAnalytics.Events.PAYPAL);
        });


        // Marks the action as a payment before calling the presenter, so any progress dialog shows
        // the paying message.
        mBtnConfirmarPago.setOnClickListener(v -> {
            isPayment=true;
            mPaymentGetPayPalListener.rentMovieListener(mPaymentId);
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(
                    ConstantsFirebaseAnalytics.Events.CONFIRMACION_COMPRA,
                    ConstantsFirebaseAnalytics.Events.PAYPAL);
        });

        // Restores the content panel only; nothing is retried.
        mBtnVolverIntentar.setOnClickListener(v -> {
            mContentClubCinepolis.setVisibility(View.VISIBLE);
            mContentError.setVisibility(View.GONE);
        });
        // Shows PayRentDialog before dismissing this dialog, taking isMiKlic from the
        // application's payment data.
        mBtnElegirOtroMetodo.setOnClickListener(v -> {
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication)getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
            dismiss();
        });
    }

    @Override
    public void showMessageError(String errorStringResId) {

    }

    /**
     * Ignores the resource id and formats the transaction reference into
     * payment_method_error_transaccion.
     */
    @Override
    public void showMessageErrorPayment(@StringRes int errorStringResId, String transaccion) {
        mContentClubCinepolis.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        mTextError.setText(String.format(getString(R.string.payment_method_error_transaccion), transaccion));
    }

    /**
     * Shows the given text in the error panel without touching the retry or choose-other buttons.
     */
    @Override
    public void showMessageErrorPayment2(String error) {
        mContentClubCinepolis.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        mTextError.setText(error);
    }

    /**
     * Picks what follows from the host. If the host's class is exactly DetailMovieActivity, it
     * shows a streaming or a regular acceptance dialog depending on isLive(). Any other host
     * starts DetailMovieActivity with the application's media id under "media_id". Dismissal comes
     * last, after getActivity and getFragmentManager have been used.
     */
    @Override
    public void showSuccessPayment() {
        if(getActivity().getClass()== DetailMovieActivity.class){
            if (((DetailMovieActivity) getActivity()).isLive()){
                PaymentAcceptedStreamingDialog paymentAcceptedStreamingDialog=new PaymentAcceptedStreamingDialog();
                paymentAcceptedStreamingDialog.show(getFragmentManager(),PaymentAcceptedStreamingDialog.class.getName());
            }
            else {
                PaymentAcceptedDialog paymentAcceptedDialog=new PaymentAcceptedDialog();
                paymentAcceptedDialog.show(getFragmentManager(),PaymentAcceptedDialog.class.getName());
            }
        }
        else{

            Intent intent =new Intent( new Intent(getActivity(),DetailMovieActivity.class));
            intent.putExtra("media_id", ((KlicApplication)getActivity().getApplicationContext()).getMediaId());
            startActivity(intent);
        }
        dismiss();
    }

    /**
     * When the list filtered for "PAYPAL" is empty, closes this dialog and opens PayRentDialog;
     * otherwise does nothing.
     */
    @Override
    public void showGetPaymentPaypal(List<PaymentMethodListResponse.Response.MethodsItem> methodsList) {
        List<PaymentMethodListResponse.Response.MethodsItem> paymentPaypal = Utils.orderPaymentMethodList(methodsList, "PAYPAL");
        if (paymentPaypal.size() == 0) {
            dismiss();
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
        }

    }

    /**
     * True opens the progress dialog; false closes the one opened earlier and shows the content
     * panel.
     */
    @Override
    public void showProgressIndicator(Boolean state) {
        if (state) {
            setProgressState(state);
        } else {
            mProgressDialogSignIn.dismiss();
            mLoading.setVisibility(View.GONE);
            mContentClubCinepolis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The state becomes ProgressDialog's indeterminate flag, and isPayment chooses between the
     * paying and the removing message.
     */
    private void setProgressState(Boolean state) {
        mProgressDialogSignIn = ProgressDialog.show(getContext(), null, isPayment? getString(R.string.payment_method_realizando_pago) : getString(R.string.payment_method_eliminando_metodo_pago), state);
    }

}
