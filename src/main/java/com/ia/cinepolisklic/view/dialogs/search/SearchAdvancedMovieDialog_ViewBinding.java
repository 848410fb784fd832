/*
 * Connects a SearchAdvancedMovieDialog to its layout. The constructor looks up ten views in the
 * given root by id, casts each to the expected type and stores it in the dialog's fields. unbind
 * later sets those same fields back to null. The binding holds the dialog as its target until
 * unbind runs, so each bound view tree pairs one constructor call with one unbind.
 */
package com.ia.cinepolisklic.view.dialogs.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import com.plumillonforge.android.chipview.ChipView;

public class SearchAdvancedMovieDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; once it is null, the bindings count as already
   * cleared.
   */
  private SearchAdvancedMovieDialog target;

  /**
   * Each lookup throws an exception naming the quoted field if the id is missing from source or
   * the view has another type, so the layout must contain all ten ids with matching view classes;
   * meant to run on the UI thread.
   */
  @UiThread
  public SearchAdvancedMovieDialog_ViewBinding(SearchAdvancedMovieDialog target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mTitle'", TextView.class);
    target.mTextResultado = Utils.findRequiredViewAsType(source, R.id.text_resultado, "field 'mTextResultado'", TextView.class);
    target.mRecyclerViewSearch = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'mRecyclerViewSearch'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.content_progress_bar, "field 'mLoading'", FrameLayout.class);
    target.mChipView = Utils.findRequiredViewAsType(source, R.id.text_chip_default, "field 'mChipView'", ChipView.class);
    target.mChipAmbiente = Utils.findRequiredViewAsType(source, R.id.text_chip_ambiente, "field 'mChipAmbiente'", ChipView.class);
    target.mMomento = Utils.findRequiredViewAsType(source, R.id.momento, "field 'mMomento'", LinearLayout.class);
    target.mAmbiente = Utils.findRequiredViewAsType(source, R.id.ambiente, "field 'mAmbiente'", LinearLayout.class);
    target.mNoSearchAvancedMovies = Utils.findRequiredViewAsType(source, R.id.text_no_se_encontraron_peliculas, "field 'mNoSearchAvancedMovies'", TextView.class);
  }

  /**
   * Clears target before the view fields, so a second call fails the null check and throws instead
   * of succeeding again; nulling the fields drops the dialog's references to the old view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchAdvancedMovieDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mTextResultado = null;
    target.mRecyclerViewSearch = null;
    target.mLoading = null;
    target.mChipView = null;
    target.mChipAmbiente = null;
    target.mMomento = null;
    target.mAmbiente = null;
    target.mNoSearchAvancedMovies = null;
  }
}
