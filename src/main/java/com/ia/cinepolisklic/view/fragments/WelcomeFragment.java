/*
 * Shows the welcome screen with a highlighted greeting and three actions: sign up, sign in or
 * skip. A WelcomePresenter created in onActivityCreated receives the button taps and the login
 * check, then calls back into the show* methods, which start RegistroActivity, LoginActivity or
 * HomeActivity. The click lambdas read mWelcomeListener only when tapped, so they rely on the
 * presenter being assigned by then. Skip only goes ahead when the network is available, and it
 * records an analytics event.
 */
package com.ia.cinepolisklic.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.welcome.WelcomeContract;
import com.ia.cinepolisklic.presenters.welcome.WelcomePresenter;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.RegistroActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;

public class WelcomeFragment extends BaseFragment implements WelcomeContract.View{
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.btn_sign_up)
    CustomFontButton mBtnSignUp;
    @BindView(R.id.btn_sign_in)
    CustomFontButton mBtnSignIn;
    @BindView(R.id.btn_saltar)
    CustomFontTextView mBtnSaltar;
    /**
     * Presenter that receives UI events; it is built only when the field is still null, so a
     * second onActivityCreated reuses the existing one.
     */
    private WelcomeContract.WelcomeListener mWelcomeListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initButtons();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_welcome;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mWelcomeListener == null)
            mWelcomeListener = new WelcomePresenter(getActivity(), this);

        // Asks the presenter to check login state at once; showLogged is the callback that sends a
        // logged-in user to home and closes this activity.
        mWelcomeListener.Logged();
        String mejoreseStrenos = "<b><font color='#FDC504'>mejores estrenos</font></b>";
        // getString puts the bold coloured phrase into the template; newlines are replaced with
        // <br> because Html.fromHtml treats raw newlines as plain whitespace.
        Spanned espanned = Html.fromHtml(String.format(getString(R.string.welcome_text_1, mejoreseStrenos).replace("\n","<br>")));
        text1.setText(espanned);
    }

    private void initButtons(){
        mBtnSignUp.setOnClickListener((view)-> mWelcomeListener.singUp());
        mBtnSignIn.setOnClickListener((view)->mWelcomeListener.singIn());
        mBtnSaltar.setOnClickListener((view)->{
            // When offline, a long Snackbar shows the network error and the presenter is not
            // called.
            if(Utils.isNetworkAvailableCompat(getContext()))
                mWelcomeListener.skip();
            else
                Snackbar.make(getView(),getString(R.string.error_network),Snackbar.LENGTH_LONG).show();
        });
    }

    @Override
    public void showSingUp() {
        startActivity( new Intent(getActivity(), RegistroActivity.class));
    }

    @Override
    public void showSingIn() {
        startActivity( new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void showLogged() {
        startActivity( new Intent(getActivity(), HomeActivity.class));
        // Finishing removes the welcome screen, so pressing Back from home does not return here.
        getActivity().finish();
    }

    @Override
    public void showSkip() {
        // finish() only schedules the activity's end, so the context and getActivity() used on the
        // next two lines are still available.
        getActivity().finish();
        FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.CERRAR, ConstantsFirebaseAnalytics.Events.LOG_IN);
        startActivity( new Intent(getActivity(), HomeActivity.class));
    }
}
