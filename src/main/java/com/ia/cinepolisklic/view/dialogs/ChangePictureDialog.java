/*
 * Dialog offering two choices, picking an existing picture or taking a new one, and reporting the
 * choice to its target fragment. Each label click calls the target's onActivityResult with the
 * caller's request code, RESULT_OK and an Intent whose PICTURE_RESULT extra is PICK_PICTURE or
 * TAKE_PICTURE, then dismisses.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class ChangePictureDialog extends DialogFragment {

    public static final String PICTURE_RESULT = "picture_result";
    public static final String PICK_PICTURE = "pick_picture";
    public static final String TAKE_PICTURE = "take_picture";

    @BindView(R.id.label_pick_picture)TextView mPickPicture;
    @BindView(R.id.label_take_picture)TextView mTakePicture;

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picture, null);
        ButterKnife.bind(this, view);

        mPickPicture.setOnClickListener(v -> {
            // The result is sent before dismiss so the target receives it while this dialog is
            // still attached.
            sendResult(PICK_PICTURE);
            dismiss();
        });

        mTakePicture.setOnClickListener(v -> {
            sendResult(TAKE_PICTURE);
            dismiss();
        });

        return new MaterialDialog.Builder(getContext()).customView(view, false).build();
    }

    /**
     * Relies on setTargetFragment having been called before showing; the target's onActivityResult
     * is invoked directly rather than through an activity result.
     */
    private void sendResult(String result) {
        Intent i = new Intent();
        i.putExtra(PICTURE_RESULT, result);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
    }
}
