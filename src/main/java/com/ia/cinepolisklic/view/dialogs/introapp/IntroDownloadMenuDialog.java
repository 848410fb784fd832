/*
 * Shows a dialog with the download-menu introduction layout that closes when its exit view is
 * tapped. onCreateDialog inflates the layout, and ButterKnife.bind links the subtitle text view
 * and routes exit taps to onClick. It also obtains the local user repository before wrapping the
 * view in an alert dialog.
 */
package com.ia.cinepolisklic.view.dialogs.introapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;

public class IntroDownloadMenuDialog extends DialogFragment {

    @BindView(R.id.textSubtitle)
    TextView text;




    private UserLocalRepository userLocalRepository;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_intro_download_menu, null);
        ButterKnife.bind(this, dialogView);
        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getContext());

        return new AlertDialog.Builder(getContext(), R.style.CustomDialogIntro)
                .setView(dialogView)
                .create();
    }

    /**
     * Runs when the view with id exit is tapped, once binding in onCreateDialog has attached it;
     * it closes the fragment and its dialog.
     */
    @OnClick(R.id.exit)
    public void onClick() {
        dismiss();
    }
}
