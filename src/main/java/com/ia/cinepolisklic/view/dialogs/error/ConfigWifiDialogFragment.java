/*
 * Shows a blocking error dialog with a fixed title and one button. Its message comes from either a
 * string resource id or a literal string passed to newInstance. onCreateDialog builds the dialog
 * with material-dialogs and picks the message from the arguments. onActivityCreated then consumes
 * every key press, so the button is the only way to close it. Pressing the button dismisses the
 * fragment and then notifies the ErrorListener, if setErrorListener was called first.
 */
package com.ia.cinepolisklic.view.dialogs.error;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class ConfigWifiDialogFragment extends DialogFragment {

    /**
     * Argument key for the resource id from newInstance(int); MESSAGE_DIALOG_STR holds the text
     * from newInstance(String).
     */
    private static String MESSAGE_DIALOG = "message";
    private static String MESSAGE_DIALOG_STR = "message_str";

    /**
     * Set only through setErrorListener; it is not part of the arguments.
     */
    private ErrorListener mErrorListener;

    public static ConfigWifiDialogFragment newInstance(int message) {
        ConfigWifiDialogFragment configWifiDialogFragment = new ConfigWifiDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_DIALOG, message );
        configWifiDialogFragment.setArguments(bundle);
        return configWifiDialogFragment;
    }

    public static ConfigWifiDialogFragment newInstance(String message) {
        ConfigWifiDialogFragment configWifiDialogFragment = new ConfigWifiDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_DIALOG_STR, message );
        configWifiDialogFragment.setArguments(bundle);
        return configWifiDialogFragment;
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
        // With auto-dismiss off, a button tap does not close the dialog by itself, so the positive
        // callback dismisses the fragment explicitly.
        materialDialog.autoDismiss(false);
        materialDialog.title(R.string.error_tittle_name);

        if (bundle != null) {
            // Non-empty literal text takes precedence. An empty or null string falls back to the
            // resource id. With neither, the dialog shows only the title and the button.
            if (!TextUtils.isEmpty(bundle.getString(MESSAGE_DIALOG_STR, ""))) {
                materialDialog.content(bundle.getString(MESSAGE_DIALOG_STR,""));
            } else if (bundle.containsKey(MESSAGE_DIALOG)) {
                int message = bundle.getInt(MESSAGE_DIALOG);
                materialDialog.content(message);
            }
        }

        materialDialog.contentColor(getResources().getColor(R.color.text));
        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The fragment is dismissed before the listener runs, so the listener sees the
                // dialog already closing.
                ConfigWifiDialogFragment.this.dismiss();
                if (mErrorListener != null) {
                    mErrorListener.onClickButtonError();
                }
            }
        });
        setCancelable(false);
        return materialDialog.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key event, including back. Together with
                // setCancelable(false), this leaves the button as the only way to close the
                // dialog.
                return true;
            }
        });
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }
}
