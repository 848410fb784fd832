/*
 * Connects the five view fields of ConfiguracionDescargasFragment (model text, used and available
 * texts, Wi-Fi checkbox and storage progress bar) to views in the inflated layout, and clears them
 * on unbind. Binding must happen before the fragment's initView reads these fields. After unbind
 * the fragment holds no references to those views.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ConfiguracionDescargasFragment_ViewBinding implements Unbinder {
  private ConfiguracionDescargasFragment target;

  @UiThread
  public ConfiguracionDescargasFragment_ViewBinding(ConfiguracionDescargasFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view is not of the given class, naming the
    // field in the message.
    target.txtViewModel = Utils.findRequiredViewAsType(source, R.id.txtModel, "field 'txtViewModel'", TextView.class);
    target.txtUsed = Utils.findRequiredViewAsType(source, R.id.txtUsed, "field 'txtUsed'", TextView.class);
    target.txtAvailable = Utils.findRequiredViewAsType(source, R.id.txtAvailable, "field 'txtAvailable'", TextView.class);
    target.chkSoloWifi = Utils.findRequiredViewAsType(source, R.id.chkSoloWifi, "field 'chkSoloWifi'", CheckBox.class);
    target.pbSize = Utils.findRequiredViewAsType(source, R.id.pbSize, "field 'pbSize'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfiguracionDescargasFragment target = this.target;
    // Clearing target first makes any second unbind call fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the released view hierarchy be collected while the fragment lives
    // on.
    target.txtViewModel = null;
    target.txtUsed = null;
    target.txtAvailable = null;
    target.chkSoloWifi = null;
    target.pbSize = null;
  }
}
