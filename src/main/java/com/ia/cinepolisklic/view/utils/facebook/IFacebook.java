/*
 * Facebook login lifecycle hooks: set up on a LoginButton, resume, pause, destroy, and receive
 * forwarded activity results.
 */
package com.ia.cinepolisklic.view.utils.facebook;

import android.content.Intent;

import com.facebook.login.widget.LoginButton;

public interface IFacebook {

  void onInitFacebook(LoginButton btFacebook);

  void onResumeFacebook();

  void onPauseFacebook();

  void onDestroyFacebook();

  void onActivityResult(int requestCode, int resultCode, Intent data);

}
