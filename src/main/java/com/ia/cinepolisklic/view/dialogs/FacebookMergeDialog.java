/*
 * Dialog asking for an account id and password and handing them to an OnFacebookListener when the
 * user continues. autoDismiss is off, so cancel dismisses explicitly. Continue dismisses only when
 * no listener is set; with a listener the dialog stays open after the callback until something
 * else closes it.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class FacebookMergeDialog extends DialogFragment {

    @BindView(R.id.text_cinepolis_id) TextInputLayout mTextCinepolisId;
    @BindView(R.id.cinepolis_id) EditText mCinepolisId;
    @BindView(R.id.text_password) TextInputLayout mTextPaswword;
    @BindView(R.id.password) EditText mPaswword;

    /**
     * Set through setListener and may stay null, which the positive handler treats as a plain
     * close.
     */
    private OnFacebookListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Null parent because the view becomes the dialog's custom content below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_facebook_merge, null);
        ButterKnife.bind(this,view);

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.payment_method_continuar);
        materialDialog.negativeText(R.string.payment_method_cancelar);
        materialDialog.negativeColor(getResources().getColor(R.color.text_hint));
        materialDialog.autoDismiss(false);

        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Nothing is validated, so empty fields arrive as empty strings. If mListener is
                // not set, the dialog just closes.
                if (mListener == null) {
                    dismiss();
                    return;
                }
                // The dialog is not dismissed after this call.
                mListener.onFacebookMerge(mCinepolisId.getText().toString(), mPaswword.getText().toString());
            }
        });

        materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dismiss();
            }
        });

        materialDialog.customView(view,false);

        return materialDialog.build();
    }

    /**
     * A later call replaces the previous listener; set it before the user presses continue.
     */
    public void setListener(OnFacebookListener listener) {
        mListener = listener;
    }

    public interface OnFacebookListener{
        void onFacebookMerge(String cinepolisId, String password);
    }
}
