/*
 * Declares the two profile-image calls relative to the base URL the client supplies: setting sends
 * a JSON body by POST, and fetching is a GET keyed by user id.
 */
package com.ia.cinepolisklic.data.services.imageprofile;

import com.ia.cinepolisklic.model.user.GetImageProfileResponse;
import com.ia.cinepolisklic.model.user.SetImageProfileRequest;
import com.ia.cinepolisklic.model.user.SetImageProfileResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ImageProfileApiService {

    @POST("internal/api/SetProfileImage")
    Observable<SetImageProfileResponse> setImageProfile(@Body SetImageProfileRequest setImageProfileRequest);

    @GET("internal/api/GetProfileImage")
    Observable<GetImageProfileResponse> getImageProfile(@Query("user_id") String userId);
}
