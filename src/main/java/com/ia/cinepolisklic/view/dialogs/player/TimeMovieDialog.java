/*
 * Shows a dialog with a movie's name and two buttons, one to continue and one to restart. The
 * choice goes to the registered OnTimeMovieListener as a boolean: true for restart, false for
 * continue. The dialog then dismisses itself. newInstance stores the name in the fragment
 * arguments, and onCreateDialog reads it back into the bound TextView. Both click handlers call
 * mListener directly, so setListener has to be called before a button can be tapped.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;

public class TimeMovieDialog extends DialogFragment {

    /*****************
     * CONSTANTS
     *****************/
    private static String ARG_NAME_MOVIE = "name_movie";

    /*****************
     * UI COMPONENTS
     *****************/
    @BindView(R.id.name_movie) TextView mNameMovie;

    /*****************
     * LISTENER
     *****************/
    private OnTimeMovieListener mListener;

    /**
     * The name goes into the arguments Bundle rather than a field, so the fragment framework keeps
     * it when it recreates the fragment.
     */
    public static TimeMovieDialog newInstance(String nameMovie) {
        TimeMovieDialog dialog = new TimeMovieDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME_MOVIE, nameMovie);
        dialog.setArguments(args);
        return dialog;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        // The bind call fills mNameMovie, so it has to run before the name is written below.
        View view = LayoutInflater.from( getContext() ).inflate( R.layout.dialog_time_movie, null );
        ButterKnife.bind( this, view );

        MaterialDialog.Builder builder = new MaterialDialog.Builder( getContext() );
        builder.backgroundColor( getResources().getColor( R.color.main_background ) );
        // With autoDismiss off, the builder does not close the dialog by itself; closing happens
        // only through dismiss() in the two click handlers.
        builder.autoDismiss( false );

        //SET INFO MOVIE
        if (getArguments() != null) {
            // Passing a default means a missing key shows an empty string.
            mNameMovie.setText( getArguments().getString( ARG_NAME_MOVIE, "" ) );
        }

        return builder.customView( view, false ).build();

    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

    }

    @OnClick( R.id.btn_continuar )
    public void onClickContinuar() {
        // false tells the listener to keep the current position rather than restart.
        mListener.onResetTime( false );
        dismiss();
    }

    @OnClick( R.id.btn_reiniciar )
    public void onClickReniciar() {
        mListener.onResetTime( true );
        dismiss();
    }

    public void setListener( OnTimeMovieListener listener ) {
        mListener = listener;
    }

    /**
     * isTime is true after the restart button and false after the continue button.
     */
    public interface OnTimeMovieListener {
        void onResetTime( boolean isTime );
    }

}
