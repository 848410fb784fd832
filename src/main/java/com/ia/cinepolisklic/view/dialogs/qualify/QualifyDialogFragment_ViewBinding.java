/*
 * Fills the five view fields of a QualifyDialogFragment from its inflated layout: the photo, the
 * movie name, the two button TextViews and the RatingBar. Click handling is not set up here; the
 * dialog attaches its own listeners in initButtons. unbind nulls every field again and may run
 * only once per binding.
 */
package com.ia.cinepolisklic.view.dialogs.qualify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class QualifyDialogFragment_ViewBinding implements Unbinder {
  private QualifyDialogFragment target;

  @UiThread
  public QualifyDialogFragment_ViewBinding(QualifyDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws at bind time if the id is missing or the view has another type, so a
    // mismatched layout fails immediately.
    target.mPhotoUser = Utils.findRequiredViewAsType(source, R.id.photo_user, "field 'mPhotoUser'", CircleImageView.class);
    target.mTextNameMovie = Utils.findRequiredViewAsType(source, R.id.name_movie, "field 'mTextNameMovie'", TextView.class);
    target.mBtnCancelar = Utils.findRequiredViewAsType(source, R.id.btn_cancelar, "field 'mBtnCancelar'", TextView.class);
    target.mBtnAceptar = Utils.findRequiredViewAsType(source, R.id.btn_aceptar, "field 'mBtnAceptar'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", RatingBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QualifyDialogFragment target = this.target;
    // Clearing target before the fields makes a repeated unbind throw instead of silently nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoUser = null;
    target.mTextNameMovie = null;
    target.mBtnCancelar = null;
    target.mBtnAceptar = null;
    target.mRating = null;
  }
}
