/*
 * Attaches eighteen view fields of DetailFragment to views in its inflated layout: the tab strip
 * and pager, the main recycler and loading container, the rating containers and texts, a progress
 * bar, the app bar, the season number and episode list, the related-content label and containers,
 * and the nested scroll content. The constructor fills every field in one pass, and unbind nulls
 * every one of them after dropping the target reference. The fragment can therefore use these
 * fields only between binding and unbinding.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;
import com.ia.cinepolisklic.view.widget.CustomTabLayout;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null after unbind, which also marks the binding as spent.
   */
  private DetailFragment target;

  @UiThread
  public DetailFragment_ViewBinding(DetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent from the source or points to a view of
    // another class, so the layout must contain all eighteen ids with these types.
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", CustomTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    // This id and the next come from the com.cinepolis.klic R class rather than the package's own
    // R, so the layout must carry views with those resource ids.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.mContentCalifImdb = Utils.findRequiredViewAsType(source, R.id.content_calif_imdb, "field 'mContentCalifImdb'", LinearLayout.class);
    target.mCalifCinepolis = Utils.findRequiredViewAsType(source, R.id.calif_cinepolis, "field 'mCalifCinepolis'", LinearLayout.class);
    target.mCalifUsuario = Utils.findRequiredViewAsType(source, R.id.calif_usuario, "field 'mCalifUsuario'", LinearLayout.class);
    target.mCalificacion = Utils.findRequiredViewAsType(source, R.id.text_start_cinepolis, "field 'mCalificacion'", TextView.class);
    target.mTextCalificacionCinepolis = Utils.findRequiredViewAsType(source, R.id.text_calificacion_cinepolis, "field 'mTextCalificacionCinepolis'", TextView.class);
    // The loading indicator is a MaterialProgressBar from the materialprogressbar library, so the
    // layout's view must be that class.
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", MaterialProgressBar.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mContentCalif = Utils.findRequiredViewAsType(source, R.id.content_calif_relatons, "field 'mContentCalif'", LinearLayout.class);
    // The season number uses the app's CustomFontTextView; a plain TextView with this id would
    // fail the type check.
    target.mSeasonNumber = Utils.findRequiredViewAsType(source, R.id.text_season_number, "field 'mSeasonNumber'", CustomFontTextView.class);
    target.mRecyclerEpisodes = Utils.findRequiredViewAsType(source, R.id.recycler_episodes, "field 'mRecyclerEpisodes'", RecyclerView.class);
    // The related-content label and its two containers are bound separately so each can be changed
    // on its own.
    target.labelRelatedMovies = Utils.findRequiredViewAsType(source, R.id.label_related_movies, "field 'labelRelatedMovies'", TextView.class);
    target.containerRelated = Utils.findRequiredViewAsType(source, R.id.container_related, "field 'containerRelated'", FrameLayout.class);
    target.containerLabelRelated = Utils.findRequiredViewAsType(source, R.id.container_label_related, "field 'containerLabelRelated'", LinearLayout.class);
    // The outer NestedScrollView holding the detail content; it is bound last.
    target.mContent = Utils.findRequiredViewAsType(source, R.id.nested_detail_content, "field 'mContent'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailFragment target = this.target;
    // Guards against a second unbind: target is cleared before the fields, so a repeat call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All eighteen fields are nulled, in the same order they were bound.
    target.mTabs = null;
    target.mViewPager = null;
    target.mRecyclerView = null;
    target.mLoading = null;
    target.mContentCalifImdb = null;
    target.mCalifCinepolis = null;
    target.mCalifUsuario = null;
    target.mCalificacion = null;
    target.mTextCalificacionCinepolis = null;
    target.mProgressLoading = null;
    target.mAppBarLayout = null;
    target.mContentCalif = null;
    target.mSeasonNumber = null;
    target.mRecyclerEpisodes = null;
    target.labelRelatedMovies = null;
    target.containerRelated = null;
    target.containerLabelRelated = null;
    target.mContent = null;
  }
}
