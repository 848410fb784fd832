/*
 * Confirms the purchase of a live-streaming title, showing its name and when the stream starts.
 * The dialog is set up like the regular acceptance dialog: a MaterialDialog that cannot be
 * cancelled and does not auto-dismiss. onActivityCreated casts the host to DetailMovieActivity to
 * read the start time, formats it, and logs the analytics screen. Its single button relaunches the
 * detail screen when hosted there, then dismisses.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.utils.Utils;

public class PaymentAcceptedStreamingDialog extends DialogFragment {
    @BindView(R.id.name_movie)
    TextView mNameMovie;

    @BindView(R.id.btn_aceptar)
    Button mBtnAceptar;

    @BindView(R.id.text_streaming)
    TextView mTextStreaming;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bind must happen here so that the fields exist when onActivityCreated fills them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_accepted_streaming, null);
        ButterKnife.bind(this, view);
        MaterialDialog.Builder mMaterialDialog = new MaterialDialog.Builder(getContext());
        mMaterialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        // Back presses and outside taps cannot close the dialog, so the accept button is the only
        // way out.
        mMaterialDialog.autoDismiss(false);
        setCancelable(false);
        return mMaterialDialog.customView(view, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNameMovie.setText(((KlicApplication) getActivity().getApplicationContext()).getNameMovie());
        // payment_method_text_streaming receives the day first and the hour second, both derived
        // from the same getStartPlayLive value of the host activity.
        mTextStreaming
                .setText(String.format(getResources().getString(R.string.payment_method_text_streaming),
                        Utils.getDayLive(((DetailMovieActivity) getActivity()).getStartPlayLive()),
                        Utils.getHrLive(((DetailMovieActivity) getActivity()).getStartPlayLive())));
        initButtons();

        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.CONFIRMACION_COMPRA_EXISTOSA);

    }

    private void initButtons() {
        mBtnAceptar.setOnClickListener(view ->
        {
            // Reopens DetailMovieActivity for the same media_id and finishes the current instance,
            // with no play extra.
            if (getActivity().getClass() == DetailMovieActivity.class) {
                final Intent intentShip = new Intent(new Intent(getActivity(), DetailMovieActivity.class));
                intentShip.putExtra("media_id", ((DetailMovieActivity) getActivity()).getMediaId());
                startActivity(intentShip);
                getActivity().finish();
            }
            // Runs even when the host is not DetailMovieActivity, so the dialog always closes on
            // accept.
            dismiss();
        });
    }
}
