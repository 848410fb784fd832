/*
 * Finds each ButterKnife-bound view of AcercadeActivity by id, stores it in the activity's fields,
 * and clears those fields again on unbind. The one-argument constructor searches from the window's
 * decor view, and the two-argument constructor does the lookups. unbind may run only once, because
 * a second call finds target null and throws.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class AcercadeActivity_ViewBinding implements Unbinder {
  private AcercadeActivity target;

  @UiThread
  public AcercadeActivity_ViewBinding(AcercadeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcercadeActivity_ViewBinding(AcercadeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has another type, naming the
    // field in the message. The layout must therefore contain every id below with a matching type.
    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
    target.btnTerminos = Utils.findRequiredViewAsType(source, R.id.btn_terminos, "field 'btnTerminos'", Button.class);
    target.btnAviso = Utils.findRequiredViewAsType(source, R.id.btn_aviso, "field 'btnAviso'", Button.class);
    target.btnAyuda = Utils.findRequiredViewAsType(source, R.id.btn_ayuda, "field 'btnAyuda'", Button.class);
    target.ivLogoIa = Utils.findRequiredViewAsType(source, R.id.iv_logo_ia, "field 'ivLogoIa'", ImageView.class);
    target.ivLogoYoutube = Utils.findRequiredViewAsType(source, R.id.iv_logo_youtube, "field 'ivLogoYoutube'", ImageView.class);
    target.ivLogoFacebook = Utils.findRequiredViewAsType(source, R.id.iv_logo_facebook, "field 'ivLogoFacebook'", ImageView.class);
    target.ivLogoTwitter = Utils.findRequiredViewAsType(source, R.id.iv_logo_twitter, "field 'ivLogoTwitter'", ImageView.class);
    target.ivLogoCinepolis = Utils.findRequiredViewAsType(source, R.id.iv_logo_cinepolis, "field 'ivLogoCinepolis'", ImageView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcercadeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, which is what makes a later
    // unbind fail instead of clearing twice.
    this.target = null;

    // Nulling every field releases the activity's hold on its views.
    target.mLabelTitle = null;
    target.btnTerminos = null;
    target.btnAviso = null;
    target.btnAyuda = null;
    target.ivLogoIa = null;
    target.ivLogoYoutube = null;
    target.ivLogoFacebook = null;
    target.ivLogoTwitter = null;
    target.ivLogoCinepolis = null;
    target.tvVersion = null;
  }
}
