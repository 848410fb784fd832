/*
 * Shows a Club Cinepolis payment method in a MaterialDialog and lets the user pay a rental with
 * its points or remove it. The dialog answers presenter callbacks by switching between loading,
 * content and error panels. newInstance packs a JSON method list and an isMiKlic flag into the
 * arguments, and onCreateDialog inflates and binds the layout and reads them back.
 * onActivityCreated then sets up the buttons and creates the presenter, which reports through the
 * GetClubCinepolisView methods below. mPaymentId and puntos are filled only by
 * showPointsClubCinepolis, and the confirm and delete buttons send whatever those fields hold at
 * the time.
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
import com.ia.cinepolisklic.model.paymentmethod.GetPointsClubCinepolisResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentClubCinepolisContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentGetClubCinepolisPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class PaymentGetClubCinepolisDialog extends DialogFragment implements PaymentClubCinepolisContact.GetClubCinepolisView {

    /**
     * Bundle keys shared by newInstance and onCreateDialog; changing one without the other leaves
     * the argument unread.
     */
    private static String ARG_METHODS = "mehotds";
    private static String ARG_IS_MI_KLIC = "isMiKlic";

    /**
     * Decoded from the ARG_METHODS JSON in onCreateDialog; stays null when no arguments were set.
     */
    private List<PaymentMethodListResponse.Response.MethodsItem> mMethodsList;
    private PaymentClubCinepolisContact.PaymentGetClubcinepolisListener mPaymentGetClubcinepolisListener;
    /**
     * Created only by setProgressState, that is by showProgressIndicator(true); the hide path and
     * showMessageError dismiss it, so they expect an earlier true call.
     */
    private ProgressDialog mProgressDialogSignIn;
    /**
     * Comes from the caller of newInstance: true shows the delete button and hides confirm, false
     * does the reverse.
     */
    private boolean mIsMiKlic;
    /**
     * Id taken from the points response and passed to both the rent and remove calls; null until
     * showPointsClubCinepolis runs.
     */
    private String mPaymentId;

    @BindView(R.id.content_club_cinepolis)
    LinearLayout mContentClubCinepolis;
    @BindView(R.id.no_club_cinepolis)
    TextView mNoClubCinepolis;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.puntos)
    TextView mPuntos;
    @BindView(R.id.content_error)
    LinearLayout mContentError;
    @BindView(R.id.btn_confirmar_pago)
    Button mBtnConfirmarPago;
    @BindView(R.id.btn_delete_club_cinepolis)
    Button mBtnDeteleClubCinepolis;
    @BindView(R.id.text_error)
    TextView mTextError;
    @BindView(R.id.btn_volver_a_intentar)
    Button mBtnVolverIntentar;
    @BindView(R.id.btn_elegir_otro_metodo)
    Button mBtnElegirOtroMetodo;

    /**
     * Balance parsed from the points response and sent with mPaymentId on confirmation; 0 until
     * that response arrives.
     */
    private float puntos;
    /**
     * Set when confirm is tapped and never reset, so it only changes which message
     * setProgressState shows.
     */
    private boolean isPayment;

    /**
     * Puts the inputs in a Bundle so a fragment recreated by the framework gets the same values;
     * methodsList is expected to be a JSON array of MethodsItem.
     */
    public static PaymentGetClubCinepolisDialog newInstance(String methodsList,boolean isMiKlic) {
        PaymentGetClubCinepolisDialog paymentGetCardCreditDialog = new PaymentGetClubCinepolisDialog();
        Bundle args = new Bundle();
        args.putString(ARG_METHODS, methodsList);
        args.putBoolean(ARG_IS_MI_KLIC, isMiKlic);

        paymentGetCardCreditDialog.setArguments(args);
        return paymentGetCardCreditDialog;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated without a parent because the MaterialDialog hosts it as its custom view;
        // binding here fills the @BindView fields before any callback uses them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_get_club_cinepolis, null);
        ButterKnife.bind(this, view);


        Gson gson = new Gson();

        if (getArguments() != null) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds MethodsItem
            // objects rather than maps.
            mMethodsList = gson.fromJson(getArguments().getString(ARG_METHODS),
                    new TypeToken<List<PaymentMethodListResponse.Response.MethodsItem>>() {
                    }.getType());
            mIsMiKlic= getArguments().getBoolean(ARG_IS_MI_KLIC);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.backgroundColor(getResources().getColor(R.color.main_background));
        // With autoDismiss off, the dialog closes only through the explicit dismiss() calls in
        // this class.
        builder.autoDismiss(false);

        // The false argument keeps the custom view from being wrapped in a scroll view.
        return builder.customView(view, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateDialog in the fragment lifecycle, so mIsMiKlic already holds the
        // argument when initButtons reads it.
        initButtons();

        // The presenter receives the attached activity and starts its request at once; the loading
        // panel stays up until showProgressIndicator(false) swaps it for the content.
        mPaymentGetClubcinepolisListener = new PaymentGetClubCinepolisPresenter(getActivity(), this, Injection.providePaymentMethodRepository());
        mPaymentGetClubcinepolisListener.getClubCinepolisListener();
        mLoading.setVisibility(View.VISIBLE);
        mContentClubCinepolis.setVisibility(View.GONE);
    }

    private void initButtons() {

        if (mIsMiKlic) {
            mBtnConfirmarPago.setVisibility(View.GONE);
        } else {
            mBtnDeteleClubCinepolis.setVisibility(View.GONE);
        }

        // Removes the method identified by mPaymentId and logs a METODO_PAGO_ELIMINADO event
        // tagged CC.
        mBtnDeteleClubCinepolis.setOnClickListener(v -> {
             mPaymentGetClubcinepolisListener.removeClubCinepolisListener(mPaymentId);
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(
                    ConstantsFirebaseAnalytics.Events.METODO_PAGO_ELIMINADO,
                    ConstantsFirebaseAnalytics.Events.CC);
        });


        // Sets the payment flag before calling the presenter, so a progress dialog opened during
        // the request shows the paying message; then sends the id and the points balance.
        mBtnConfirmarPago.setOnClickListener(v -> {
            isPayment=true;
            mPaymentGetClubcinepolisListener.rentMovieListener(mPaymentId,puntos);
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(
                    ConstantsFirebaseAnalytics.Events.CONFIRMACION_COMPRA,
                    ConstantsFirebaseAnalytics.Events.CC);
        });

        // Only swaps the error panel back for the content; no request is re-sent.
        mBtnVolverIntentar.setOnClickListener(v -> {
            mContentClubCinepolis.setVisibility(View.VISIBLE);
            mContentError.setVisibility(View.GONE);
        });
        // Closes this dialog and opens PayRentDialog, taking isMiKlic from the application's
        // payment data rather than from this dialog's argument.
        mBtnElegirOtroMetodo.setOnClickListener(v -> {
            dismiss();
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication)getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
        });
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(
                ConstantsFirebaseAnalytics.Screens.CONFIRMAR_COMPRA_CLUB_CINEPOLIS);
    }


    /**
     * Hides both the retry and the choose-other buttons, so the text passed in stands alone in the
     * error panel.
     */
    @Override
    public void showMessageError(String errorStringResId) {
        mContentClubCinepolis.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mBtnVolverIntentar.setVisibility(View.GONE);
        mBtnElegirOtroMetodo.setVisibility(View.GONE);
        mTextError.setText(errorStringResId);
        mProgressDialogSignIn.dismiss();
    }

    /**
     * Fills in the card number and the balance. For example, a balance of "350" gives puntos =
     * 350.0f and the same text inside payment_method_club_cinepolis_puntos. A balance that is not
     * a decimal number makes parseFloat throw NumberFormatException.
     */
    @Override
    public void showPointsClubCinepolis(GetPointsClubCinepolisResponse getPointsClubCinepolisResponse) {
        mPaymentId = getPointsClubCinepolisResponse.getResponse().getId();
        mNoClubCinepolis.setText(getPointsClubCinepolisResponse.getResponse().getCard());
        puntos = Float.parseFloat(getPointsClubCinepolisResponse.getResponse().getBalance());
        mPuntos.setText(getString(R.string.payment_method_club_cinepolis_puntos, getPointsClubCinepolisResponse.getResponse().getBalance()));
    }

    /**
     * The resource id argument is not used; the message is payment_method_error_transaccion
     * formatted with the transaction reference.
     */
    @Override
    public void showMessageErrorPayment(@StringRes int errorStringResId, String transaccion) {
        mContentClubCinepolis.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        mTextError.setText(getString(R.string.payment_method_error_transaccion,transaccion));

    }

    /**
     * Hides only the retry button and leaves the choose-other button as it was.
     */
    @Override
    public void showMessageErrorPayment2(String errorStringResId) {
        mContentClubCinepolis.setVisibility(View.GONE);
        mBtnVolverIntentar.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        mTextError.setText(errorStringResId);
    }

    /**
     * Closes this dialog first, then picks what follows from the host. If the host's class is
     * exactly DetailMovieActivity (a subclass fails this comparison), it shows a streaming or a
     * regular acceptance dialog depending on isLive(). Any other host opens DetailMovieActivity
     * with the application's media id under "media_id".
     */
    @Override
    public void showSuccessPayment() {

        dismiss();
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
    }

    /**
     * Acts only when the list filtered for "CLUBCINEPOLIS" is empty: it closes this dialog and
     * opens PayRentDialog so another method can be chosen. A non-empty list changes nothing.
     */
    @Override
    public void showGetPaymentClubCinepolis(List<PaymentMethodListResponse.Response.MethodsItem> methodsList) {
        List<PaymentMethodListResponse.Response.MethodsItem> paymentClubCinepolis = Utils.orderPaymentMethodList(methodsList, "CLUBCINEPOLIS");
        if (paymentClubCinepolis.size() == 0) {
            dismiss();
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
        }


    }

    /**
     * True opens the progress dialog; false closes it and replaces the loading panel with the
     * content.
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
     * The boolean goes to ProgressDialog.show as its indeterminate flag. The message is
     * payment_method_realizando_pago after a confirm tap and payment_method_eliminando_metodo_pago
     * otherwise.
     */
    private void setProgressState(Boolean state) {
        mProgressDialogSignIn = ProgressDialog.show(getContext(), null, isPayment? getString(R.string.payment_method_realizando_pago) : getString(R.string.payment_method_eliminando_metodo_pago), state);
    }
}
