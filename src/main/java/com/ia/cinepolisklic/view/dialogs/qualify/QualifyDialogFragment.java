/*
 * Asks the user to rate a movie with stars, showing their profile picture and the movie name;
 * accepting passes the star count to OnQualifyListener. newInstance puts the name in the
 * arguments, and onCreateDialog reads it, binds the views, builds an untitled transparent Dialog
 * and fills in the photo and name. onActivityCreated then wires the buttons and logs a screen
 * event. The rating listener keeps mStartRating current, and the accept button reads it, so
 * accepting does nothing until at least one whole star is set.
 */
package com.ia.cinepolisklic.view.dialogs.qualify;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;

import de.hdodenhof.circleimageview.CircleImageView;

public class QualifyDialogFragment extends DialogFragment {

    /*********************
     * INTENT CONSTANTE
     *********************/
    private static String NAME_MOVIE = "name_movie";

    /**
     * Whole stars chosen so far; 0 means no choice yet and makes the accept button ignore taps.
     */
    private int mStartRating = 0;
    private OnQualifyListener mListener;
    /**
     * Taken from the arguments; it is both shown in the dialog and sent as the analytics event
     * value.
     */
    private String mNameMovie;

    /*******************
    * UI COMPONENTS
    *******************/
    @BindView(R.id.photo_user) CircleImageView mPhotoUser;
    @BindView(R.id.name_movie) TextView mTextNameMovie;
    @BindView(R.id.btn_cancelar) TextView mBtnCancelar;
    @BindView(R.id.btn_aceptar) TextView mBtnAceptar;
    @BindView(R.id.rating) RatingBar mRating;


    public static QualifyDialogFragment newInstance(String nameMovie) {
        QualifyDialogFragment dialog = new QualifyDialogFragment();
        Bundle args = new Bundle();
        args.putString( NAME_MOVIE, nameMovie );
        dialog.setArguments( args );
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        View view = LayoutInflater.from( getContext() ).inflate( R.layout.dialog_qualify, null );

        if (getArguments() != null) {
            mNameMovie = getArguments().getString( NAME_MOVIE );
        }

        // Binding must come before setInfoMovie below, which writes to the bound photo and name
        // views.
        ButterKnife.bind( this, view );

        Dialog dialog = new Dialog(getContext());

        // A window feature has to be requested before setContentView, or the request throws.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( view );
        // A transparent window background lets only the layout's own shape show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
        setInfoMovie();
        return dialog;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // This runs after onCreateDialog, so the bound views already exist when their listeners
        // are attached.
        initButtons();
        FirebaseAnalyticsKlic.newInstance( getContext() ).screenEvent( ConstantsFirebaseAnalytics.Screens.CALIFICAR_PELICULA );
    }

    private void initButtons() {
        mBtnCancelar.setOnClickListener( v -> {
            dismiss();
        });
        mBtnAceptar.setOnClickListener( v -> {
            // For example, tapping accept with no stars leaves mStartRating at 0, so nothing is
            // reported and the dialog stays open.
            if (mStartRating != 0) {
                mListener.onRating( mStartRating );
                dismiss();
                // The analytics event carries the movie name read from the arguments.
                FirebaseAnalyticsKlic.newInstance( getContext() ).trackEvent( ConstantsFirebaseAnalytics.Events.CALIFICAR_PELICULA, mNameMovie );
            }
        });
        mRating.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged( RatingBar ratingBar, float v, boolean b ) {
                // The accept text turns yellow from one star upward and stays the hint colour
                // below that, matching when accepting has an effect.
                if (v >= 1) mBtnAceptar.setTextColor( getResources().getColor( R.color.yellow ) );
                else  mBtnAceptar.setTextColor( getResources().getColor( R.color.text_hint ) );
                // The cast truncates: 2.5 stars becomes 2, and 0.5 becomes 0, which keeps accept
                // inactive.
                mStartRating = (int) v;
            }
        });
    }

    private void setInfoMovie() {
        //SET IMAGE PROFILE USER
        mPhotoUser.setImageBitmap( ((KlicApplication)getActivity().getApplicationContext()).getImageProfile() );
        mTextNameMovie.setText( mNameMovie );
    }

    public void setListener( OnQualifyListener listener ) {
        mListener = listener;
    }

    public interface OnQualifyListener {
        void onRating( int rating );
    }

}
