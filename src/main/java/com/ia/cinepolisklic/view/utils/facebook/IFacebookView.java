/*
 * Callbacks a view receives for a Facebook login error, access token, user id and profile.
 */
package com.ia.cinepolisklic.view.utils.facebook;

import com.facebook.Profile;

public interface IFacebookView {

  void onErrorLoginFacebook(String error);

  void onSendAccessToken(String accessToken);

  void onSendIdFacebook(String idFacebook);

  void onGetProfileFacebook(Profile profile);

}
