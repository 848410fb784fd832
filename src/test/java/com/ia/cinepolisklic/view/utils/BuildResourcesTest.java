/*
 * Checks under Robolectric that the app's string resources, its manifest and one network helper
 * work in the test build. app_name must read the same through two R classes, the launcher intent
 * must resolve to SplashActivity, and UtilsNetwork.isWifi must return false when wifi is reported
 * disconnected.
 */
package com.ia.cinepolisklic.view.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ia.cinepolisklic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The build's resources and manifest load, and the app's code runs on them. */
@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {

    @Test
    public void resourcesManifestAndWifiCheckLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name), context.getString(com.cinepolis.klic.R.string.app_name));

        // setPackage limits resolution to this app's own manifest, so only its MAIN/LAUNCHER
        // activity can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.ia.cinepolisklic.view.activitys.SplashActivity", info.activityInfo.name);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments mark wifi as available (true) but DISCONNECTED, with subtype 0, so the
        // assertion below expects wifi that is available but not connected not to count as wifi.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(UtilsNetwork.isWifi(context));
    }
}
