/*
 * Shows a tutorial dialog with an image pager, a page indicator, a greeting with the stored user
 * name and an exit control, and records analytics as the user moves through it. onCreateDialog
 * inflates and binds the layout and obtains the local user repository. onActivityCreated depends
 * on both; it wires the pager, fills the greeting and logs the first tutorial screen.
 * onPageSelected logs a screen and an event for the first three pages. The exit view dismisses the
 * dialog and logs a close event.
 */
package com.ia.cinepolisklic.view.dialogs.introapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.adapters.ImageAdapter;

import me.relex.circleindicator.CircleIndicator;

public class IntroAppDialog extends DialogFragment implements android.support.v4.view.ViewPager.OnPageChangeListener {

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    @BindView(R.id.exit)
    LinearLayout exit;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.text_hola)
    TextView textHola;

    private UserLocalRepository userLocalRepository;

    /**
     * Holds the last display name built by setUserName.
     */
    private String userLocalName;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_intro_app, null);
        ButterKnife.bind(this, dialogView);
        // Must be set here, before onActivityCreated reads the user name and login state from it.
        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getContext());

        return new AlertDialog.Builder(getContext(), R.style.CustomDialogSearch)
                .setView(dialogView)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageAdapter adapter = new ImageAdapter(getContext());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // The greeting switches to the not-logged-in text when no user is logged in; otherwise the
        // layout's own greeting text stays.
        userName.setText(setUserName(userLocalRepository.getUserName()));

        if (!userLocalRepository.isUserLogged()) {
            textHola.setText(getString(R.string.intro_app_hola_no_login));
        }

        viewPager.addOnPageChangeListener(this);

        // The first page is logged up front; the page-change listener added above reports only the
        // pages selected after it.
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.TUTORIAL_1);

        initButtons();
    }

    private void initButtons() {
        exit.setOnClickListener(v -> {
            dismiss();
            // The close event is logged after dismiss, using the fragment's context at that point.
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.CERRAR, ConstantsFirebaseAnalytics.Events.TUTORIAL);
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Each of the first three pages logs its own screen plus a tutorial event with the page
        // number 1 to 3. Indexes past 2 log nothing.
        switch (position) {
            case 0:
                FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.TUTORIAL_1);
                FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.TUTORIAL, "1");
                break;
            case 1:
                FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.TUTORIAL_2);
                FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.TUTORIAL, "2");
                break;
            case 2:
                FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.TUTORIAL_3);
                FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.TUTORIAL, "3");
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The argument only decides whether a leading space is added; the shown text is read again
     * from the repository. Results longer than 8 characters, counting that space, are cut to their
     * first 5 characters plus "...". For example, a 9-letter name becomes 10 characters with the
     * space and shows as the space, four letters and "...". An empty name returns "".
     */
    private String setUserName(String localUserName) {

        if (localUserName.equals("")) {
            userLocalName = userLocalRepository.getUserName();
        } else {
            userLocalName = " " + userLocalRepository.getUserName();
        }

        if (userLocalName.length() > 8) {
            userLocalName = userLocalName.substring(0, 5) + "...";
        }

        return userLocalName;
    }

}
