package com.briridor.virtuososdk.backplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.IAssetPermission.PermissionCode;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.Event;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServers;

/**
 * The backplane's permission before a download starts: granted while the asset's copies are
 * under its limit, refused with the asset code once they reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStartPermissionRequestTest {

    @Test
    public void theBackplaneRefusesACopyBeyondTheAssetsLimit() {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        String authority = CommonUtil.getAuthority(app);
        BackplaneSettings settings = BackplaneSettings.getInstance(app, authority);
        settings.reset();
        settings.setStartup("https://backplane.example/", "permission-user", "device-7", "", "").save();

        DownloadStartPermissionRequest first = new DownloadStartPermissionRequest(app, authority, "asset-1", "uuid-1", 1);
        first.executeToJson(app, null);
        assertTrue(first.downloadPermitted());
        assertTrue(first.getAssetPermission().isPermitted());

        DownloadStartPermissionRequest second = new DownloadStartPermissionRequest(app, authority, "asset-1", "uuid-2", 1);
        second.executeToJson(app, null);
        IAssetPermission refused = second.getAssetPermission();
        assertFalse(second.downloadPermitted());
        assertEquals(-62, second.getPermissionResponseCode());
        assertTrue(refused.isDenied());
        assertEquals(PermissionCode.PERMISSION_DENIED_ASSET, refused.getAssetStatus());
    }

    @Test
    public void eventsTheBackplaneLoggedAreNotSentAgain() {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        String authority = CommonUtil.getAuthority(app);
        BackplaneSettings settings = BackplaneSettings.getInstance(app, authority);
        settings.reset();
        settings.setStartup("https://backplane.example/", "events-user", "device-8", "", "").save();
        ContentValues event = new ContentValues();
        event.put("eventName", "play_start");
        event.put("timeStamp", 1000L);
        app.getContentResolver().insert(Event.EventColumns.CONTENT_URI(authority), event);
        EventInstance events = new EventInstance(app, authority);
        assertEquals(1, events.getEvents().size());

        new LogEvents(app, authority).executeToJson(app, null);
        assertTrue(events.getEvents().isEmpty());
    }
}
