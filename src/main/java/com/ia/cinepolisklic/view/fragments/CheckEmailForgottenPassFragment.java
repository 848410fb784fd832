/*
 * Shows a confirmation screen after a password-reset request, with the submitted email inserted
 * into a string resource and a button that closes the hosting activity. The email travels through
 * fragment arguments set in newInstance and is read in initView, which also logs a screen event to
 * Firebase Analytics. The view fields are filled by the ButterKnife binding before initView runs.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.BaseFragment;

public class CheckEmailForgottenPassFragment extends BaseFragment{
    /**
     * Argument key used by newInstance to store the email and by initView to read it.
     */
    private static String ARG_EMAIL = "email";

    @BindView(R.id.btn_sing_in)
    Button mBtnSingIn;
    @BindView(R.id.text_check_email)
    TextView mTextCheckEmail;

    private String mEmail;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though it is empty.
     */
    public CheckEmailForgottenPassFragment(){

    }

    public static CheckEmailForgottenPassFragment newInstance(String email){
        CheckEmailForgottenPassFragment fragment = new CheckEmailForgottenPassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Without arguments mEmail stays null, and that null is passed to String.format below.
        if (getArguments() != null) {
            mEmail = getArguments().getString(ARG_EMAIL);
        }

        // The resource string is used as a format pattern, so it needs a placeholder for the email
        // to appear.
        mTextCheckEmail.setText(String.format(getString(R.string.forgot_pass_text_si_esta_asociada_a_una_cuenta), mEmail));
        initButtons();
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.CAMBIAR_CONTRASENA);

    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_check_email_forgotten_pass;
    }

    private void initButtons(){
        // Finishes the whole host activity rather than popping this fragment, returning to
        // whatever screen started that activity.
        mBtnSingIn.setOnClickListener(v -> getActivity().finish());
    }
}
