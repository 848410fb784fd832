/*
 * Binds the two choice labels of ChangePictureDialog by id and nulls them again on unbind; a
 * second unbind throws because the target is already cleared.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ChangePictureDialog_ViewBinding implements Unbinder {
  private ChangePictureDialog target;

  @UiThread
  public ChangePictureDialog_ViewBinding(ChangePictureDialog target, View source) {
    this.target = target;

    // Throws if either label id is missing from the inflated layout or is not a TextView.
    target.mPickPicture = Utils.findRequiredViewAsType(source, R.id.label_pick_picture, "field 'mPickPicture'", TextView.class);
    target.mTakePicture = Utils.findRequiredViewAsType(source, R.id.label_take_picture, "field 'mTakePicture'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePictureDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPickPicture = null;
    target.mTakePicture = null;
  }
}
