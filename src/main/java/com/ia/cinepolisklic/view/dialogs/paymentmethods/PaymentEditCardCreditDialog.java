/*
 * Collects a new expiration month and year for one stored credit card, sends them with the card's
 * payment id to a presenter, and then shows the presenter's outcome. onCreateDialog inflates and
 * binds the layout, reads the card label and payment id from the arguments, and fills the
 * spinners. onActivityCreated then builds the presenter and wires the buttons. The presenter
 * answers through the View callbacks, which switch among three panes: the edit form, the loading
 * bar, and a result panel whose text is set for each outcome.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentEditCardCreditContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentEditCardCreditPresenter;
import com.ia.cinepolisklic.view.utils.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PaymentEditCardCreditDialog extends DialogFragment implements PaymentEditCardCreditContact.View{

    /**
     * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads them
     * back.
     */
    private static String ARG_CARD = "card";
    private static String ARG_PAYMENT_ID = "payment_id";

    @BindView(R.id.card)
    TextView mCard;
    @BindView(R.id.sp_mes)
    Spinner mSpMes;
    @BindView(R.id.sp_ano)
    Spinner mSpAno;
    @BindView(R.id.btn_continuar)
    Button mContinuar;
    @BindView(R.id.content_payment_edit)
    LinearLayout mContentPaymentEdit;
    @BindView(R.id.content_payment_edit_success)
    LinearLayout mContentPaymentEditSuccess;
    @BindView(R.id.message)
    TextView mMesage;
    @BindView(R.id.loading_progress)
    MaterialProgressBar mLoading;
    @BindView(R.id.btn_aceptar)
    Button mAceptar;

    /**
     * The card label shown in the heading and the id sent with the new date. Both stay null if the
     * dialog was created without arguments.
     */
    private String mCardCredit;
    private String mPaymentId;
    private PaymentEditCardCreditContact.PaymentEditCardCreditListener mPaymentEditCardCreditListener;
    private ProgressDialog mProgressDialog;

    /**
     * Use this factory rather than the constructor, so that the card and payment id travel in the
     * arguments Bundle, which the framework keeps when it recreates the fragment.
     */
    public static PaymentEditCardCreditDialog newInstance(String card, String paymentId) {
        PaymentEditCardCreditDialog paymentMethodSuccessDialog = new PaymentEditCardCreditDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CARD, card);
        args.putString(ARG_PAYMENT_ID, paymentId);
        paymentMethodSuccessDialog.setArguments(args);
        return paymentMethodSuccessDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_method_edit_card_credit, null);
        // Binding must happen before setDateSpinners below, because that method writes into the
        // bound views.
        ButterKnife.bind(this, dialogView);

        // The arguments are read before setDateSpinners because the heading formats mCardCredit
        // into its text.
        if (getArguments() != null) {
            mCardCredit = getArguments().getString(ARG_CARD);
            mPaymentId = getArguments().getString(ARG_PAYMENT_ID);
        }

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());

        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));

        // Stops the builder's own actions from closing the dialog; closing is left to the listener
        // on mAceptar.
        materialDialog.autoDismiss(false);
        setDateSpinners();

        return materialDialog.customView(dialogView, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is built here rather than in onCreateDialog because it takes the host
        // activity. The buttons are wired only after it exists, so a click always finds a
        // listener.
        mPaymentEditCardCreditListener = new PaymentEditCardCreditPresenter(getActivity(), this,
                Injection.providePaymentMethodRepository());

        initButtons();
    }

    private void initButtons() {
        // Captured so the anonymous listeners below can reach this dialog's fields.
        final PaymentEditCardCreditDialog dialog = this;

        this.mContinuar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Sends the text of each spinner's current item, not its position, together with
                // the payment id. The presenter replies through showSelectDateError,
                // showProgressIndicator or the result callbacks.
                dialog.mPaymentEditCardCreditListener.editCardListener(dialog.mSpMes.getSelectedItem().toString(),
                        dialog.mSpAno.getSelectedItem().toString(),
                        dialog.mPaymentId);
            }
        });

        this.mAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setDateSpinners() {
        // The heading string resource takes mCardCredit as its format argument.
        mCard.setText(String.format(getString(R.string.payment_method_tarjeta_edit), mCardCredit));

        this.mSpMes.setAdapter(getDateAdapter(R.array.meses_number));

        // The years come from Utils as a ready list, while the months come from a string-array
        // resource through getDateAdapter. Both adapters use R.layout.spinner_item for their rows.
        this.mSpAno.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, Utils.getYearsCardExpiration(getActivity())));
    }

    private ArrayAdapter<CharSequence> getDateAdapter(@ArrayRes int array) {
        return ArrayAdapter.createFromResource(getActivity(), array, R.layout.spinner_item);
    }

    /**
     * Shows a modal ProgressDialog with the payment-in-progress text and keeps it in
     * mProgressDialog; state is passed as its indeterminate flag.
     */
    private void setProgressState(Boolean state) {
        mProgressDialog = ProgressDialog.show(getContext(), null,
                getString(R.string.payment_method_realizando_pago), state);
    }

    /**************************************
     * PaymentEditCardCreditContact.View
     **************************************/
    @Override
    public void showSuccessEditPayment() {
        successError(true);

        // Logged after the success pane is shown, with Events.TC as the second argument.
        FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_MODIFICADO,
                ConstantsFirebaseAnalytics.Events.TC);
    }

    @Override
    public void showSelectDateError(boolean month, boolean year) {
        if (!month) {
            ((TextView)mSpMes.getSelectedView()).setError("");
        }

        if (!year) {
            ((TextView)mSpAno.getSelectedView()).setError("");
        }
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        // true leaves only the loading bar visible; false brings back the form and also hides the
        // result panel.
        if (state) {
            mContentPaymentEditSuccess.setVisibility(View.GONE);
            mContentPaymentEdit.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mContentPaymentEditSuccess.setVisibility(View.GONE);
            mContentPaymentEdit.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessageError(String errorStringResLogin) {
        // Shows the fixed edit-failed string from resources in the result panel, whatever text is
        // passed in.
        successError(false);
    }

    @Override
    public void showMessageErrorTarjetaUpdate(String errorStringResLogin) {
        // Makes the same pane switch as successError, but shows the text passed in as it is.
        mLoading.setVisibility(View.GONE);
        mContentPaymentEdit.setVisibility(View.GONE);
        mContentPaymentEditSuccess.setVisibility(View.VISIBLE);

        mMesage.setText(errorStringResLogin);
    }

    /**
     * Both branches show only the result panel, and they differ only in which string resource
     * fills mMesage. The user then closes the dialog with mAceptar.
     */
    private void successError(boolean success) {
        if (success) {
            mLoading.setVisibility(View.GONE);
            mContentPaymentEdit.setVisibility(View.GONE);
            mContentPaymentEditSuccess.setVisibility(View.VISIBLE);
            mMesage.setText(getString(R.string.payment_method_edit_card_credit_success));
        } else {
            mLoading.setVisibility(View.GONE);
            mContentPaymentEdit.setVisibility(View.GONE);
            mContentPaymentEditSuccess.setVisibility(View.VISIBLE);
            mMesage.setText(getString(R.string.payment_method_edit_card_credit_error));
        }
    }
}
