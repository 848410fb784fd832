/*
 * Declares setting a user's profile image from a request object and fetching it by user id string,
 * each as an Observable of the matching response.
 */
package com.ia.cinepolisklic.domain.repository.user;

import com.ia.cinepolisklic.model.user.GetImageProfileResponse;
import com.ia.cinepolisklic.model.user.SetImageProfileRequest;
import com.ia.cinepolisklic.model.user.SetImageProfileResponse;

import rx.Observable;

public interface ImageProfileRepository {

    Observable<SetImageProfileResponse> setImageProfile(SetImageProfileRequest setImageProfileRequest);

    Observable<GetImageProfileResponse> getImageProfile(String userId);

}
