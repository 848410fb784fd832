/*
 * Shows a stored CineCash payment method in a dialog and lets the user either pay with it or
 * delete it, depending on the isMiKlic flag. newInstance packs the methods as a JSON string into
 * the arguments, and onCreateDialog inflates and binds the layout and parses them back.
 * onActivityCreated then wires the buttons, creates the presenter and fills in the reference and
 * payment id. The presenter reports back through the view methods, which switch between the
 * payment and error panes, show progress, or close the dialog and open the next screen.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentCineCashContact;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentGetCineCashPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class PaymentGetCineCashDialog extends DialogFragment implements
    PaymentCineCashContact.GetCineCashView {

  /**
   * These are the argument keys. newInstance and onCreateDialog must use the same keys, or the
   * values read back as null and false.
   */
  private static String ARG_METHODS = "mehotds";
  private static String ARG_IS_MI_KLIC = "isMiKlic";

  private PaymentCineCashContact.PaymentGetCineCashListener mPaymentGetCineCashListener;

  @BindView(R.id.cinepolis_id) TextView mCinepolisId;

  @BindView(R.id.content_club_cinepolis) LinearLayout mContentClubCinepolis;

  @BindView(R.id.btn_confirmar_pago) Button mBtnConfirmarPago;

  @BindView(R.id.btn_delete_club_cinepolis) Button mBtnDeteleClubCinepolis;

  @BindView(R.id.content_error) LinearLayout mContentError;

  @BindView(R.id.btn_volver_a_intentar) Button mBtnVolverIntentar;

  @BindView(R.id.text_error) TextView mTextError;

  @BindView(R.id.btn_elegir_otro_metodo) Button mBtnElegirOtroMetodo;

  /**
   * Parsed from the ARG_METHODS JSON, and stays null when no arguments were set.
   */
  private List<PaymentMethodListResponse.Response.MethodsItem> mMethodsList;
  private boolean mIsMiKlic;
  /**
   * Set only by the confirm button, it picks the progress message: true shows the paying text,
   * false the deleting text.
   */
  private boolean mIsPayment;
  private ProgressDialog mProgressDialogSignIn;
  /**
   * Id of the CineCash method that delete or confirm acts on. It stays null if the loop in
   * onActivityCreated finds no item.
   */
  private String mPaymentId;

  public static PaymentGetCineCashDialog newInstance(String methodsList,
      boolean isMiKlic) {
    PaymentGetCineCashDialog paymentGetCardCreditDialog =
        new PaymentGetCineCashDialog();
    Bundle args = new Bundle();
    args.putString(PaymentGetCineCashDialog.ARG_METHODS, methodsList);
    args.putBoolean(PaymentGetCineCashDialog.ARG_IS_MI_KLIC, isMiKlic);
    paymentGetCardCreditDialog.setArguments(args);
    return paymentGetCardCreditDialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.dialog_payment_get_cine_cash, null);
    // Binding must happen before initButtons touches the view fields.
    ButterKnife.bind(this, view);
    Gson gson = new Gson();
    if (getArguments() != null) {
      // A TypeToken is needed so that Gson builds a List of MethodsItem rather than a list of
      // generic maps.
      mMethodsList = gson.fromJson(getArguments().getString(ARG_METHODS),
          new TypeToken<List<PaymentMethodListResponse.Response.MethodsItem>>() {
          }.getType());
      mIsMiKlic = getArguments().getBoolean(ARG_IS_MI_KLIC);
    }

    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
    materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
    // The dialog does not close itself, so each exit path calls dismiss() explicitly.
    materialDialog.autoDismiss(false);
    // Passing false means the custom view is not wrapped in a scroll view.
    return materialDialog.customView(view, false).build();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initButtons();
    mPaymentGetCineCashListener = new PaymentGetCineCashPresenter(getActivity(), this,
        Injection.providePaymentMethodRepository());

    // Every item returned for "CINECASH" overwrites the text and the id. With two items, the
    // second one's ref and id are used; with none, both stay unset.
    for (PaymentMethodListResponse.Response.MethodsItem itemMethod : Utils.orderPaymentMethodList(
        mMethodsList, "CINECASH")) {
      mCinepolisId.setText(itemMethod.getRef());
      mPaymentId = itemMethod.getId();
    }

    FirebaseAnalyticsKlic.newInstance(getContext())
        .screenEvent(ConstantsFirebaseAnalytics.Screens.CONFIRMAR_COMPRA_CINECASH);
  }

  private void initButtons() {
    // In MiKlic mode only deletion is offered; otherwise only payment is offered.
    if (mIsMiKlic) {
      mBtnConfirmarPago.setVisibility(View.GONE);
    } else {
      mBtnDeteleClubCinepolis.setVisibility(View.GONE);
    }

    mBtnDeteleClubCinepolis.setOnClickListener(v -> {
      mPaymentGetCineCashListener.removeCineCashListener(mPaymentId);
      FirebaseAnalyticsKlic.newInstance(getContext())
          .trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_ELIMINADO,
              ConstantsFirebaseAnalytics.Events.CINECASH);
    });

    mBtnConfirmarPago.setOnClickListener(v -> {
      // The flag is set before the request, so a progress dialog shown afterwards uses the paying
      // message.
      mIsPayment = true;
      mPaymentGetCineCashListener.rentMovieListener(mPaymentId);
      FirebaseAnalyticsKlic.newInstance(getContext())
          .trackEvent(ConstantsFirebaseAnalytics.Events.CONFIRMACION_COMPRA,
              ConstantsFirebaseAnalytics.Events.CINECASH);
    });

    // Retry only swaps the panes back. The user must press confirm again to send a new request.
    mBtnVolverIntentar.setOnClickListener(v -> {
      mContentClubCinepolis.setVisibility(View.VISIBLE);
      mContentError.setVisibility(View.GONE);
    });

    mBtnElegirOtroMetodo.setOnClickListener(v -> {
      // isMiKlic is read from application state here, not from this dialog's own argument.
      PayRentDialog payRentDialog = PayRentDialog.newInstance(
          ((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
      payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
      dismiss();
    });
  }

  @Override public void showMessageError(String errorResponse) {
  }

  @Override public void showMessageErrorPayment(@StringRes int error, String transaccion) {
    mContentClubCinepolis.setVisibility(View.GONE);
    mContentError.setVisibility(View.VISIBLE);
    mTextError.setText(getString(R.string.payment_method_error_transaccion, transaccion));
  }

  @Override public void showMessageErrorPayment2(String error) {
    mContentClubCinepolis.setVisibility(View.GONE);
    mContentError.setVisibility(View.VISIBLE);
    mTextError.setText(error);
  }

  @Override public void showSuccessPayment() {
    // This is an exact class comparison. A subclass of DetailMovieActivity takes the else branch
    // and starts a new DetailMovieActivity.
    if (getActivity().getClass() == DetailMovieActivity.class) {
      // The isLive result selects between the streaming and the regular confirmation dialog.
      if (((DetailMovieActivity) getActivity()).isLive()) {
        PaymentAcceptedStreamingDialog paymentAcceptedStreamingDialog =
            new PaymentAcceptedStreamingDialog();
        paymentAcceptedStreamingDialog.show(getFragmentManager(),
            PaymentAcceptedStreamingDialog.class.getName());
      } else {
        PaymentAcceptedDialog paymentAcceptedDialog = new PaymentAcceptedDialog();
        paymentAcceptedDialog.show(getFragmentManager(), PaymentAcceptedDialog.class.getName());
      }
    } else {
      Intent intent =
          new Intent(new Intent(getActivity(), DetailMovieActivity.class));
      // The movie to open is taken from the media id held by the application object.
      intent.putExtra("media_id",
          ((KlicApplication) getActivity().getApplicationContext()).getMediaId());
      startActivity(intent);
    }

    dismiss();
  }

  @Override
  public void showGetPaymentCineCash(List<PaymentMethodListResponse.Response.MethodsItem> methodsList) {
    // When the list returned for "CINECASH" is empty, the dialog falls back to the method chooser
    // and closes itself.
    if (Utils.orderPaymentMethodList(methodsList, "CINECASH")
        .size() == 0) {
      PayRentDialog payRentDialog = PayRentDialog.newInstance(
          ((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic());
      payRentDialog.show(getFragmentManager(), PayRentDialog.class.getName());
      dismiss();
    }
  }

  @Override public void showProgressIndicator(Boolean state) {
    if (state) {
      setProgressState(state);
    } else {
      // Hiding relies on an earlier call with true having created the progress dialog.
      mProgressDialogSignIn.dismiss();
    }
  }


  private void setProgressState(Boolean state) {
    // The state argument is passed as ProgressDialog's indeterminate flag; only true reaches this
    // method.
    mProgressDialogSignIn =
        ProgressDialog.show(getContext(), null, getString(mIsPayment ?
                R.string.payment_method_realizando_pago :
                R.string.payment_method_eliminando_metodo_pago),
            state);
  }
}
