/*
 * Shows a modal error dialog with a fixed title, a message and a single button. newInstance stores
 * either a string resource id or literal text in the arguments. onCreateDialog builds a
 * material-dialogs dialog from them, and onActivityCreated blocks all key input. The button tap
 * dismisses the fragment and then calls the registered ErrorListener, if any.
 */
package com.ia.cinepolisklic.view.dialogs.error;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class ErrorDialogFragment extends DialogFragment {

    private static String MESSAGE_DIALOG = "message";
    private static String MESSAGE_DIALOG_STR = "message_str";

    /**
     * Stays null unless setErrorListener is called; a null listener just means the tap only closes
     * the dialog.
     */
    private ErrorListener mErrorListener;

    public static ErrorDialogFragment newInstance(int message) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_DIALOG, message );
        errorDialogFragment.setArguments(bundle);
        return errorDialogFragment;
    }

    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_DIALOG_STR, message );
        errorDialogFragment.setArguments(bundle);
        return errorDialogFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public interface ErrorListener {
        void onClickButtonError();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.text_dialog_error_button);
        // Auto-dismiss is disabled, so closing depends on the dismiss call inside the positive
        // callback.
        materialDialog.autoDismiss(false);
        materialDialog.title(R.string.error_tittle_name);

        if (bundle != null) {
            // The literal string wins when non-empty. Otherwise the int resource id is used if it
            // was stored, and with neither no content line is set.
            if (!TextUtils.isEmpty(bundle.getString(MESSAGE_DIALOG_STR, ""))) {
                materialDialog.content(bundle.getString(MESSAGE_DIALOG_STR,""));
            } else if (bundle.containsKey(MESSAGE_DIALOG)) {
                int message = bundle.getInt(MESSAGE_DIALOG);
                materialDialog.content(message);
            }
        }

        materialDialog.contentColor(getResources().getColor(R.color.text));
        materialDialog.onPositive((dialog, which) -> {
            ErrorDialogFragment.this.dismiss();
            if (mErrorListener != null) {
                mErrorListener.onClickButtonError();
            }
        } );
        setCancelable(false);
        return materialDialog.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every key, back included, is swallowed. Combined with non-cancelable mode, only the
        // button can close the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> true);
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }
}
