/*
 * Binds MiKlicFragment's name text, cover image, list and circular photo to the views with
 * matching IDs under a root view, and nulls them again on unbind. Every ID must be present when
 * the constructor runs, and unbind may be called only once.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MiKlicFragment_ViewBinding implements Unbinder {
  private MiKlicFragment target;

  @UiThread
  public MiKlicFragment_ViewBinding(MiKlicFragment target, View source) {
    this.target = target;

    // Throws if an ID is missing, naming the field in the message, and casts the view to the
    // declared type.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'mUserName'", TextView.class);
    target.mPortadaImage = Utils.findRequiredViewAsType(source, R.id.portada_mi_klic, "field 'mPortadaImage'", ImageView.class);
    target.mRecyclerViewmiKlic = Utils.findRequiredViewAsType(source, R.id.recycler_mi_klic, "field 'mRecyclerViewmiKlic'", RecyclerView.class);
    target.mPhotoUser = Utils.findRequiredViewAsType(source, R.id.photo_user, "field 'mPhotoUser'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiKlicFragment target = this.target;
    // A repeated unbind throws here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserName = null;
    target.mPortadaImage = null;
    target.mRecyclerViewmiKlic = null;
    target.mPhotoUser = null;
  }
}
