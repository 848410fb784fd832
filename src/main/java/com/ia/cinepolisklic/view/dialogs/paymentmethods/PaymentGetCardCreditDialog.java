/*
 * Shows the user's saved credit cards, decoded from a JSON argument, in a list. From there a card
 * can be picked with its CVC to pay for a rental, edited, deleted, or supplemented with a new
 * card. List rows report through the RadioListener callbacks, which store the chosen payment id
 * and CVC and enable the confirm button. Confirm and delete go to a presenter; deletion first
 * passes through CheckDeletePaymentMethodDialog, whose onDelete uses the id kept in
 * mDeletePaymentId. The presenter answers through the GetCardView callbacks, which refresh the
 * list, show progress, swap to an error pane or open the follow-up screen. When isMiKlic is true,
 * the purchase header and confirm button are hidden, so the dialog only manages cards.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCardCreditContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentGetCardCreditPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.adapters.PaymentCardItemAdapter;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class PaymentGetCardCreditDialog extends DialogFragment implements PaymentCardItemAdapter.RadioListener,
        PaymentCardCreditContact.GetCardView, CheckDeletePaymentMethodDialog.CheckDeleteListener{

    /**
     * Argument keys written by newInstance and read in onCreateDialog.
     */
    private static String ARG_METHODS = "mehotds";
    private static String ARG_IS_MI_KLIC = "isMiKlic";
    /**
     * Static, so its value is shared by every instance and read from outside through getPosition.
     * It holds the last row index reported by onClickRadioSelect and is reset to 0 whenever
     * showGetPaymentCard refreshes the list.
     */
    public static int mPosition = 0;

    @BindView(R.id.recycler_cards)
    RecyclerView mRecyclerCards;
    @BindView(R.id.btn_confirmar_pago)
    Button mBtnConfirmarPago;
    @BindView(R.id.btn_add_card)
    Button mBtnAddCard;
    @BindView(R.id.content_payment)
    LinearLayout mContentPayment;
    @BindView(R.id.type_purchase)
    TextView mTypePurchase;
    @BindView(R.id.name_movie)
    TextView mNameMovie;
    @BindView(R.id.text_error)
    TextView mTextError;
    @BindView(R.id.btn_volver_a_intentar)
    Button mBtnVolverIntentar;
    @BindView(R.id.btn_elegir_otro_metodo)
    Button mBtnElegirOtroMetodo;
    @BindView(R.id.content_error)
    LinearLayout mContentError;

    private PaymentCardCreditContact.PaymentGetCardListener mPaymentGetCardListener;
    private PaymentCardItemAdapter mAdapter;
    /**
     * A single list instance is handed to the adapter and later refilled in place by
     * showGetPaymentCard.
     */
    private List<PaymentMethodListResponse.Response.MethodsItem> mMethodsList;
    private String mPaymentId;
    private String mDeletePaymentId;
    private ProgressDialog mProgressDialogSignIn;

    private String mCvc;
    private boolean mIsMiKlic;

    /**
     * Set to true when a payment is confirmed and false when a delete is confirmed; only
     * setProgressState reads it, to pick the progress text.
     */
    private boolean isPayment;

    /**
     * methodsList must be a JSON array of MethodsItem objects, because onCreateDialog decodes it
     * with Gson into that element type.
     */
    public static PaymentGetCardCreditDialog newInstance (String methodsList, boolean isMiKlic){
        PaymentGetCardCreditDialog paymentGetCardCreditDialog =  new PaymentGetCardCreditDialog();

        Bundle args = new Bundle();
        args.putString(ARG_METHODS, methodsList);
        args.putBoolean(ARG_IS_MI_KLIC, isMiKlic);
        paymentGetCardCreditDialog.setArguments(args);
        return paymentGetCardCreditDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_get_card_credit, null);
        ButterKnife.bind(this, dialogView);

        Gson gson = new Gson();

        if (getArguments() != null){
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MethodsItem objects instead of generic maps.
            mMethodsList = gson.fromJson(getArguments().getString(ARG_METHODS),
                    new TypeToken<List<PaymentMethodListResponse.Response.MethodsItem>>() {}.getType());
            mIsMiKlic = getArguments().getBoolean(ARG_IS_MI_KLIC);
        }

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());

        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));

        materialDialog.autoDismiss(false);

        return materialDialog.customView(dialogView, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Wiring the buttons before the presenter exists works because the listeners read
        // mPaymentGetCardListener only when clicked. initButtons also relies on mIsMiKlic, which
        // onCreateDialog has already read.
        initButtons();

        mPaymentGetCardListener = new PaymentGetCardCreditPresenter(getActivity(), this,
                Injection.providePaymentMethodRepository());

        // The adapter gets mMethodsList itself. The in-place refill plus notifyDataSetChanged in
        // showGetPaymentCard updates the rows only while the adapter reads this same list.
        mAdapter = new PaymentCardItemAdapter(getActivity(), mMethodsList, mIsMiKlic);
        mAdapter.setRadioListener(this);
        mRecyclerCards.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerCards.setAdapter(mAdapter);

        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.METODO_TARJETA_CREDITO);
    }

    private void initButtons(){
        final PaymentGetCardCreditDialog dialog = this;

        if (mIsMiKlic){
            mTypePurchase.setVisibility(View.GONE);
            mBtnConfirmarPago.setVisibility(View.GONE);
            mNameMovie.setText(getString(R.string.metodos_de_pago));
        } else {
            // The purchase type and movie name are read from the application object, which must be
            // a KlicApplication for these casts to succeed.
            mTypePurchase.setText(((KlicApplication)getActivity().getApplicationContext()).getTypePurchase());
            mNameMovie.setText(((KlicApplication)getActivity().getApplicationContext()).getNameMovie());
        }

        mBtnConfirmarPago.setOnClickListener((View v) ->{
            FirebaseAnalyticsKlic.newInstance(dialog.getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.CONFIRMACION_COMPRA,
                    ConstantsFirebaseAnalytics.Events.TC);

            // Set before the request so that the progress dialog it triggers shows the payment
            // text instead of the deletion text.
            dialog.isPayment = true;

            // The rent request goes out only after onDataCard has stored a CVC. Before that, a
            // click only logs the event and sets the flag.
            if(dialog.mCvc != null)
                dialog.mPaymentGetCardListener.rentMovieListener(dialog.mPaymentId, dialog.mCvc);
        });

        mBtnAddCard.setOnClickListener((View v) -> {
            // The add-card dialog is shown through this dialog's fragment manager before this
            // dialog closes.
            PaymentAddCardCreditDialog paymentAddCardCreditDialog = new PaymentAddCardCreditDialog();
            paymentAddCardCreditDialog.show(dialog.getFragmentManager(), PaymentAddCardCreditDialog.class.getName());
            dialog.dismiss();
        });

        mBtnVolverIntentar.setOnClickListener(v -> {
            // Retry only swaps back to the card list; nothing is resent until the user confirms
            // again.
            mContentPayment.setVisibility(View.VISIBLE);
            mContentError.setVisibility(View.GONE);
        });

        mBtnElegirOtroMetodo.setOnClickListener(v -> {
            // Closes this dialog and reopens method selection, taking isMiKlic from the
            // application's stored payment data rather than from this dialog's argument.
            dismiss();
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication)getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
        });
    }

    /**************************************
     * PaymentCardItemAdapter.RadioListener
     **************************************/
    @Override
    public void onClickRadioSelect(int position) {
        mPosition = position;
    }

    @Override
    public void onClickDelete(String paymentId, String numberCard) {
        // Opens the confirmation dialog with the card number and makes this dialog its listener,
        // so a confirmation comes back to onDelete.
        CheckDeletePaymentMethodDialog checkDeletePaymentMethodDialog = CheckDeletePaymentMethodDialog.newInstance(numberCard);
        checkDeletePaymentMethodDialog.setCheckDeleteListener(this);
        checkDeletePaymentMethodDialog.show(getFragmentManager(), CheckDeletePaymentMethodDialog.class.getName());
        // Kept for onDelete, which the confirmation dialog calls later. The field is separate from
        // the payment flow's id.
        mDeletePaymentId = paymentId;
    }

    @Override
    public void onClickEdit(String card, String paymentId) {
        PaymentEditCardCreditDialog paymentEditCardCreditDialog = PaymentEditCardCreditDialog.newInstance(card, paymentId);
        paymentEditCardCreditDialog.show(getFragmentManager(), PaymentEditCardCreditDialog.class.getName());
    }

    @Override
    public void onDataCard(String paymentId, String cvc) {
        // A row that reports its id and CVC enables confirmation, switches the button to the
        // active yellow and keeps the soft keyboard hidden.
        mBtnConfirmarPago.setEnabled(true);
        mBtnConfirmarPago.setBackgroundColor(getResources().getColor(R.color.yellow));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // These two fields are what the confirm button sends to rentMovieListener.
        mPaymentId = paymentId;
        mCvc = cvc;
    }

    @Override
    public void onDidableButton() {
        // Reverses the button state set by onDataCard; mPaymentId and mCvc keep their last values.
        mBtnConfirmarPago.setEnabled(false);
        mBtnConfirmarPago.setBackgroundColor(getResources().getColor(R.color.yellow_thin));
    }

    /**************************************
     * getPosition
     **************************************/
    public static int getPosition(){
        // Static accessor for the selection shared across instances.
        return mPosition;
    }

    /**************************************
     * PaymentCardCreditContact.GetCardView
     **************************************/
    @Override
    public void showGetPaymentCard(List<PaymentMethodListResponse.Response.MethodsItem> methodsList) {
        // A refreshed list starts with the selection back on row 0.
        mPosition = 0;

        // When Utils.orderPaymentMethodList keeps no entries for "VISA-MC", this dialog closes and
        // method selection opens instead. The refill below still runs and leaves the list empty.
        if(Utils.orderPaymentMethodList(methodsList,"VISA-MC").size() == 0) {
            dismiss();
            PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
            payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
        }

        mMethodsList.clear();
        // The list is cleared and refilled rather than replaced, so the adapter's reference stays
        // valid.
        mMethodsList.addAll(Utils.orderPaymentMethodList(methodsList,"VISA-MC"));
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void showMessageError(@StringRes int errorStringResId) {
        // A general error closes this dialog and shows an ErrorDialogFragment built from the given
        // string resource.
        dismiss();
        setDialogMessageError(errorStringResId);
    }

    @Override
    public void showMessageErrorPayment(@StringRes int errorStringResId, String transaccion) {
        // Payment failures keep the dialog open and swap the card list for the error pane,
        // formatting the transaction text into the error resource.
        mContentPayment.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        mTextError.setText(getString(R.string.payment_method_error_transaccion, transaccion));

    }

    @Override
    public void showMessageErrorPayment2(String errorStringResId) {
        mContentPayment.setVisibility(View.GONE);
        mContentError.setVisibility(View.VISIBLE);
        // Here the presenter's text is shown as it is; mBtnVolverIntentar returns to the list.
        mTextError.setText(errorStringResId);
    }

    @Override
    public void showSuccessPayment() {
        // This is an exact class match, so a subclass of DetailMovieActivity takes the else
        // branch. Inside the detail screen, isLive chooses which confirmation dialog opens;
        // elsewhere, the detail screen is started with the media id stored in the application.
        if (getActivity().getClass() == DetailMovieActivity.class){
            if (((DetailMovieActivity)getActivity()).isLive()){
                PaymentAcceptedStreamingDialog paymentAcceptedStreamingDialog =
                        new PaymentAcceptedStreamingDialog();
                paymentAcceptedStreamingDialog.show(getFragmentManager(), PaymentAcceptedStreamingDialog.class.getName());
            } else {
                PaymentAcceptedDialog paymentAcceptedDialog = new PaymentAcceptedDialog();
                paymentAcceptedDialog.show(getFragmentManager(), PaymentAcceptedDialog.class.getName());
            }
        } else {
            Intent intent = new Intent(new Intent(getActivity(), DetailMovieActivity.class));
            intent.putExtra("media_id", ((KlicApplication)getActivity().getApplicationContext()).getMediaId());
            startActivity(intent);
        }
        // The card list closes in every branch, after the follow-up is shown or started.
        dismiss();
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        // true opens a new ProgressDialog and false dismisses the one stored last, so a false call
        // needs an earlier true call.
        if (state) {
            setProgressState(state);
        } else mProgressDialogSignIn.dismiss();
    }

    private void setProgressState(Boolean state) {
        // state becomes the ProgressDialog's indeterminate flag, and the message follows
        // isPayment.
        mProgressDialogSignIn = ProgressDialog.show(getContext(), null,
                getString(isPayment ? R.string.payment_method_realizando_pago :
                        R.string.payment_method_eliminando_metodo_pago), state);
    }

    /**************************************
     * CheckDeletePaymentMethodDialog.CheckDeleteListener
     **************************************/
    @Override
    public void onDelete() {
        // Cleared first so that the progress dialog for the removal shows the deletion text.
        isPayment = false;
        // Uses the id stored by onClickDelete, because the confirmation callback carries no id.
        mPaymentGetCardListener.removeCardListener(mDeletePaymentId);

        FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_ELIMINADO,
                ConstantsFirebaseAnalytics.Events.TC);
    }

    private void setDialogMessageError(@StringRes int message) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(message);

        // When the error is acknowledged, the listener ends the host activity, but only if
        // getActivity still returns one.
        errorDialogFragment.setErrorListener(new ErrorDialogFragment.ErrorListener() {
            @Override
            public void onClickButtonError() {
                if(getActivity() != null)
                    getActivity().finish();
            }
        });
        errorDialogFragment.show(getFragmentManager(), ErrorDialogFragment.class.getName());
    }
}
