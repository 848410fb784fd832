/*
 * Binds an InfoMovieFragment's four TextView fields to the views with matching IDs under a given
 * root view, and clears them again on unbind. The constructor needs all four IDs in that
 * hierarchy. unbind may be called once, after which the fragment holds no view references.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class InfoMovieFragment_ViewBinding implements Unbinder {
  private InfoMovieFragment target;

  @UiThread
  public InfoMovieFragment_ViewBinding(InfoMovieFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent, naming the field in the message, and
    // casts the found view to TextView.
    target.mTextInfo = Utils.findRequiredViewAsType(source, R.id.text_info, "field 'mTextInfo'", TextView.class);
    target.mTextContent = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'mTextContent'", TextView.class);
    target.mTextDirector = Utils.findRequiredViewAsType(source, R.id.text_director, "field 'mTextDirector'", TextView.class);
    target.mTextActores = Utils.findRequiredViewAsType(source, R.id.text_actores, "field 'mTextActores'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoMovieFragment target = this.target;
    // A second unbind finds target already null and throws here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextInfo = null;
    target.mTextContent = null;
    target.mTextDirector = null;
    target.mTextActores = null;
  }
}
