package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

/**
 * Binds the web page, its loading view and the toolbar title.
 */
public class DetrasDelCineActivity_ViewBinding implements Unbinder {
  private DetrasDelCineActivity target;

  @UiThread
  public DetrasDelCineActivity_ViewBinding(DetrasDelCineActivity target, View source) {
    this.target = target;

    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetrasDelCineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoading = null;
    target.mWebView = null;
    target.mLabelTitle = null;
  }
}
