package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.ia.cinepolisklic.Start;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Backplane;

/**
 * The download SDK's session with its backplane, which the app starts again at its next starts
 * when a signed-in user is stored: the first validates the client, the ones after sync it; the
 * backplane stand-in refuses the client keys each time.
 */
public class BackplaneAppStartScreenTest extends ScreenTest {

    @Test
    public void aStoredUserStartsTheSdkAtTheAppsNextStartsWhereItsSyncMeetsTheLicenceRefusal() {
        local().saveUserId("501");
        local().saveUdid("udid-501");
        int before = Backplane.refused;
        reach(HomeActivity.class);
        BackplaneSignInScreenTest.refusedOnce(before);

        // the start after, with the user and the SDK's data kept: its client counts as registered
        Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        String authority = CommonUtil.getAuthority(app());
        until(() -> {
            Start.startRequestedServices(app());
            for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
                if ((authority + "." + CommonUtil.Broadcasts.ACTION_BACKPLANE_SYNC_COMPLETE).equals(sent.getAction())
                        && sent.getIntExtra("failure_reason_code", 0) == Common.BackplaneResult.INVALID_LICENSE
                        && sent.getIntExtra(CommonUtil.LICENSE_FAILURE_REAON, 0) == Common.LicenseError.LICENSE_NO_LICENSE) {
                    return true;
                }
            }
            return null;
        });
        assertEquals(before + 2, Backplane.refused);
        assertEquals(Common.AuthenticationStatus.INVALID_LICENSE, BackplaneSettings.getInstance(app(), authority)
                .refresh().getBackplaneAuthenticationStatus());
    }
}
