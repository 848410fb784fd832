/*
 * Handles the accept button of PaymentAddCardCreditDialog: it clears the errors on all five input
 * layouts, then submits the entered card data.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.view.utils.Utils;

class PaymentAddCardCreditDialog$1 implements MaterialDialog.SingleButtonCallback
{
  final com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog dialogFragment;

  PaymentAddCardCreditDialog$1(com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog dialogFragment)
  {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
  {
    // Old errors are removed before submitting, so any errors left afterwards come from this
    // attempt's validation only.
    Utils.hideErrorTextInputLayout(this.dialogFragment.mTextNumeroTarjeta);
    Utils.hideErrorTextInputLayout(this.dialogFragment.mTextFechaVencimientoMes);
    Utils.hideErrorTextInputLayout(this.dialogFragment.mTextFechaVencimientoAno);
    Utils.hideErrorTextInputLayout(this.dialogFragment.mTextCvc);
    Utils.hideErrorTextInputLayout(this.dialogFragment.mTextTitular);
    // Passes the result of access$000 to sigInCard on the object that access$100 returns; both are
    // read from the held dialog fragment.
    PaymentAddCardCreditDialog.access$100(this.dialogFragment).sigInCard(PaymentAddCardCreditDialog.access$000(this.dialogFragment));
  }
}
