/*
 * Confirms a new registration: it greets the user by name, signs them in automatically with a User
 * passed as JSON, and offers to browse the catalog, link a Club Cinépolis card or add another
 * payment method. LoginPresenter and PaymentClubCinepolisPresenter are created in
 * onActivityCreated and report back through the LoginContract and PaymentClubCinepolisContact
 * callbacks below. Login reads mUser, which initView fills from the fragment arguments. Both
 * presenters share one progress dialog, and the isLogin flag chooses its message.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.presenters.login.LoginContract;
import com.ia.cinepolisklic.presenters.login.LoginPresenter;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentClubCinepolisContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentClubCinepolisPresenter;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PayRentDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentMethodSuccessDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.Utils;

public class WelcomeRegisterFragment extends BaseFragment implements LoginContract.View,
        PaymentClubCinepolisContact.View  {

    @BindView(R.id.user_name_register) TextView mTextUserRegister;
    @BindView(R.id.btn_ver_catalogo) Button mBtnVerCatalogo;
    @BindView(R.id.input_numero_tarjeta_clubcinepolis) EditText mInputClubcinepolis;
    @BindView(R.id.text_numero_tarjeta_clubcinepolis) TextInputLayout mTextClubCinepolis;
    @BindView(R.id.btn_agregar_tarjeta_clubcinepolis) Button mBtnAgregarClubCinepolis;
    @BindView(R.id.btn_agregar_metodo_de_pago) Button mBtnAgregarMetodosPago;

    /**
     * Argument keys: the first holds the User serialized as JSON, the second holds the name shown
     * in the header.
     */
    private static String ARG_USER_REGISTER = "user_register";
    private static String ARG_USERNAME_REGISTER = "username_register";

    private PaymentClubCinepolisContact.PaymentClubCinepolisListener mPaymentClubCinepolisListener;
    private ProgressDialog progressDialogSignIn;

    private LoginContract.LoginListener mLoginListener;

    private String mUserNameRegister = "";
    private User mUser;
    /**
     * Chooses the progress message: true for the automatic login; set to false on the first club
     * card submission and never set back, so every later dialog shows the payment message.
     */
    private boolean isLogin = true;

    /**
     * Use this factory so the values travel as fragment arguments and survive re-creation;
     * userRegister must be a JSON form of User for Gson to parse it in initView.
     */
    public static WelcomeRegisterFragment newInstance(String userRegister, String usernameRegister) {
        WelcomeRegisterFragment fragment = new WelcomeRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_REGISTER, userRegister);
        args.putString(ARG_USERNAME_REGISTER, usernameRegister);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        Gson gson = new Gson();
        // Without arguments, mUser stays null and the name stays empty, so the header reads just
        // "!".
        if (getArguments() != null) {
            mUser = gson.fromJson(getArguments().getString(ARG_USER_REGISTER), User.class);
            mUserNameRegister = getArguments().getString(ARG_USERNAME_REGISTER);
        }

        initButtons();
        setUserRegisterName();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.CONF_REGUSTRO);
    }

    private void initButtons() {

        mBtnVerCatalogo.setOnClickListener((view)-> {
            if(Utils.isNetworkAvailableCompat(getContext()))
                startActivity(new Intent(getActivity(), HomeActivity.class));
            else
                Snackbar.make(getView(),getString(R.string.error_network),Snackbar.LENGTH_LONG).show();

        });

        // isLogin is flipped before the presenter call so any progress dialog it opens shows the
        // adding-payment message; the raw field text is passed unchecked, and showNumberInvalid is
        // the callback that puts an error on the field.
        mBtnAgregarClubCinepolis.setOnClickListener((view) -> {
            isLogin = false;
            mPaymentClubCinepolisListener.sigInClubCinepilis(mInputClubcinepolis.getText().toString());
        });

        // Clears any earlier card-number error and stores a DataPayment on the shared
        // KlicApplication before opening PayRentDialog.
        mBtnAgregarMetodosPago.setOnClickListener((view) -> {
            Utils.hideErrorTextInputLayout(mTextClubCinepolis);
            ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(true, null, 1, null));
            PayRentDialog payRentDialog = PayRentDialog.newInstance(true);
            payRentDialog.show(getActivitySupportFragmentManager(), PayRentDialog.class.getName());
        });
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_welcome_register;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoginListener = new LoginPresenter(getActivity(), this, Injection.provideUserRepository());
        // Starts signing in the just-registered user immediately with mUser as parsed from the
        // arguments; a null mUser is passed on as is.
        mLoginListener.login(mUser);
        mPaymentClubCinepolisListener = new PaymentClubCinepolisPresenter(getActivity(),this, Injection.providePaymentMethodRepository());
    }

    public void setUserRegisterName() {
        mTextUserRegister.setText(mUserNameRegister + "!");
    }

/** PaymentClubCinepolis Interface **/

    @Override
    public void showSuccessPayment() {
        ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(true, null, 1, null));
        // The success dialog shows the entered card number with the fixed type CLUBCINEPOLIS and
        // an empty second value.
        PaymentMethodSuccessDialog paymentMethodSuccessDialog =
                PaymentMethodSuccessDialog.newInstance(mInputClubcinepolis.getText().toString(),
                        "", "CLUBCINEPOLIS");
        paymentMethodSuccessDialog.show(getFragmentManager(), PaymentMethodSuccessDialog.class.getName());
    }

    @Override
    public void showNumberInvalid(String message) { mTextClubCinepolis.setError(message); }

    @Override
    public void showProgressIndicator(Boolean state) {
        // true opens a new dialog; false dismisses the one opened last, so a false call assumes an
        // earlier true call has set progressDialogSignIn.
        if(state)
            setProgressState(state);
        else
            progressDialogSignIn.dismiss();
    }

    /** Login Interface **/
    @Override
    public void showEmailError(@StringRes int errorStringResId) {
    }

    @Override
    public void showPasswordError(@StringRes int errorStringResId) {
    }

    /**
     * The only login callback with a visible effect here; the other LoginContract methods are left
     * empty.
     */
    @Override
    public void showLoginError(String errorStringResId) {
        Utils.showSnackbar(getView(), errorStringResId).show();
    }

    @Override
    public void showFacebookLoginError(String errorStringResId) {
    }

    @Override
    public void launchSignUp() {
    }

    @Override
    public void launchHome() {
    }

    @Override
    public void showResetPasswordDialog(){
    }

    @Override
    public void savePassword(Boolean isChecked){
    }

    @Override
    public void showMessageError(@StringRes int errorStringResLogin){
    }

    @Override
    public void showFacebookMerge(String message) {
    }

    @Override
    public void showEventLogIn(boolean normal) {
    }

    private void setProgressState(Boolean state) {
        // The last argument of ProgressDialog.show is the indeterminate flag; it is always true
        // here because this method is only called with state true.
        progressDialogSignIn = ProgressDialog.show(getContext(), null,
                (isLogin) ? getString(R.string.registro_text_iniciando_sesion) :
                        getString(R.string.payment_method_agregando_metodo_pago), state);
    }
}
