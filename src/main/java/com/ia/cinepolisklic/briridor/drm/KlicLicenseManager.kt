/*
 * Answers the inherited license manager's requests for user, merchant and session ids and the
 * license request base URL, reading the user id from local user storage.
 */
package com.ia.cinepolisklic.briridor.drm

import android.content.Context
import com.ia.cinepolisklic.KlicApplication
import com.ia.cinepolisklic.data.services.ApiClient
import com.ia.cinepolisklic.domain.interactor.UserInteractor
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository
import com.briridor.virtuososdk.client.drm.branovex.BranoVexLicenseManager

class KlicLicenseManager : BranoVexLicenseManager(){

    /**
     * Obtained at construction, so the application instance must already exist.
     */
    private var userLocalRepository: UserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(KlicApplication.getInstance() as Context)

    /**
     * The id argument is ignored; each call reads the stored user id.
     */
    override fun getUserId(id: String?): String = userLocalRepository.userId


    override fun getMerchantId(id: String?): String = "MERCHANT_ID_PLACEHOLDER"

    override fun getSessionId(id: String?): String = "121324"


    override fun getLicenseRequestBaseUrl(): String = ApiClient.stubUrl("https://lic.drmtoday.com/license-proxy-widevine/cenc/")
}
