/*
 * Connects the four view fields of PaymentAddPayPalCinepolis to the views of its layout and
 * releases them again. The one-argument constructor uses the activity's window as the search root
 * and passes it to the two-argument constructor, which finds each id and assigns it. unbind sets
 * the same fields back to null.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentAddPayPalCinepolis_ViewBinding implements Unbinder {

    private PaymentAddPayPalCinepolis target;

    @UiThread
    public PaymentAddPayPalCinepolis_ViewBinding(PaymentAddPayPalCinepolis target) {
        // The decor view contains the whole window, so every id in the activity layout can be
        // found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PaymentAddPayPalCinepolis_ViewBinding(PaymentAddPayPalCinepolis target, View source) {
        this.target = target;

        target.mWebViewPayPal = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebViewPayPal'", WebView.class);
        // This id comes from a different R class than the other three, the same one named in the
        // field's annotation.
        target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
        target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", CoordinatorLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PaymentAddPayPalCinepolis target = this.target;
        // The bindings can be cleared only once, and a second call throws because target has
        // already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebViewPayPal = null;
        target.mLoading = null;
        target.mLabelTitle = null;
        target.content = null;
    }
}
