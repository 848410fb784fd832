/*
 * Handles the cancel button of PaymentAddCardCreditDialog: it closes the card form and reopens
 * PayRentDialog.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;

class PaymentAddCardCreditDialog$2 implements MaterialDialog.SingleButtonCallback
{
  final com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog dialogFragment;

  PaymentAddCardCreditDialog$2(com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog dialogFragment)
  {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
  {
    this.dialogFragment.dismiss();
    // The isMiKlic flag from the payment data stored on KlicApplication chooses how PayRentDialog
    // is built. The fragment manager is read from the dismissed fragment before the new dialog is
    // shown.
    PayRentDialog payRentDialog = PayRentDialog.newInstance(((KlicApplication)this.dialogFragment.getActivity().getApplicationContext()).getDataPayment().isMiKlic());
    payRentDialog.show(this.dialogFragment.getFragmentManager(), PayRentDialog.class.getName());
  }
}
