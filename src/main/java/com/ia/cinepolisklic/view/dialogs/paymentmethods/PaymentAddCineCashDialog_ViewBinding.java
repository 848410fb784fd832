/*
 * Connects the six views of the CineCash layout to the fields of PaymentAddCineCashDialog that its
 * @BindView annotations declare, and sets them back to null on unbind. A lookup throws an
 * exception naming the field when an id is missing or the view has the wrong type.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentAddCineCashDialog_ViewBinding implements Unbinder {
  /**
   * Bound dialog; null once the bindings have been released.
   */
  private PaymentAddCineCashDialog target;

  @UiThread
  public PaymentAddCineCashDialog_ViewBinding(PaymentAddCineCashDialog target, View source) {
    this.target = target;

    target.mTextCinepolisId = Utils.findRequiredViewAsType(source, R.id.text_cinepolis_id, "field 'mTextCinepolisId'", TextInputLayout.class);
    target.mCinepolisId = Utils.findRequiredViewAsType(source, R.id.cinepolis_id, "field 'mCinepolisId'", EditText.class);
    target.mTextPaswword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mTextPaswword'", TextInputLayout.class);
    target.mPaswword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPaswword'", EditText.class);
    target.mContentCineCash = Utils.findRequiredViewAsType(source, R.id.content_cine_cash, "field 'mContentCineCash'", LinearLayout.class);
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mTextError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentAddCineCashDialog target = this.target;
    // Calling unbind twice throws, since the first call already set target to null; the local copy
    // still lets the fields be cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextCinepolisId = null;
    target.mCinepolisId = null;
    target.mTextPaswword = null;
    target.mPaswword = null;
    target.mContentCineCash = null;
    target.mTextError = null;
  }
}
