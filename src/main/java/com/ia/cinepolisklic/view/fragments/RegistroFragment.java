/*
 * Runs the sign-up screen. It reads the name, email, both password fields and a day/month/year
 * birth date from spinners, then passes them to the register presenter together with the terms
 * checkbox state. The presenter answers through the view methods below, which show field errors, a
 * progress dialog, snackbars or the welcome screen. A Facebook helper made in onCreate receives
 * this fragment's resume, pause, destroy and activity-result events. Its access token starts a
 * Facebook sign-up through the same presenter, and a merge offer opens a dialog whose credentials
 * also go to the presenter. The presenter exists only after onActivityCreated, so every path that
 * calls it depends on that order.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.presenters.register.RegisterContract;
import com.ia.cinepolisklic.presenters.register.RegisterPresenter;
import com.ia.cinepolisklic.view.activitys.AvisoDePrivacidadActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.RegistroActivity;
import com.ia.cinepolisklic.view.activitys.TerminosDeUsoActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.FacebookMergeDialog;
import com.ia.cinepolisklic.view.models.ValidInfoAccount;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.utils.facebook.Facebook;
import com.ia.cinepolisklic.view.utils.facebook.IFacebook;
import com.ia.cinepolisklic.view.utils.facebook.IFacebookView;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontEditText;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the presenter's view, the Facebook helper's callback target, the host activity's result
 * listener and the merge dialog's listener.
 */
