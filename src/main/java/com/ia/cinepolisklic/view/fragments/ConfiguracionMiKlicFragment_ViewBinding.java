/*
 * Connects the RecyclerView field of ConfiguracionMiKlicFragment to the recycler_configuracion
 * view of the inflated layout and clears it on unbind. The lookup throws if the view is missing or
 * of the wrong type. Calling unbind a second time throws IllegalStateException.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ConfiguracionMiKlicFragment_ViewBinding implements Unbinder {
  private ConfiguracionMiKlicFragment target;

  @UiThread
  public ConfiguracionMiKlicFragment_ViewBinding(ConfiguracionMiKlicFragment target, View source) {
    this.target = target;

    target.mRecyclerViewConfiguracion = Utils.findRequiredViewAsType(source, R.id.recycler_configuracion, "field 'mRecyclerViewConfiguracion'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfiguracionMiKlicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the reference keeps the fragment from holding the view hierarchy after unbinding.
    target.mRecyclerViewConfiguracion = null;
  }
}
