package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.ia.cinepolisklic.Start;
import com.ia.cinepolisklic.briridor.DownloadBriridor;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.view.activitys.HomeActivity;

import org.junit.Test;

import stubserver.Backplane;

/**
 * The download SDK's session with its backplane, which the app starts once a user signs in; the
 * backplane stand-in refuses the client keys, as the vendor's licence check does. The download
 * service can be created once per process, so the app's next start is {@link
 * BackplaneAppStartScreenTest}.
 */
public class BackplaneSignInScreenTest extends ScreenTest {

    /** Runs the services the app asks for until the SDK records one more refusal of the stand-in. */
    static void refusedOnce(int before) {
        until(() -> {
            Start.startRequestedServices(app());
            return BackplaneSettings.getInstance(app(), CommonUtil.getAuthority(app())).refresh()
                    .getBackplaneAuthenticationStatus() == Common.AuthenticationStatus.INVALID_LICENSE ? true : null;
        });
        assertEquals(before + 1, Backplane.refused);
    }

    @Test
    public void signInStartsTheSdkAndAQueuedTitleMeetsTheLicenceRefusal() throws Exception {
        int before = Backplane.refused;
        HomeActivity home = signIn("descargas@example.com");
        refusedOnce(before);

        // queued as the detail's download button does it, then resumed as the downloads screen does
        Virtuoso virtuoso = new Virtuoso(app());
        IService service = virtuoso.getService();
        service.bind();
        String server = System.getProperty("stub.url");
        VirtuosoUtilKt.downloadItem(home, virtuoso, new DownloadBriridor("Cielo de cobre", "cielo-de-cobre",
                server + "/img/cielo/300X450.png", server + "/content/cielo-de-cobre/manifest.mpd", "1001", true, false));
        until(() -> VirtuosoUtilKt.getVirtuosoAsset(virtuoso.getAssetManager(), "cielo-de-cobre"));
        service.resumeDownloads();
        until(() -> {
            try {
                return service.getStatus() == Common.EngineStatus.AUTH_FAILURE ? true : null;
            } catch (ServiceException e) {
                throw new AssertionError(e);
            }
        });
    }
}
