/*
 * Binds DescargaActivity's three annotated view fields to views found in a source view, and clears
 * them again on unbind. A binding can be cleared only once.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class DescargaActivity_ViewBinding implements Unbinder {
  private DescargaActivity target;

  @UiThread
  public DescargaActivity_ViewBinding(DescargaActivity target) {
    // Uses the window's decor view as the source, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DescargaActivity_ViewBinding(DescargaActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes the lookup fail, and the message names the field.
    target.downloads = Utils.findRequiredViewAsType(source, R.id.downloads, "field 'downloads'", ListView.class);
    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
    target.contentNoDownload = Utils.findRequiredViewAsType(source, R.id.content_no_hay_descargas, "field 'contentNoDownload'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DescargaActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloads = null;
    target.mLabelTitle = null;
    target.contentNoDownload = null;
  }
}
