/*
 * Builds a non-cancelable alert dialog whose message is a string resource id passed through the
 * fragment arguments. newInstance stores the id in a Bundle, and onCreateDialog reads it back, so
 * the dialog can be rebuilt from its arguments after recreation.
 */
package com.ia.cinepolisklic.view.dialogs.success;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ia.cinepolisklic.R;

public class SuccessDialogFragment extends DialogFragment {
    /**
     * Bundle key shared by newInstance (write) and onCreateDialog (read); both must use the same
     * key.
     */
    private static String MESSAGE_DIALOG = "message";


    /**
     * The message is a string resource id, not literal text; it is resolved with getString when
     * the dialog is built.
     */
    public static SuccessDialogFragment newInstance(int message) {
        SuccessDialogFragment successDialogFragment = new SuccessDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_DIALOG, message);
        successDialogFragment.setArguments(bundle);
        return successDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the fragment came from newInstance; without arguments getArguments() returns
        // null and this line fails.
        int message = getArguments().getInt(MESSAGE_DIALOG);
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setMessage(getResources().getString(message))
                .setTitle(R.string.error_tittle_name)
                .setCancelable(false)
                .setPositiveButton(R.string.text_dialog_error_button, (dialog, id) -> {
                    // The positive button is the only way out, since both the fragment and the
                    // builder disable back and outside-touch cancel.
                    dialog.cancel();
                });
        return builder.create();
    }

}
