/*
 * Shows the movie title and purchase type so the user can confirm before the purchase continues.
 * newInstance stores both strings in the arguments. onCreateDialog reads them back, shows them in
 * the bound text views, checks whether points pay for the purchase, and builds continue and cancel
 * buttons. Continue closes the dialog and records the purchase type on the application object. It
 * then either calls the listener or opens PayRentDialog. onActivityCreated logs an analytics
 * screen event for the purchase details.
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
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;

public class ConfirmMovieDialog extends DialogFragment {

    private static String ARG_NAME_MOVIE = "name_movie";
    private static String ARG_TYPE_PURCHASE = "type_purchase";

    @BindView(R.id.name_movie)
    TextView mTextNameMovie;

    @BindView(R.id.type_purchase)
    TextView mTextTypePurchase;

    private String mNameMovie;
    private String mTypePurchase;
    /**
     * Defaults to false and is only ever set to true, never reset within an instance.
     */
    private boolean isClubCinepolis;

    /**
     * Optional. When it is null, a points purchase only closes the dialog and records the type.
     */
    private OnConfirmMovieListener listener;

    public static ConfirmMovieDialog newInstance(String nameMovie, String typePurchase) {
        ConfirmMovieDialog confirmMovieDialog = new ConfirmMovieDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME_MOVIE, nameMovie);
        args.putString(ARG_TYPE_PURCHASE, typePurchase);

        confirmMovieDialog.setArguments(args);

        return confirmMovieDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_payment_confirm_movie, null);
        // Binding has to come before the setText calls below, which use the bound text views.
        ButterKnife.bind(this, dialogView);

        if (getArguments() != null) {
            mNameMovie = getArguments().getString(ARG_NAME_MOVIE);
            mTypePurchase = getArguments().getString(ARG_TYPE_PURCHASE);
        }

        mTextNameMovie.setText(mNameMovie);
        mTextTypePurchase.setText(mTypePurchase);

        // A purchase paid with points is handed to the listener instead of the pay dialog
        if (mTypePurchase.contains("Puntos")) {
            // The check is case-sensitive. A type such as "Renta con Puntos" sets the flag, while
            // the same text with lowercase "puntos" does not.
            isClubCinepolis = true;
        }

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.payment_method_continuar);
        materialDialog.negativeText(R.string.payment_method_cancelar);
        materialDialog.negativeColor(getResources().getColor(R.color.text_hint));
        // Auto-dismiss is off, so both button callbacks close the dialog themselves.
        materialDialog.autoDismiss(false);

        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dismiss();
                // The application context is cast to KlicApplication so the chosen type is kept on
                // the application object, which outlasts this dialog.
                KlicApplication klicApp = (KlicApplication) getActivity().getApplicationContext();
                klicApp.setTypePurchase(mTypePurchase);

                if (isClubCinepolis){
                    if (listener != null){
                        listener.onClickPositive();
                    }
                }else{
                    // A non-points purchase goes on to the payment dialog, which is shown through
                    // this fragment's FragmentManager.
                    PayRentDialog payRentDialog = PayRentDialog.newInstance(false);
                    payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
                }
            }
        });

        materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dismiss();
            }
        });

        materialDialog.customView(dialogView, false);
        return materialDialog.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fires on each activity creation, so the screen event is logged again whenever the
        // fragment is recreated.
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.DETALLES_COMPRA);
    }

    public void setListener(OnConfirmMovieListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmMovieListener{
        void onClickPositive();
    }
}
