/*
 * Fills the detail-movie activity's view fields from a root view and wires four clickable views to
 * its handler methods. The constructor looks up each view by id with ButterKnife's required
 * lookups and casts it to the declared type, so a missing or mistyped view fails at construction
 * time instead of leaving a null field. The four views that get listeners are also held here so
 * that unbind can detach those listeners later. unbind undoes everything once: it nulls every
 * bound field on the activity, and a second call throws.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class DetailMovieActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are assigned; set to null in unbind, and a null value marks this binding
   * as already cleared.
   */
  private DetailMovieActivity target;

  /**
   * Held only so unbind can remove the click listener it installs; the activity's own field holds
   * the typed view.
   */
  private View circularProgressBarView;

  private View playOnlineView;

  private View playOfflineView;

  private View playDownloadView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set or every required lookup fails.
   */
  @UiThread
  public DetailMovieActivity_ViewBinding(DetailMovieActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Views are found under source, which may be any root that contains all of the listed ids.
   */
  @UiThread
  public DetailMovieActivity_ViewBinding(final DetailMovieActivity target, View source) {
    this.target = target;

    // Reused for each of the four clickable views, holding the untyped View that receives the
    // listener and is kept for unbind.
    View view;
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mImageDetail = Utils.findRequiredViewAsType(source, R.id.image_detail, "field 'mImageDetail'", ImageView.class);
    target.mImageCartel = Utils.findRequiredViewAsType(source, R.id.image_cartel, "field 'mImageCartel'", ImageView.class);
    target.mTextClasificacion = Utils.findRequiredViewAsType(source, R.id.text_clasificacion, "field 'mTextClasificacion'", TextView.class);
    target.mTextYear = Utils.findRequiredViewAsType(source, R.id.text_year, "field 'mTextYear'", TextView.class);
    target.mTextDuracion = Utils.findRequiredViewAsType(source, R.id.text_duracion, "field 'mTextDuracion'", TextView.class);
    target.mTextIdioma = Utils.findRequiredViewAsType(source, R.id.text_idioma, "field 'mTextIdioma'", TextView.class);
    target.mTextSubtitulado = Utils.findRequiredViewAsType(source, R.id.text_subtitulado, "field 'mTextSubtitulado'", TextView.class);
    target.mTextPais = Utils.findRequiredViewAsType(source, R.id.text_pais, "field 'mTextPais'", TextView.class);
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
    target.mLoadingImage = Utils.findRequiredViewAsType(source, R.id.loading_image, "field 'mLoadingImage'", FrameLayout.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.detail_content, "field 'mContent'", CoordinatorLayout.class);
    target.mFrameContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFrameContainer'", FrameLayout.class);
    target.mTextTimer = Utils.findRequiredViewAsType(source, R.id.text_timer, "field 'mTextTimer'", TextView.class);
    target.contentButtonsPlay = Utils.findRequiredViewAsType(source, R.id.content_buttons_play, "field 'contentButtonsPlay'", LinearLayout.class);
    // The lookup and the cast are separate steps here because the plain View is needed afterwards
    // to attach the listener and to store it in circularProgressBarView.
    view = Utils.findRequiredView(source, R.id.circularprogressbar, "field 'circularProgressBar' and method 'onClickProgress'");
    target.circularProgressBar = Utils.castView(view, R.id.circularprogressbar, "field 'circularProgressBar'", CircularProgressBar.class);
    circularProgressBarView = view;
    // The debouncing listener drops repeat clicks that arrive before the previous click has been
    // handled, so a quick double tap reaches onClickProgress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProgress(p0);
      }
    });
    target.text_1_download = Utils.findRequiredViewAsType(source, R.id.text_1_download, "field 'text_1_download'", TextView.class);
    target.text_2_download = Utils.findRequiredViewAsType(source, R.id.text_2_download, "field 'text_2_download'", TextView.class);
    // Clicking the play_online view calls onPlayDownloader on the activity, so the handler name
    // does not match the field name.
    view = Utils.findRequiredView(source, R.id.play_online, "field 'playOnline' and method 'onPlayDownloader'");
    target.playOnline = Utils.castView(view, R.id.play_online, "field 'playOnline'", LinearLayout.class);
    playOnlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayDownloader(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_offline, "field 'playOffline' and method 'onClickPlayOffline'");
    target.playOffline = Utils.castView(view, R.id.play_offline, "field 'playOffline'", LinearLayout.class);
    playOfflineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayOffline(p0);
      }
    });
    // Clicking the play_download view calls onClickDownloader.
    view = Utils.findRequiredView(source, R.id.play_download, "field 'playDownload' and method 'onClickDownloader'");
    target.playDownload = Utils.castView(view, R.id.play_download, "field 'playDownload'", LinearLayout.class);
    playDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDownloader(p0);
      }
    });
    target.downloader = Utils.findRequiredViewAsType(source, R.id.downloader, "field 'downloader'", LinearLayout.class);
    target.imageDownload = Utils.findRequiredViewAsType(source, R.id.image_download, "field 'imageDownload'", ImageView.class);
    target.percentage = Utils.findRequiredViewAsType(source, R.id.percentage, "field 'percentage'", TextView.class);
    target.contentProgree = Utils.findRequiredViewAsType(source, R.id.content_progress, "field 'contentProgree'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'title'", TextView.class);
    target.genero = Utils.findRequiredViewAsType(source, R.id.text_genero, "field 'genero'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapse_commonview_header, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.imageContent = Utils.findRequiredViewAsType(source, R.id.image_content, "field 'imageContent'", RelativeLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.network_error_layout, "field 'networkErrorLayout'", ConstraintLayout.class);
    target.serverErrorLayout = Utils.findRequiredViewAsType(source, R.id.server_error_layout, "field 'serverErrorLayout'", ConstraintLayout.class);
    target.netRetryBtn = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.networkRetryBtn, "field 'netRetryBtn'", Button.class);
    target.servRetryBtn = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.serverRetryBtn, "field 'servRetryBtn'", Button.class);
    target.netMessage = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.networkMessageError, "field 'netMessage'", TextView.class);
    target.servMessage = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.serverMessageError, "field 'servMessage'", TextView.class);
  }

  /**
   * Must run on the UI thread after the constructor, and at most once, because it detaches
   * listeners from views that belong to the live hierarchy.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the field be cleared first, so the guard below rejects any later call
    // even while this one is still nulling fields.
    DetailMovieActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoading = null;
    target.mAppBarLayout = null;
    target.mImageDetail = null;
    target.mImageCartel = null;
    target.mTextClasificacion = null;
    target.mTextYear = null;
    target.mTextDuracion = null;
    target.mTextIdioma = null;
    target.mTextSubtitulado = null;
    target.mTextPais = null;
    target.mBtnPlay = null;
    target.mLoadingImage = null;
    target.mContent = null;
    target.mFrameContainer = null;
    target.mTextTimer = null;
    target.contentButtonsPlay = null;
    target.circularProgressBar = null;
    target.text_1_download = null;
    target.text_2_download = null;
    target.playOnline = null;
    target.playOffline = null;
    target.playDownload = null;
    target.downloader = null;
    target.imageDownload = null;
    target.percentage = null;
    target.contentProgree = null;
    target.title = null;
    target.genero = null;
    target.refreshLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.imageContent = null;
    target.networkErrorLayout = null;
    target.serverErrorLayout = null;
    target.netRetryBtn = null;
    target.servRetryBtn = null;
    target.netMessage = null;
    target.servMessage = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into a target whose fields are all null.
    circularProgressBarView.setOnClickListener(null);
    circularProgressBarView = null;
    playOnlineView.setOnClickListener(null);
    playOnlineView = null;
    playOfflineView.setOnClickListener(null);
    playOfflineView = null;
    playDownloadView.setOnClickListener(null);
    playDownloadView = null;
  }
}
