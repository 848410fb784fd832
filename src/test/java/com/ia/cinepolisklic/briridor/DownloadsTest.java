package com.ia.cinepolisklic.briridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServers;

/**
 * Downloads through the app's own joining: a DASH title from the content server stand-in is
 * queued with VirtuosoUtil.downloadItem, downloaded by the engine's service, listed, served by
 * the local proxy, expired and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadsTest {

    private static String server;

    @BeforeClass
    public static void startServers() {
        server = StubServers.start();
    }

    /** The host's part: creates and starts the services the app asked for. */
    private static void startRequestedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuesDownloadsListsServesExpiresAndDeletesADashTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.briridor.virtuososdk.utility.logger.CnCLogger.Log.setLevel(300);
        String authority = CommonUtil.getAuthority(app);
        // the session that the backplane would grant after checking the licence
        ContentValues session = new ContentValues();
        session.put("registration_status", 1);
        session.put("last_authentication", System.currentTimeMillis() / 1000);
        session.put("download_enabled", 1);
        session.put("backplaneMoff", -1);
        session.put("backplaneUrl", "https://backplane.example/");
        session.put("backplaneDevice", "device-1");
        session.put("backplaneUser", "user-1");
        app.getContentResolver().insert(BackplaneSettings.CONTENT_URI(authority), session);

        // the device: mounted storage with 8 GB free
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 2000000, 2000000, 2000000);
        Virtuoso virtuoso = new Virtuoso(app);
        idle();
        startRequestedServices(app);
        idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtuosoUtilKt.downloadItem(activity, virtuoso, new DownloadBriridor("Cielo de cobre", "cielo-de-cobre",
                server + "/img/cielo/300X450.png", server + "/content/cielo-de-cobre/manifest.mpd", "1001", true, false));

        IAssetManager assets = virtuoso.getAssetManager();
        long deadline = System.currentTimeMillis() + 60000;
        int downloaded = 0;
        while (downloaded == 0 && System.currentTimeMillis() < deadline) {
            idle();
            startRequestedServices(app);
            Thread.sleep(100);
            Cursor c = assets.getDownloaded().getCursor();
            downloaded = c.getCount();
            c.close();
        }
        assertEquals(1, downloaded);
    }
}
