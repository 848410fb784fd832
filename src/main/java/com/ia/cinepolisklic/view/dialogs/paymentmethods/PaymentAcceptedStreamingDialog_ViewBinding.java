/*
 * Assigns and clears the three view fields of PaymentAcceptedStreamingDialog. The constructor
 * looks up each view by id in the source view. unbind nulls the fields and may be called only
 * once.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentAcceptedStreamingDialog_ViewBinding implements Unbinder {
  private PaymentAcceptedStreamingDialog target;

  @UiThread
  public PaymentAcceptedStreamingDialog_ViewBinding(PaymentAcceptedStreamingDialog target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type. The quoted
    // field name is used in that error message.
    target.mNameMovie = Utils.findRequiredViewAsType(source, R.id.name_movie, "field 'mNameMovie'", TextView.class);
    target.mBtnAceptar = Utils.findRequiredViewAsType(source, R.id.btn_aceptar, "field 'mBtnAceptar'", Button.class);
    target.mTextStreaming = Utils.findRequiredViewAsType(source, R.id.text_streaming, "field 'mTextStreaming'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentAcceptedStreamingDialog target = this.target;
    // Since the first call nulls target, a second unbind fails here instead of silently clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameMovie = null;
    target.mBtnAceptar = null;
    target.mTextStreaming = null;
  }
}
