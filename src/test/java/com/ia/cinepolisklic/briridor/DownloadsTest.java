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
import android.content.ContentUris;
import android.net.Uri;
import android.os.Looper;

import com.briridor.virtuososdk.client.ISegmentedAsset;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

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

    private static long ticked = System.nanoTime();

    /** The host's part: the device's clock runs in real time, and its main looper turns. */
    private static void idle() {
        long now = System.nanoTime();
        ShadowSystemClock.advanceBy(Duration.ofNanos(now - ticked));
        ticked = now;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuesDownloadsListsServesExpiresAndDeletesADashTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String authority = CommonUtil.getAuthority(app);
        // the session that the backplane grants once the licence is checked
        BackplaneSettings settings = BackplaneSettings.getInstance(app, authority);
        settings.reset();
        settings.setStartup("https://backplane.example/", "user-1", "device-1", "", "").setDownloadEnabled(true).save();
        settings.setAuthenticated();

        // the device: mounted storage with 8 GB free
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 2000000, 2000000, 2000000);
        idle();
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

        // listed: the downloads list reads the metadata and the fraction downloaded
        Cursor listed = assets.getDownloaded().getCursor(new String[] {"description", "activePercentOfDownloads"}, null, null);
        assertTrue(listed.moveToFirst());
        assertTrue(listed.getString(0).contains("Cielo de cobre"));
        assertEquals(1.0, listed.getDouble(1), 0.001);
        listed.close();
        ISegmentedAsset asset = (ISegmentedAsset) VirtuosoUtilKt.getVirtuosoAsset(assets, "cielo-de-cobre");
        assertNotNull(asset);
        assertEquals(10, asset.getDownloadStatus());

        // served by the local proxy: the manifest and the media it names
        idle();
        URL playlist = asset.getPlaylist();
        assertNotNull(playlist);
        String manifest = get(playlist);
        assertTrue(manifest, manifest.contains("<MPD"));
        // as a player resolves it: the representation's BaseURL against the MPD's
        java.util.regex.Matcher base = java.util.regex.Pattern.compile("<BaseURL>([^<]+)</BaseURL>").matcher(manifest);
        URL resolved = playlist;
        while (base.find() && !resolved.getPath().endsWith(".mp4")) {
            resolved = new URL(resolved, base.group(1));
        }
        HttpURLConnection media = (HttpURLConnection) resolved.openConnection();
        media.setRequestProperty("Range", "bytes=4-7");
        assertEquals(206, media.getResponseCode());
        try (java.io.InputStream in = media.getInputStream()) {
            assertEquals("ftyp", new String(in.readAllBytes(), "US-ASCII"));
        }

        // expired: the asset may be kept for a minute after its download
        ContentValues expiry = new ContentValues();
        expiry.put("ead", 60);
        app.getContentResolver().update(ContentUris.withAppendedId(Uri.parse("content://" + authority + "/assets/update"), asset.getId()), expiry, null, null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertEquals(null, ((ISegmentedAsset) assets.get(asset.getId())).getPlaylist());
        HttpURLConnection expired = (HttpURLConnection) playlist.openConnection();
        assertEquals(403, expired.getResponseCode());

        // deleted: the rows and the files go
        File folder = new File(asset.getLocalBaseDir());
        assertTrue(folder.exists());
        assets.delete(asset.getId());
        deadline = System.currentTimeMillis() + 20000;
        while (folder.exists() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(null, assets.get(asset.getId()));
        assertTrue(!folder.exists());
    }

    private static String get(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
