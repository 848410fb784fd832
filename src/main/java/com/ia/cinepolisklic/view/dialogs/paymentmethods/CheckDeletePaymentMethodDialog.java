/*
 * Asks the user to confirm deleting a stored payment card and reports the confirmation to a
 * registered listener. newInstance stores the card number in the fragment arguments.
 * onCreateDialog inflates the layout, binds its text view, reads the number back and builds a
 * MaterialDialog with a single delete button. onActivityCreated runs after the dialog is built and
 * writes the formatted message into the bound text view. The listener is optional and has to be
 * set with setCheckDeleteListener before the button is pressed.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class CheckDeletePaymentMethodDialog extends DialogFragment {
    /**
     * The card number is kept in the arguments bundle under this key, so the framework restores it
     * when the fragment is recreated.
     */
    private static String ARG_NUMBER_CARD = "number_card";

    @BindView(R.id.type_method_delete)
    TextView mTypeMethodDelete;

    private String mNumberCard;

    /**
     * Stays null unless setCheckDeleteListener is called; the delete click checks for null before
     * notifying.
     */
    private CheckDeleteListener mCheckDeleteListener;

    public static CheckDeletePaymentMethodDialog newInstance(String numCard) {
        CheckDeletePaymentMethodDialog checkDeletePaymentMethodDialog = new CheckDeletePaymentMethodDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NUMBER_CARD, numCard);

        checkDeletePaymentMethodDialog.setArguments(args);

        return checkDeletePaymentMethodDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_payment_method_check_delete, null);
        // Binding here fills mTypeMethodDelete, which onActivityCreated needs later.
        ButterKnife.bind(this, dialogView);

        // Without arguments, for example when the dialog is constructed directly instead of
        // through newInstance, mNumberCard stays null.
        if (getArguments() != null) {
            mNumberCard = getArguments().getString(ARG_NUMBER_CARD);
        }

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.payment_method_eliminar);
        // With auto-dismiss off, the button does not close the dialog by itself, so the callback
        // calls dismiss after notifying the listener.
        materialDialog.autoDismiss(false);

        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mCheckDeleteListener != null) {
                    mCheckDeleteListener.onDelete();
                }
                dismiss();
            }
        });

        // False keeps the custom layout from being wrapped in a scroll view.
        materialDialog.customView(dialogView, false);
        return materialDialog.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the bound view and mNumberCard are set by this point, and format puts the card
        // number into the string resource's placeholder.
        mTypeMethodDelete.setText(String.format(getString(R.string.payment_method_tarjeta_delete), mNumberCard));
    }

    public void setCheckDeleteListener(CheckDeleteListener checkDeleteListener) {
        mCheckDeleteListener = checkDeleteListener;
    }

    public interface CheckDeleteListener {
        void onDelete();
    }
}
