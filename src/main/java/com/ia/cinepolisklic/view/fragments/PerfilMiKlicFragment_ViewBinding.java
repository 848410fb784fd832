/*
 * Butter Knife binder for PerfilMiKlicFragment. The constructor finds each view in the inflated
 * layout and assigns it to the matching fragment field, and unbind sets those fields back to null
 * so the fragment holds no views afterward.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PerfilMiKlicFragment_ViewBinding implements Unbinder {
  private PerfilMiKlicFragment target;

  @UiThread
  public PerfilMiKlicFragment_ViewBinding(PerfilMiKlicFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.mPhotoUser = Utils.findRequiredViewAsType(source, R.id.photo_user, "field 'mPhotoUser'", CircleImageView.class);
    target.mCamera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCamera'", ImageView.class);
    target.mTextApellidos = Utils.findRequiredViewAsType(source, R.id.text_apellidos, "field 'mTextApellidos'", TextInputLayout.class);
    target.mTextNombres = Utils.findRequiredViewAsType(source, R.id.text_nombres, "field 'mTextNombres'", TextInputLayout.class);
    target.mNombres = Utils.findRequiredViewAsType(source, R.id.nombres, "field 'mNombres'", EditText.class);
    target.mApellidos = Utils.findRequiredViewAsType(source, R.id.apellidos, "field 'mApellidos'", EditText.class);
    target.mGuardarCambios = Utils.findRequiredViewAsType(source, R.id.btn_guardar_cambios, "field 'mGuardarCambios'", Button.class);
    target.mCambiarContrasena = Utils.findRequiredViewAsType(source, R.id.btn_cambiar_contraseña, "field 'mCambiarContrasena'", Button.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", MaterialProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PerfilMiKlicFragment target = this.target;
    // A second unbind fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later unbind hits the check above.
    this.target = null;

    target.mPhotoUser = null;
    target.mCamera = null;
    target.mTextApellidos = null;
    target.mTextNombres = null;
    target.mNombres = null;
    target.mApellidos = null;
    target.mGuardarCambios = null;
    target.mCambiarContrasena = null;
    target.mLoading = null;
  }
}
