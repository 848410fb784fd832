/*
 * Runs the login screen: it takes email and password, or a Facebook sign-in, and hands them to a
 * LoginPresenter. The presenter answers through the LoginContract.View methods to show errors,
 * progress, analytics events and the next screen. The fragment registers with a hosting
 * LoginActivity so activity results reach the Facebook helper, which in turn reports Facebook IDs
 * that are passed on to the presenter. The presenter is created in onActivityCreated, and the
 * click handlers set in initView use it when a button is pressed. When an account must be merged
 * with Facebook, a snackbar opens FacebookMergeDialog, whose answer also goes to the presenter.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.presenters.login.LoginContract;
import com.ia.cinepolisklic.presenters.login.LoginPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.ForgottenPasswordActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.RegistroActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.FacebookMergeDialog;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.utils.facebook.Facebook;
import com.ia.cinepolisklic.view.utils.facebook.IFacebook;
import com.ia.cinepolisklic.view.utils.facebook.IFacebookView;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontEditText;

import java.util.Arrays;

public class LoginFragment extends BaseFragment implements LoginContract.View, IFacebookView,
    LoginActivity.OnActivityResultListener, FacebookMergeDialog.OnFacebookListener {

  /**
   * Argument keys written by newInstance and read back in onCreate.
   */
  private static String ARG_NOT_USER_LOGGED = "not_user_logged";
  private static String ARG_MEDIA_ID = "media_id";

  @BindView(R.id.email) CustomFontEditText mEmail;
  @BindView(R.id.text_email) TextInputLayout mTextEmail;
  @BindView(R.id.password) CustomFontEditText mPassword;
  @BindView(R.id.text_password) TextInputLayout mTextPassword;
  @BindView(R.id.btn_register) CustomFontButton mBtnRegister;
  @BindView(R.id.btn_intro) CustomFontButton mBtnEnter;
  @BindView(R.id.olvidaste_tu_contraseña) TextView mBtnOlvidasteTuContrasena;
  @BindView(R.id.btn_sing_facebook) LoginButton mBtnSingInFacebook;

  private LoginContract.LoginListener mLoginListener;
  private IFacebook mFacebookListener;
  /**
   * When true, a successful login opens the movie detail for mMediaId instead of the home screen
   * (see launchHome).
   */
  private boolean mNotUserLogget;
  private String mMediaId;
  private boolean mIsFacebookRegister;

  /**
   * Keeps the dialog from the last setProgressState call so that showProgressIndicator(false) can
   * dismiss it.
   */
  private ProgressDialog progressDialogSignIn;

  /**
   * Both values go into the argument bundle rather than fields, so they survive the system
   * recreating the fragment.
   */
  public static LoginFragment newInstance(boolean notUserLogged, String mediaId) {
    LoginFragment fragment = new LoginFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_NOT_USER_LOGGED, notUserLogged);
    args.putString(ARG_MEDIA_ID, mediaId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here, before initView hands it the login button and before onResume, onPause and
    // onDestroy forward to it.
    mFacebookListener = new Facebook(getActivity(), this);
    setHasOptionsMenu(true);
    // Without arguments the values stay false and null, so launchHome takes the home-screen
    // branch.
    if (getArguments() != null) {
      mNotUserLogget = getArguments().getBoolean(ARG_NOT_USER_LOGGED);
      mMediaId = getArguments().getString(ARG_MEDIA_ID);
    }
  }

  @Override public void initView(View view, Bundle savedInstanceState) {
    super.initView(view, savedInstanceState);
    initButtons();
    // Requests the public profile and email permissions when the Facebook button is used.
    mBtnSingInFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
    mBtnSingInFacebook.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_facebook, 0);
    mFacebookListener.onInitFacebook(mBtnSingInFacebook);
    FirebaseAnalyticsKlic.newInstance(getContext())
        .screenEvent(ConstantsFirebaseAnalytics.Screens.LOGIN);
  }

  @Override protected int getFragmentLayout() {
    return R.layout.fragment_login;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mLoginListener =
        new LoginPresenter(getActivity(), this, Injection.provideUserRepository());
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Only a LoginActivity host gets this fragment as its result listener, which is how Facebook
    // results reach onActivityResultCall.
    if (context instanceof LoginActivity) {
      ((LoginActivity) context).setListener(this);
    }
  }

  private void initButtons() {
    mBtnEnter.setOnClickListener(v -> {
      // Clears earlier field errors and hides the keyboard before each attempt, so only errors
      // reported for this attempt stay visible.
      mIsFacebookRegister = false;
      Utils.hideErrorTextInputLayout(mTextEmail);
      Utils.hideErrorTextInputLayout(mTextPassword);
      Utils.hideSoftKeyboard(getActivity());
      mLoginListener.login(getUserCredential());
    });

    mBtnRegister.setOnClickListener(
        v -> startActivity(new Intent(getActivity(), RegistroActivity.class)));

    mBtnOlvidasteTuContrasena.setOnClickListener(v -> {
      FirebaseAnalyticsKlic.newInstance(getContext())
          .trackEvent(ConstantsFirebaseAnalytics.Events.RECUPERAR_CONTRASEÑA, null);
      startActivity(
          new Intent(getActivity(), ForgottenPasswordActivity.class));
    });
  }

  @Override public void onResume() {
    super.onResume();
    mFacebookListener.onResumeFacebook();
  }

  @Override public void onPause() {
    super.onPause();
    mFacebookListener.onPauseFacebook();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    mFacebookListener.onDestroyFacebook();
  }

  @Override public void showProgressIndicator(Boolean state) {
    // true creates a new indeterminate dialog. false dismisses the dialog kept in
    // progressDialogSignIn, so a show call must come before the first hide.
    if (state) {
      setProgressState(state);
    } else {
      progressDialogSignIn.dismiss();
    }
  }

  @Override public void showEmailError(@StringRes int errorStringResId) {
    mTextEmail.setError(getString(errorStringResId));
  }

  @Override public void showPasswordError(@StringRes int errorStringResId) {
    mTextPassword.setError(getString(errorStringResId));
  }

  @Override public void showLoginError(String errorStringResId) {
    Utils.showSnackbar(getView(), errorStringResId).show();
  }

  @Override public void showFacebookLoginError(String errorStringResId) {
    Utils.showSnackbar(getView(), errorStringResId).show();
  }

  @Override public void launchSignUp() {

  }

  @Override public void launchHome() {
    // Example: newInstance(true, "42") leads to DetailMovieActivity with extra media_id "42" and
    // finishes the login activity, while newInstance(false, ...) leads to HomeActivity.
    if (mNotUserLogget) {
      Intent intent = new Intent(getActivity(), DetailMovieActivity.class);
      intent.putExtra("media_id", mMediaId);
      startActivity(intent);
      getActivity().finish();
    } else {
      Intent intent = new Intent(getActivity(), HomeActivity.class);
      // NEW_TASK together with CLEAR_TASK drops the existing activities, so Back from the home
      // screen does not return to login.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  @Override public void showResetPasswordDialog() {

  }

  @Override public void savePassword(Boolean isChecked) {

  }

  @Override public void showMessageError(@StringRes int errorStringResLogin) {
    Utils.showSnackbar(getView(), getString(errorStringResLogin)).show();
  }

  @Override public void showFacebookMerge(String message) {
    // The snackbar action opens the merge dialog, and the user's answer comes back through
    // onFacebookMerge.
    Utils.showSnackbarfusion(getContext(), getView(), message, v -> showFacebookMerDialog()).show();
  }

  @Override public void showEventLogIn(boolean normal) {
    // Logs the LOG_IN event tagged NORMAL for an email login or FB for a Facebook login.
    if (normal) {
      FirebaseAnalyticsKlic.newInstance(getContext())
          .trackEvent(ConstantsFirebaseAnalytics.Events.LOG_IN,
              ConstantsFirebaseAnalytics.Events.NORMAL);
    } else {
      FirebaseAnalyticsKlic.newInstance(getContext())
          .trackEvent(ConstantsFirebaseAnalytics.Events.LOG_IN,
              ConstantsFirebaseAnalytics.Events.FB);
    }
  }

  private void showFacebookMerDialog() {
    FacebookMergeDialog facebookMergeDialog = new FacebookMergeDialog();
    facebookMergeDialog.setListener(this);
    facebookMergeDialog.show(getActivitySupportFragmentManager(),
        FacebookMergeDialog.class.getName());
  }

  /**
   * Reads the field text as it stands, so empty fields give empty strings. The request also
   * carries a fresh Header.
   */
  private User getUserCredential() {
    User user = new User();
    User.Params params = new User.Params();
    params.setEmail(mEmail.getText().toString());
    params.setPassword(mPassword.getText().toString());
    user.setParams(params);
    user.setHeader(new Header());
    return user;
  }

  private void setProgressState(Boolean state) {
    // The last argument is ProgressDialog's indeterminate flag. The dialog has no title and shows
    // the sign-in text.
    progressDialogSignIn = ProgressDialog.show(getContext(), null,
        getString(R.string.text_dialog_sign_in),
        state);
  }

  @Override public void onErrorLoginFacebook(String error) {
    Utils.showSnackbar(getView(), error).show();
  }

  @Override public void onGetProfileFacebook(Profile currentProfile) {

  }

  @Override public void onSendAccessToken(String idFacebook) {
    // Marks the flow as a Facebook login before asking the presenter to sign up with the ID
    // reported by the Facebook helper.
    mIsFacebookRegister = true;
    mLoginListener.signUpFacebook(idFacebook);
  }

  @Override public void onSendIdFacebook(String idFacebook) {
    mLoginListener.onSendIdFacebook(idFacebook);
  }

  @Override public void onActivityResultCall(int requestCode, int resultCode, Intent data) {
    // Passes the result received from LoginActivity to the Facebook helper, which handles the
    // login button's outcome.
    mFacebookListener.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onFacebookMerge(String wildcard, String password) {
    // Forwards the credentials entered in FacebookMergeDialog to the presenter so the accounts can
    // be merged.
    mLoginListener.sendUserMerge(wildcard, password);
  }
}
