/*
 * Connects eleven views of the credit-card entry layout to the matching fields of a
 * PaymentAddCardCreditDialog, and later sets those fields back to null. The constructor looks up
 * each view by id in the given root and stores it in the dialog. unbind clears the same eleven
 * fields, so afterwards the dialog holds none of these view references. One instance covers one
 * bind and unbind cycle.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentAddCardCreditDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled in here; unbind sets it to null to mark the binding as
   * released.
   */
  private PaymentAddCardCreditDialog target;

  /**
   * Each lookup throws if the id is absent from source or the view has a different type, and the
   * quoted text names the field in that error. Source must therefore be the inflated card dialog
   * layout.
   */
  @UiThread
  public PaymentAddCardCreditDialog_ViewBinding(PaymentAddCardCreditDialog target, View source) {
    this.target = target;

    target.mTextNumeroTarjeta = Utils.findRequiredViewAsType(source, R.id.text_numero_tarjeta, "field 'mTextNumeroTarjeta'", TextInputLayout.class);
    target.mNumeroTarjeta = Utils.findRequiredViewAsType(source, R.id.numero_tarjeta, "field 'mNumeroTarjeta'", EditText.class);
    target.mTextFechaVencimientoMes = Utils.findRequiredViewAsType(source, R.id.text_fecha_vencimiento_mes, "field 'mTextFechaVencimientoMes'", TextInputLayout.class);
    target.mTextFechaVencimientoAno = Utils.findRequiredViewAsType(source, R.id.text_fecha_vencimiento_ano, "field 'mTextFechaVencimientoAno'", TextInputLayout.class);
    target.mFechaVencimientoMes = Utils.findRequiredViewAsType(source, R.id.fecha_vencimiento_mes, "field 'mFechaVencimientoMes'", EditText.class);
    target.mFechaVencimientoAno = Utils.findRequiredViewAsType(source, R.id.fecha_vencimiento_ano, "field 'mFechaVencimientoAno'", EditText.class);
    target.mTextCvc = Utils.findRequiredViewAsType(source, R.id.text_cvc, "field 'mTextCvc'", TextInputLayout.class);
    target.mCvc = Utils.findRequiredViewAsType(source, R.id.cvc, "field 'mCvc'", EditText.class);
    target.mTextTitular = Utils.findRequiredViewAsType(source, R.id.text_titular, "field 'mTextTitular'", TextInputLayout.class);
    target.mTitular = Utils.findRequiredViewAsType(source, R.id.titular, "field 'mTitular'", EditText.class);
    target.mContentTerminosAvisos = Utils.findRequiredViewAsType(source, R.id.content_terminos_y_avisos, "field 'mContentTerminosAvisos'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentAddCardCreditDialog target = this.target;
    // A second call to unbind finds target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextNumeroTarjeta = null;
    target.mNumeroTarjeta = null;
    target.mTextFechaVencimientoMes = null;
    target.mTextFechaVencimientoAno = null;
    target.mFechaVencimientoMes = null;
    target.mFechaVencimientoAno = null;
    target.mTextCvc = null;
    target.mCvc = null;
    target.mTextTitular = null;
    target.mTitular = null;
    target.mContentTerminosAvisos = null;
  }
}
