/*
 * Stores the movie-name text, the two watch buttons, the container, the progress bar and the two
 * text views of PaymentAcceptedDialog in the dialog's fields. Every lookup is required, so any
 * missing or mistyped view fails the bind with an exception naming its field. unbind nulls all
 * seven fields and throws if it is called again.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Binds the purchase confirmation views.
 */
public class PaymentAcceptedDialog_ViewBinding implements Unbinder {
  private PaymentAcceptedDialog target;

  @UiThread
  public PaymentAcceptedDialog_ViewBinding(PaymentAcceptedDialog target, View source) {
    this.target = target;

    // The description strings appear only in the exception message when a lookup fails.
    target.mNameMovie = Utils.findRequiredViewAsType(source, R.id.name_movie, "field 'mNameMovie'", TextView.class);
    target.mBtnVerAhora = Utils.findRequiredViewAsType(source, R.id.btn_ver_ahora, "field 'mBtnVerAhora'", Button.class);
    target.mBtnVerEnOtroMomento = Utils.findRequiredViewAsType(source, R.id.btn_ver_en_otro_momento, "field 'mBtnVerEnOtroMomento'", Button.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    // The loading id belongs to the com.cinepolis.klic resource class, and the view must be a
    // MaterialProgressBar.
    target.loading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'loading'", MaterialProgressBar.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentAcceptedDialog target = this.target;
    // The target is nulled first, so the check above catches any repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameMovie = null;
    target.mBtnVerAhora = null;
    target.mBtnVerEnOtroMomento = null;
    target.container = null;
    target.loading = null;
    target.text1 = null;
    target.text2 = null;
  }
}
