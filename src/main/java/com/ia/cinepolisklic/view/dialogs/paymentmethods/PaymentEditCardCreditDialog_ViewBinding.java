/*
 * Connects each view field of PaymentEditCardCreditDialog to its widget. The constructor looks up
 * every id in the given root view and casts it to the field's type, and unbind releases those
 * references. ButterKnife.bind in the dialog is what creates an instance of this class.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PaymentEditCardCreditDialog_ViewBinding implements Unbinder {
  private PaymentEditCardCreditDialog target;

  @UiThread
  public PaymentEditCardCreditDialog_ViewBinding(PaymentEditCardCreditDialog target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the layout lacks that id or holds
    // a different view type, so the layout and these fields must change together.
    target.mCard = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCard'", TextView.class);
    target.mSpMes = Utils.findRequiredViewAsType(source, R.id.sp_mes, "field 'mSpMes'", Spinner.class);
    target.mSpAno = Utils.findRequiredViewAsType(source, R.id.sp_ano, "field 'mSpAno'", Spinner.class);
    target.mContinuar = Utils.findRequiredViewAsType(source, R.id.btn_continuar, "field 'mContinuar'", Button.class);
    target.mContentPaymentEdit = Utils.findRequiredViewAsType(source, R.id.content_payment_edit, "field 'mContentPaymentEdit'", LinearLayout.class);
    target.mContentPaymentEditSuccess = Utils.findRequiredViewAsType(source, R.id.content_payment_edit_success, "field 'mContentPaymentEditSuccess'", LinearLayout.class);
    target.mMesage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMesage'", TextView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mLoading'", MaterialProgressBar.class);
    target.mAceptar = Utils.findRequiredViewAsType(source, R.id.btn_aceptar, "field 'mAceptar'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentEditCardCreditDialog target = this.target;
    // A second unbind is rejected. Clearing target first marks the binding as released before the
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCard = null;
    target.mSpMes = null;
    target.mSpAno = null;
    target.mContinuar = null;
    target.mContentPaymentEdit = null;
    target.mContentPaymentEditSuccess = null;
    target.mMesage = null;
    target.mLoading = null;
    target.mAceptar = null;
  }
}
