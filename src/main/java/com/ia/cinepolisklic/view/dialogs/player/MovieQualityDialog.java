/*
 * Shows an HD/SD choice inside a Material dialog and reports the pick to a listener set from
 * outside. newInstance stores a download flag in the arguments. onCreateDialog inflates and binds
 * the layout and reads that flag, and onActivityCreated then sets the prompt text for it. Each
 * button reports to the download or the playback callback and then dismisses. If no listener is
 * set, clicks only close the dialog.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class MovieQualityDialog extends DialogFragment {

    private static final String ARG_IS_DOWNLOAD = "is_download";

    @BindView(R.id.btn_ver_hd)
    Button hd;
    @BindView(R.id.text_quality)
    TextView textQuality;
    @BindView(R.id.btn_ver_sd)
    Button sd;

    private OnQualityListener mListener;
    private boolean isDownload;

    /**
     * The flag goes into the arguments bundle, not a field, so it is still there when the fragment
     * is recreated and onCreateDialog reads it again.
     */
    public static MovieQualityDialog newInstance(boolean isDownload){
        MovieQualityDialog movieQualityDialog = new MovieQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_DOWNLOAD, isDownload);
        movieQualityDialog.setArguments(bundle);
        return movieQualityDialog;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_movie_quality, null);
        ButterKnife.bind(this, view);

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        // Turns off MaterialDialog's own closing, so the dialog closes only through the dismiss()
        // calls in the click handlers or through a normal cancel.
        materialDialog.autoDismiss(false);

        // This read must happen before onActivityCreated uses the flag. With no arguments the flag
        // stays false and the dialog works in playback mode.
        if (getArguments() != null) {
            isDownload = getArguments().getBoolean(ARG_IS_DOWNLOAD);
        }

        return materialDialog
                .customView(view, false)
                .build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Download mode replaces the button labels with the literal "HD" and "SD". Playback mode
        // keeps the labels from the layout.
        if (isDownload){
            textQuality.setText(getString(R.string.detail_movie_download_quality));
            hd.setText("HD");
            sd.setText("SD");
        }else {
            textQuality.setText(getString(R.string.detail_movie_quality));
        }

    }

    @OnClick(R.id.btn_ver_sd)
    public void onClickVerSd(){
        // SD passes false and HD passes true to whichever callback matches the mode.
        if (mListener != null){
            if (isDownload){
                mListener.onQualityDownload(false);
            }else {
                mListener.onQuality(false);
            }
        }
        dismiss();
    }
    @OnClick(R.id.btn_ver_hd)
    public void onClickVerHd(){
        if (mListener != null){
            if (isDownload){
                mListener.onQualityDownload(true);
            }else {
                mListener.onQuality(true);
            }
        }
        dismiss();
    }

    /**
     * This runs on every close, including after a button click. A listener therefore gets
     * onQuality or onQualityDownload first and then onDismiss with the same mode flag. A close
     * with no choice made gets only onDismiss.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mListener != null){
            mListener.onDismiss(isDownload);
        }
    }

    public void setListener(OnQualityListener listener) {
        mListener = listener;
    }

    /**
     * In both quality callbacks, hd is true for the HD button and false for the SD button.
     */
    public interface OnQualityListener{

        void onQuality(boolean hd);
        void onQualityDownload(boolean hd);
        void onDismiss(boolean isDownload);
    }
}
