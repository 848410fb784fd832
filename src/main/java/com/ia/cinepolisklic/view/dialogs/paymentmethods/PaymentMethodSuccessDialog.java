/*
 * Shows the last step of a payment as a dialog: the user confirms with a chosen method, a progress
 * spinner shows while a presenter does the work, and then an inline error panel or a follow-up
 * screen appears. newInstance packs the method, CVC and method type into the arguments, and
 * onCreateDialog reads them back and binds the views. onActivityCreated then builds the presenter
 * and wires the buttons. The presenter reports back through the PaymentSuccessContact.View
 * methods, and several branches read flags kept on the KlicApplication instance.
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
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentMethodSuccessPresenter;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentSuccessContact;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;

import java.util.Collections;
import java.util.List;

public class PaymentMethodSuccessDialog extends DialogFragment implements PaymentSuccessContact.View {
  private static String ARG_METODO_PAGO = "metodos_pago";
  private static String ARG_CVC = "cvc";
  private static String ARG_TYPE_METHOD = "type_method";

  @BindView(R.id.content_payment) LinearLayout mContentPayment;

  @BindView(R.id.btn_confirmar_pago) Button mBtnConfirmarPago;
  @BindView(R.id.btn_volver_a_intentar) Button mBtnVolverIntentar;
  @BindView(R.id.btn_elegir_otro_metodo) Button mBtnElegirOtroMetodo;

  @BindView(R.id.title) TextView mTitle;
  @BindView(R.id.message) TextView mMessage;

  @BindView(R.id.text_error) TextView mTextError;
  @BindView(R.id.content_error) LinearLayout mContentError;

  private ProgressDialog mProgressDialogSignIn;
  private String mMetodoPago;
  private String mCvc;
  private String mTypeMethod;

  private PaymentSuccessContact.PaymentSuccessListener mPaymentSuccessListener;

  public static PaymentMethodSuccessDialog newInstance(String metodoPago, String cvc, String typeMethod) {
    PaymentMethodSuccessDialog paymentMethodSuccessDialog = new PaymentMethodSuccessDialog();
    Bundle args = new Bundle();
    args.putString(ARG_METODO_PAGO, metodoPago);
    args.putString(ARG_CVC, cvc);
    args.putString(ARG_TYPE_METHOD, typeMethod);
    paymentMethodSuccessDialog.setArguments(args);
    return paymentMethodSuccessDialog;
  }

  /**
   * Inflates with a null parent because MaterialDialog hosts the layout as its custom view. The
   * views are bound here, before onActivityCreated uses them.
   */
  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_method_success, null);
    ButterKnife.bind(this, dialogView);

    // onActivityCreated calls equals on mTypeMethod, so the dialog must be created through
    // newInstance with a non-null type.
    if (getArguments() != null) {
      mMetodoPago = getArguments().getString(ARG_METODO_PAGO);
      mCvc = getArguments().getString(ARG_CVC);
      mTypeMethod = getArguments().getString(ARG_TYPE_METHOD);
    }

    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
    materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
    // Stops MaterialDialog from closing on its own action buttons. This dialog is closed by the
    // explicit dismiss calls in the handlers and in showSuccessPayment.
    materialDialog.autoDismiss(false);
    return materialDialog.customView(dialogView, false).build();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Built here because it needs the hosting activity. mTypeMethod was already read from the
    // arguments in onCreateDialog.
    mPaymentSuccessListener = new PaymentMethodSuccessPresenter(getActivity(), this,
        Injection.providePaymentMethodRepository(), mTypeMethod);

    initButtons();

    // For the "CUPON" type only the message text changes. The buttons behave the same for every
    // type.
    if (mTypeMethod.equals("CUPON")) {
      mMessage.setText(getString(R.string.payment_method_success_cupon));
    }
  }

  private void initButtons() {

    // Stored payment data marked MiKlic turns confirm into an accept button that closes the flow.
    // With data not marked MiKlic, or with no data, confirm runs the payment. These last two
    // branches hold the same code, so a change to one must be repeated in the other.
    if (((KlicApplication) getActivity().getApplicationContext()).getDataPayment() != null) {
      if (((KlicApplication) getActivity().getApplicationContext()).getDataPayment().isMiKlic()) {
        mBtnConfirmarPago.setText(getString(R.string.payment_method_aceptar));
        // Dismisses first. It then finishes the activity when isAddPaypalMiKlic is set; otherwise
        // it reopens PayRentDialog created with true.
        mBtnConfirmarPago.setOnClickListener(v -> {
          this.dismiss();

          if (((KlicApplication) this.getContext().getApplicationContext()).isAddPaypalMiKlic()) {
            this.getActivity().finish();
          } else {
            PayRentDialog payRentDialog = PayRentDialog.newInstance(true);
            payRentDialog.show(this.getFragmentManager(), PayRentDialog.class.getName());
          }
        });
      } else {
        mBtnConfirmarPago.setText(getString(R.string.payment_method_confirmar_pago));
        mBtnConfirmarPago.setOnClickListener(v -> {

          // isFlagGetPayments picks the presenter path. When it is set, the stored method and CVC
          // go to getPaymentMethodListener; otherwise getRentMovieListener runs with no arguments.
          // The analytics event is logged on every click, whatever the outcome.
          if (((KlicApplication) this.getActivity().getApplicationContext()).isFlagGetPayments()) {
            mPaymentSuccessListener.getPaymentMethodListener(mMetodoPago, mCvc);
          } else {
            mPaymentSuccessListener.getRentMovieListener();
          }

          FirebaseAnalyticsKlic.newInstance(getContext())
              .trackEvent(ConstantsFirebaseAnalytics.Events.CONFIRMACION_COMPRA, mTypeMethod);
        });
      }
    } else {
      mBtnConfirmarPago.setText(getString(R.string.payment_method_confirmar_pago));
      mBtnConfirmarPago.setOnClickListener(v -> {

        if (((KlicApplication) this.getActivity().getApplicationContext()).isFlagGetPayments()) {
          mPaymentSuccessListener.getPaymentMethodListener(mMetodoPago, mCvc);
        } else {
          mPaymentSuccessListener.getRentMovieListener();
        }

        FirebaseAnalyticsKlic.newInstance(getContext())
            .trackEvent(ConstantsFirebaseAnalytics.Events.CONFIRMACION_COMPRA, mTypeMethod);
      });
    }

    // Retry only swaps the panels back and sends nothing, so the user must press confirm again.
    mBtnVolverIntentar.setOnClickListener(v -> {
      mContentPayment.setVisibility(View.VISIBLE);
      mContentError.setVisibility(View.GONE);
    });

    mBtnElegirOtroMetodo.setOnClickListener(v -> {
      this.dismiss();
      KlicApplication application = (KlicApplication) this.getActivity().getApplicationContext();
      // The flag passed on is true only when stored payment data exists and is marked MiKlic, the
      // same test as the first branch above.
      PayRentDialog payRentDialog = PayRentDialog.newInstance(
          application.getDataPayment() != null && application.getDataPayment().isMiKlic());
      payRentDialog.show(this.getFragmentManager(), PayRentDialog.class.getName());
    });
  }

  @Override
  public void showGetPaymentCard(List<PaymentMethodListResponse.Response.MethodsItem> methodsList) {

  }

  /**
   * A true call creates a new ProgressDialog and keeps it in the field. A false call dismisses the
   * one stored by the last true call, so calls must come in true-then-false pairs.
   */
  @Override public void showProgressIndicator(Boolean state) {
    if (state) {
      this.setProgressState(state);
    } else {
      mProgressDialogSignIn.dismiss();
    }
  }

  @Override public void showMessageError(String errorStringResId) {

  }

  /**
   * Replaces the payment panel with the error panel and inserts the transaction id into the
   * payment_method_error_transaccion text.
   */
  @Override public void showMessageErrorPayment(@StringRes int errorStringResId, String transaccion) {
    mContentPayment.setVisibility(View.GONE);
    mContentError.setVisibility(View.VISIBLE);
    mTextError.setText(getString(R.string.payment_method_error_transaccion, transaccion));
  }

  @Override public void showMessageErrorPayment2(String error) {
    mContentPayment.setVisibility(View.GONE);
    mContentError.setVisibility(View.VISIBLE);
    mTextError.setText(error);
  }

  @Override public void showSuccessPayment() {

    // Compares exact classes, so a subclass of DetailMovieActivity takes the else branch. On the
    // detail screen a live title gets the streaming confirmation and other titles get the regular
    // one. From any other screen, the detail screen is opened for the media id kept on the
    // application.
    if (getActivity().getClass() == DetailMovieActivity.class) {
      if (((DetailMovieActivity) getActivity()).isLive()) {
        PaymentAcceptedStreamingDialog paymentAcceptedStreamingDialog = new PaymentAcceptedStreamingDialog();
        paymentAcceptedStreamingDialog.show(getFragmentManager(), PaymentAcceptedStreamingDialog.class.getName());
      } else {
        PaymentAcceptedDialog paymentAcceptedDialog = new PaymentAcceptedDialog();
        paymentAcceptedDialog.show(getFragmentManager(), PaymentAcceptedDialog.class.getName());
      }
    } else {
      Intent intent = new Intent(new Intent(getActivity(), DetailMovieActivity.class));
      intent.putExtra("media_id",
          ((KlicApplication) this.getActivity().getApplicationContext()).getMediaId());
      startActivity(intent);
    }

    // Runs before dismiss, while the fragment is still attached and getContext and getActivity can
    // reach the application.
    registerAttributesPinPoint();

    this.dismiss();
  }

  /**
   * state is passed as the indeterminate flag of ProgressDialog.show, and the only caller passes
   * true.
   */
  private void setProgressState(Boolean state) {
    mProgressDialogSignIn = ProgressDialog.show(getContext(), null,
        getString(R.string.payment_method_realizando_pago), state);
  }

  /**
   * Stores the movie name from the application as the one-element "transactionMovie" attribute.
   * updateEndpointProfile then sends the profile with that attribute.
   */
  private void registerAttributesPinPoint() {
    TargetingClient targetingClient;
    KlicApplication application = (KlicApplication) this.getContext().getApplicationContext();
    targetingClient = application.getPinpointManager().getTargetingClient();

    targetingClient.addAttribute("transactionMovie",
        Collections.singletonList(((KlicApplication) this.getActivity().getApplicationContext()).getNameMovie()));
    targetingClient.updateEndpointProfile();
  }
}
