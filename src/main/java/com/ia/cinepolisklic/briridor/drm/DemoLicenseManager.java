/*
 * Gives the BranoVex license manager it extends the same fixed session, user and merchant ids
 * whatever asset id is asked for, and a license request base URL passed through ApiClient.stubUrl.
 */
package com.ia.cinepolisklic.briridor.drm;

import com.briridor.virtuososdk.client.drm.branovex.BranoVexLicenseManager;
import com.ia.cinepolisklic.data.services.ApiClient;

public class DemoLicenseManager extends BranoVexLicenseManager {


    @Override
    protected String getSessionId(String assetId) {
        return "YOUR_SESSION_ID";
    }

    @Override
    protected String getUserId(String assetId) {
        return "YOUR_USER_ID";
    }

    @Override
    protected String getMerchantId(String assetId) {
        return "YOUR_MERCHANT_ID";
    }

    @Override
    protected String getLicenseRequestBaseUrl() {
        return ApiClient.stubUrl("https://lic.drmtoday.com/license-proxy-widevine/cenc/");
    }
}
