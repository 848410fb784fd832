/*
 * Binds SearchMovieDialog's five view fields to views in the given root by id and type, and unbind
 * clears them again; the target reference also ensures unbind succeeds only once.
 */
package com.ia.cinepolisklic.view.dialogs.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class SearchMovieDialog_ViewBinding implements Unbinder {
  private SearchMovieDialog target;

  /**
   * A missing id or a wrong view type makes the lookup throw with the quoted field name, so the
   * layout SearchMovieDialog inflates must define all five ids.
   */
  @UiThread
  public SearchMovieDialog_ViewBinding(SearchMovieDialog target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mInputSearch = Utils.findRequiredViewAsType(source, R.id.input_search, "field 'mInputSearch'", EditText.class);
    target.mRecyclerViewSearch = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'mRecyclerViewSearch'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.progressBar_loading, "field 'mLoading'", ProgressBar.class);
    target.mContentBusquedaNoEncontrada = Utils.findRequiredViewAsType(source, R.id.content_busqueda_no_encontrada, "field 'mContentBusquedaNoEncontrada'", LinearLayout.class);
  }

  /**
   * Nulling target first makes any repeated unbind throw instead of clearing the fields a second
   * time.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchMovieDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mInputSearch = null;
    target.mRecyclerViewSearch = null;
    target.mLoading = null;
    target.mContentBusquedaNoEncontrada = null;
  }
}
