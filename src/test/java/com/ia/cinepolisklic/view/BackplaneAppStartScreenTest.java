package com.ia.cinepolisklic.view;

import com.ia.cinepolisklic.view.activitys.HomeActivity;

import org.junit.Test;

import stubserver.Backplane;

/**
 * The download SDK's session with its backplane, which the app starts again at its next start
 * when a signed-in user is stored; the backplane stand-in refuses the client keys.
 */
public class BackplaneAppStartScreenTest extends ScreenTest {

    @Test
    public void aStoredUserStartsTheSdkAtTheAppsNextStart() {
        local().saveUserId("501");
        local().saveUdid("udid-501");
        int before = Backplane.refused;
        reach(HomeActivity.class);
        BackplaneSignInScreenTest.refusedOnce(before);
    }
}