public class RegistroFragment extends BaseFragment
    implements RegisterContract.View, IFacebookView, RegistroActivity.OnActivityResultListener,
    FacebookMergeDialog.OnFacebookListener {

  /**
   * These view fields are assigned by RegistroFragment_ViewBinding from the fragment_registro
   * layout and set back to null when it unbinds.
   */
  @BindView(R.id.nombres) CustomFontEditText mNombres;
  @BindView(R.id.apellidos) CustomFontEditText mApellidos;
  @BindView(R.id.email) CustomFontEditText mEmail;
  @BindView(R.id.contrasena) CustomFontEditText mContrasena;
  @BindView(R.id.confirmar_contrasena) CustomFontEditText mConfirmarContrasena;
  @BindView(R.id.btn_crear_cuenta) CustomFontButton mBtnCrearCuenta;
  @BindView(R.id.text_nombres) TextInputLayout mTextNombres;
  @BindView(R.id.text_apellidos) TextInputLayout mTextApellidos;
  @BindView(R.id.text_contrasena) TextInputLayout mTextContrasena;
  @BindView(R.id.text_email) TextInputLayout mTextEmail;
  @BindView(R.id.text_confirmar_contrasena) TextInputLayout mTextConfirmarContrasena;
  @BindView(R.id.sp_dia) Spinner mSpDia;
  @BindView(R.id.sp_mes) Spinner mSpMes;
  @BindView(R.id.sp_ano) Spinner mSpAno;
  @BindView(R.id.btn_sing_facebook) LoginButton mBtnSingInFacebook;
  @BindView(R.id.check_terminos_y_condiciones) CheckBox mTerminosCondiciones;
  @BindView(R.id.content_terminos_y_avisos) FrameLayout mContentTerminosAvisos;

  /**
   * Null until onActivityCreated; the create-account click, the Facebook callbacks and the merge
   * callback all go through it.
   */
  private RegisterContract.RegisterListener mRegisterListener;
  private IFacebook mFacebookListener;
  /**
   * Mirrors the terms checkbox and starts false. It is only passed to the presenter, which decides
   * what an unchecked box means.
   */
  private boolean mIsAcceptTerms;
  /**
   * Set to true when a Facebook token arrives and to false on a create-account click; only
   * setProgressState reads it, to choose the dialog text.
   */
  private boolean mIsFacebookRegister;
  /**
   * Keeps the dialog opened by setProgressState(true) so that a later false call can dismiss the
   * same instance.
   */
  private ProgressDialog progressDialogSignIn;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Made before the view exists so that initView can hand it the login button.
    mFacebookListener = new Facebook(getActivity(), this);
    setHasOptionsMenu(true);
  }

  @Override public void initView(View view, Bundle savedInstanceState) {
    super.initView(view, savedInstanceState);
    initButtons();
    setDateSpinners();
    // The button asks Facebook for the public profile and email permissions.
    mBtnSingInFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
    mBtnSingInFacebook.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_facebook, 0);
    mFacebookListener.onInitFacebook(mBtnSingInFacebook);
    // Switches both password fields to the default typeface and masks their characters.
    mContrasena.setTypeface(Typeface.DEFAULT);
    mContrasena.setTransformationMethod(new PasswordTransformationMethod());
    mConfirmarContrasena.setTypeface(Typeface.DEFAULT);
    mConfirmarContrasena.setTransformationMethod(new PasswordTransformationMethod());
    // The consent sentence is built from five text views in a FlowLayout so that it wraps like
    // text. Only the two underlined parts are clickable: "terms" opens TerminosDeUsoActivity and
    // "privacy notice" opens AvisoDePrivacidadActivity. Leading and trailing spaces in the pieces
    // keep the words apart.
    FlowLayout layout = new FlowLayout(getActivity());
    CustomFontTextView customFontTextView = new CustomFontTextView(getContext());
    customFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    customFontTextView.setTextColor(getResources().getColor(R.color.text_hint));
    customFontTextView.setText(getString(R.string.registro_text_check_box_terminos_de_uso_he_leido)
        + " ");
    layout.addView(customFontTextView);

    CustomFontTextView terminos = new CustomFontTextView(getContext());
    terminos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    terminos.setTextColor(getResources().getColor(R.color.text_hint));
    // The u tag inside Html.fromHtml underlines the link text.
    terminos.setText(
        Html.fromHtml("<u>" + getString(R.string.registro_text_check_box_terminos_de_uso) + "</u>"));
    terminos.setOnClickListener(v -> {
      startActivity(new Intent(getActivity(), TerminosDeUsoActivity.class));
    });
    layout.addView(terminos);

    CustomFontTextView customFontTextView2 = new CustomFontTextView(getContext());
    customFontTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    customFontTextView2.setTextColor(getResources().getColor(R.color.text_hint));
    customFontTextView2.setText(
        " " + getString(R.string.registro_text_check_box_terminos_de_uso_y_las) + " ");
    layout.addView(customFontTextView2);

    CustomFontTextView customFontTextView3 = new CustomFontTextView(getContext());
    customFontTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    customFontTextView3.setTextColor(getResources().getColor(R.color.text_hint));
    customFontTextView3.setText(
        getString(R.string.registro_text_check_box_avisos_de_privacidad_condiciones) + " ");
    layout.addView(customFontTextView3);

    CustomFontTextView aviso = new CustomFontTextView(getContext());
    aviso.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    aviso.setTextColor(getResources().getColor(R.color.text_hint));
    aviso.setText(
        Html.fromHtml("<u>" + getString(R.string.registro_text_check_box_avisos_de_privacidad)
            + "</u> "));
    aviso.setOnClickListener(v -> {
      startActivity(new Intent(getActivity(), AvisoDePrivacidadActivity.class));
    });
    layout.addView(aviso);

    CustomFontTextView customFontTextView4 = new CustomFontTextView(getContext());
    customFontTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    customFontTextView4.setTextColor(getResources().getColor(R.color.text_hint));
    customFontTextView4.setText(getString(R.string.registro_text_check_box_estoy_de_acuerdo));
    layout.addView(customFontTextView4);

    mContentTerminosAvisos.addView(layout);
  }

  @Override protected int getFragmentLayout() {
    return R.layout.fragment_registro;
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

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Created here with the activity, this view and the user repository from Injection.
    mRegisterListener = new RegisterPresenter(getActivity(), this, Injection.provideUserRepository());
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Registers for activity results only when the host is RegistroActivity. Facebook login
    // results reach the helper only through onActivityResultCall.
    if (context instanceof RegistroActivity) {
      ((RegistroActivity) context).setListener(this);
    }
  }

  /**
   * Called when a normal sign-up succeeds: the welcome screen replaces this fragment and a
   * "Normal" sign-up event is logged.
   */
  @Override public void showCreateAccount(User user) {
    setDialogWelcomeRegister(user);
    FirebaseAnalyticsKlic.newInstance(getContext()).singUpEvent("Normal");
  }

  @Override public void showProgressIndicator(Boolean state) {
    setProgressState(state);
  }

  /**
   * Despite the parameter name, this receives the message text itself and shows it in a snackbar.
   */
  @Override public void showErrorCreateAccount(String errorStringResId) {
    Utils.showSnackbar(getView(), errorStringResId).show();
  }

  /**
   * Each field error method sets the message on that field's TextInputLayout and moves focus to
   * its EditText.
   */
  @Override public void showConfirmFirtsNameError(@StringRes int errorStringResId) {
    mTextNombres.setError(getString(errorStringResId));
    Utils.setEditTextFocus(getActivity(), mNombres);
  }

  @Override public void showConfirmLastNameError(@StringRes int errorStringResId) {
    mTextApellidos.setError(getString(errorStringResId));
    Utils.setEditTextFocus(getActivity(), mApellidos);
  }

  @Override public void showEmailError(@StringRes int errorStringResId) {
    mTextEmail.setError(getResources().getString(errorStringResId));
    Utils.setEditTextFocus(getActivity(), mEmail);
  }

  @Override public void showPasswordError(@StringRes int errorStringResId) {
    mTextContrasena.setError(getResources().getString(errorStringResId));
    Utils.setEditTextFocus(getActivity(), mContrasena);
  }

  @Override public void showConfirmPasswordError(@StringRes int errorStringResId) {
    mTextConfirmarContrasena.setError(getString(errorStringResId));
    Utils.setEditTextFocus(getActivity(), mConfirmarContrasena);
  }

  /**
   * A password that fails the format check is also reported on the confirmation field, not on the
   * password field.
   */
  @Override public void showValidPasswordError(@StringRes int errorStringResId) {
    mTextConfirmarContrasena.setError(getString(errorStringResId));
    Utils.setEditTextFocus(getActivity(), mConfirmarContrasena);
  }

  /**
   * For each flag that is false, an empty error is set on the selected spinner item. This shows
   * the error icon without any text.
   */
  @Override public void showSelectDateError(boolean dia, boolean mes, boolean ano) {
    if (!dia) {
      ((TextView) mSpDia.getSelectedView()).setError("");
    }
    if (!mes) {
      ((TextView) mSpMes.getSelectedView()).setError("");
    }
    if (!ano) {
      ((TextView) mSpAno.getSelectedView()).setError("");
    }
  }

  @Override public void showLoginError(String errorStringResId) {
    Utils.showSnackbar(getView(), errorStringResId).show();
  }

  @Override public void showFacebookLoginError(String errorStringResId) {
    Utils.showSnackbar(getView(), errorStringResId).show();
  }

  /**
   * Called when the Facebook path succeeds: it logs a "Facebook" sign-up event and opens
   * HomeActivity.
   */
  @Override public void showLaunchHome() {
    FirebaseAnalyticsKlic.newInstance(getContext()).singUpEvent("Facebook");
    startActivity(new Intent(getActivity(), HomeActivity.class));
  }

  /**
   * Shows the message with an action. Tapping the action opens the merge dialog.
   */
  @Override public void showFacebookMerge(String s) {
    Utils.showSnackbarfusion(getContext(),getView(), s, new View.OnClickListener() {
      @Override public void onClick(View v) {
        showFacebookMerDialog();
      }
    }).show();

  }

  @Override public void showMessageErrorTerminos(String error) {
    Utils.showSnackbar(getView(), error).show();
  }

  @Override public void showMessageError(String error) {
    Utils.showSnackbar(getView(), error).show();
  }

  /**
   * The dialog returns the entered credentials through onFacebookMerge.
   */
  private void showFacebookMerDialog() {
    FacebookMergeDialog facebookMergeDialog = new FacebookMergeDialog();
    facebookMergeDialog.setListener(this);
    facebookMergeDialog.show(getActivitySupportFragmentManager(),
        FacebookMergeDialog.class.getName());
  }

  private void initButtons() {
    mTerminosCondiciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        mIsAcceptTerms = b;
      }
    });
    // Clears the Facebook flag and any old field errors before validation, so that only new errors
    // show. The keyboard is hidden on both branches.
    mBtnCrearCuenta.setOnClickListener(v -> {
      mIsFacebookRegister = false;
      Utils.hideErrorTextInputLayout(mTextNombres);
      Utils.hideErrorTextInputLayout(mTextApellidos);
      Utils.hideErrorTextInputLayout(mTextContrasena);
      Utils.hideErrorTextInputLayout(mTextEmail);
      Utils.hideErrorTextInputLayout(mTextConfirmarContrasena);
      // Without a network connection the presenter is not called and an error dialog is shown
      // instead.
      if (Utils.isNetworkAvailableCompat(getActivity())) {
        NewUserRequest.Params params = getNewUserParams();
        ValidInfoAccount account = getValidInfoAccount();
        mRegisterListener.createAccountListener(params, account, mIsAcceptTerms);
      } else {
        setDialogMessageError(R.string.error_internet_connection);
      }
      Utils.hideSoftKeyboard(getActivity());
    });
  }

  /**
   * A true value opens an indeterminate dialog whose text depends on whether a Facebook sign-up is
   * in progress. A false value dismisses the dialog from the previous true call, so the presenter
   * must send true before false.
   */
  private void setProgressState(Boolean state) {
    if (state) {
      progressDialogSignIn = ProgressDialog.show(getContext(), null, getString(mIsFacebookRegister?
          R.string.text_dialog_sign_up_facebook
          :R.string.registro_text_registrando_usuario), state);
    } else {
      progressDialogSignIn.dismiss();
    }
  }

  /**
   * The day and month spinners take their items from string arrays and the year spinner takes them
   * from Utils.getYears. All three hide the keyboard when touched.
   */
  private void setDateSpinners() {
    mSpDia.setAdapter(getDateAdapter(R.array.dias));
    mSpMes.setAdapter(getDateAdapter(R.array.meses));
    mSpAno.setAdapter(
        new ArrayAdapter<>(getActivity(), R.layout.spinner_item, Utils.getYears(getActivity())));
    hideKeyboard(mSpDia);
    hideKeyboard(mSpMes);
    hideKeyboard(mSpAno);
  }

  /**
   * The touch listener returns false, so the spinner still gets the touch and opens its list after
   * the keyboard is hidden. The window token comes from the touched spinner.
   */
  private void hideKeyboard(Spinner spinner) {
    spinner.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
      }
    });
  }

  /**
   * Each item uses the spinner_item layout.
   */
  private ArrayAdapter<CharSequence> getDateAdapter(@ArrayRes int array) {
    return ArrayAdapter.createFromResource(getActivity(), array, R.layout.spinner_item);
  }

  /**
   * Copies the raw text of the form fields into the request. The birthday goes into a one-element
   * dynamic data list.
   */
  private NewUserRequest.Params getNewUserParams() {
    NewUserRequest.Params params = new NewUserRequest.Params();
    params.setFirstname(mNombres.getText().toString());
    params.setLastname(mApellidos.getText().toString());
    params.setEmail(mEmail.getText().toString());
    params.setPassword(mContrasena.getText().toString());
    List<NewUserRequest.Params.DynamicData> dynamicDataList = new ArrayList<>();
    NewUserRequest.Params.DynamicData dynamicData = new NewUserRequest.Params.DynamicData();
    dynamicData.setBirthday(formatBirthday());
    dynamicDataList.add(dynamicData);
    params.setDynamicData(dynamicDataList);
    return params;
  }

  /**
   * Passes the unvalidated password, confirmation and spinner selections to the presenter so it
   * can check them.
   */
  private ValidInfoAccount getValidInfoAccount() {
    return new ValidInfoAccount(mContrasena.getText().toString(),
        mConfirmarContrasena.getText().toString(), mSpDia.getSelectedItem().toString(),
        mSpMes.getSelectedItem().toString(), mSpAno.getSelectedItem().toString());
  }

  /**
   * Fills the three placeholders of registro_format_date with the day, the month converted by
   * Utils.getDateFormat and made into a string by the "" prefix, and the year.
   */
  private String formatBirthday() {
    return String.format(getString(R.string.registro_format_date),
        mSpDia.getSelectedItem().toString(),
        "" + Utils.getDateFormat(mSpMes.getSelectedItem().toString()),
        mSpAno.getSelectedItem().toString());
  }

  /**
   * The user goes to the welcome fragment as JSON, and the display name comes from the form fields
   * rather than from the user. Replacing fragment_container removes this fragment.
   */
  public void setDialogWelcomeRegister(User user) {
    Gson gson = new Gson();
    String gsonUser = gson.toJson(user);
    String userName = String.format(getString(R.string.registro_text_format_user_name),
        mNombres.getText().toString(), mApellidos.getText().toString());
    WelcomeRegisterFragment welcomeRegisterFragment =
        WelcomeRegisterFragment.newInstance(gsonUser, userName);
    getActivity().getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, welcomeRegisterFragment)
        .commit();
  }

  @Override public void onErrorLoginFacebook(String error) {
    Utils.showSnackbar(getView(), error).show();
  }

  @Override public void onGetProfileFacebook(Profile profile) {

  }

  /**
   * The flag is set before the presenter call so that the progress dialog it triggers shows the
   * Facebook text.
   */
  @Override public void onSendAccessToken(String accessToken) {
    mIsFacebookRegister = true;
    mRegisterListener.signUpFacebook(accessToken);
  }

  @Override public void onSendIdFacebook(String idFacebook) {
    mRegisterListener.onSendIdFacebook(idFacebook);
  }

  /**
   * Forwards the host activity's results to the Facebook helper, which needs them to finish the
   * login.
   */
  @Override public void onActivityResultCall(int requestCode, int resultCode, Intent data) {
    mFacebookListener.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Sends the user and password entered in the merge dialog to the presenter.
   */
  @Override public void onFacebookMerge(String user, String password) {
    mRegisterListener.sendUserMerge(user, password);
  }
}
