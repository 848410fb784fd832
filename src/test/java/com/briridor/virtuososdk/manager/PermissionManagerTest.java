/*
 * Checks PermissionManager's play and download decisions and its expiry arithmetic against the
 * engine's clock. setUp resets BackplaneSettings, so each test starts with no authenticated
 * session and no stored download switch. It also reads now in seconds from VirtuosoClock, and
 * every time argument is placed relative to it. canPlay takes ead, eap, window start and end,
 * completion time and first play time, then an expected size and a file path.
 */
package com.briridor.virtuososdk.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.manager.PermissionManager.Permission;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules under playing and downloading a downloaded asset: play windows, expiry after download
 * and after first play, the backplane session, the file's size, and the download switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    /**
     * As a window end or expiry it leaves that limit open, and effectiveExpiry returns it when
     * nothing limits the asset.
     */
    private static final long OPEN = Long.MAX_VALUE;

    private final PermissionManager permissions = new PermissionManager();
    private Application app;
    private String authority;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        authority = CommonUtil.getAuthority(app);
        BackplaneSettings.getInstance(app, authority).reset();
        now = VirtuosoClock.getInstance(app, authority).reloadIfNeeded().timeInSeconds();
    }

    private int canPlay(long ead, long eap, long start, long end, long completed, long firstPlay) {
        return permissions.canPlay(app, authority, ead, eap, start, end, completed, firstPlay, -1, "");
    }

    @Test
    public void playIsRefusedOutsideItsWindowsAndAfterExpiryBeforeTheSessionIsAsked() {
        // Each refusal hits one limit: a window opening 100 s ahead, a window that closed 100 s
        // ago, completion 61 s ago against an ead of 60, and a first play exactly 60 s ago against
        // an eap of 60. The last case shows that reaching the limit already counts as expired.
        assertEquals(Permission.ACCESS_DENIED_WINDOW, canPlay(-1, -1, now + 100, OPEN, 0, 0));
        assertEquals(Permission.ACCESS_DENIED_EXPIRED, canPlay(-1, -1, 0, now - 100, 0, 0));
        assertEquals(Permission.ACCESS_DENIED_EXPIRED, canPlay(60, -1, 0, OPEN, now - 61, 0));
        assertEquals(Permission.ACCESS_DENIED_EXPIRED, canPlay(-1, 60, 0, OPEN, now - 1000, now - 60));
        // within every window, but no backplane session yet
        assertEquals(Permission.ACCESS_DENIED_MOFF, canPlay(60, 60, 0, OPEN, now - 30, now - 30));

        // The arguments refused with ACCESS_DENIED_MOFF now pass, while the expiry refusals above
        // came back without a session, so windows and expiries are checked before the session.
        BackplaneSettings.getInstance(app, authority).setAuthenticated();
        assertEquals(Permission.ACCESS_ALLOWED, canPlay(60, 60, 0, OPEN, now - 30, now - 30));
        // a play expiry counts only once the asset has been played
        assertEquals(Permission.ACCESS_ALLOWED, canPlay(-1, 60, 0, OPEN, now - 1000, 0));
    }

    @Test
    public void playIsRefusedWhenTheFileIsMissingOrOfAnotherSize() throws Exception {
        BackplaneSettings.getInstance(app, authority).setAuthenticated();
        // The file does not exist until Files.write gives it 5 bytes; after that a stated size of
        // 6 is refused and 5 is allowed.
        File file = new File(app.getFilesDir(), "asset.mp4");
        assertEquals(Permission.ACCESS_DENIED_DOES_NOT_EXIST,
                permissions.canPlay(app, authority, -1, -1, 0, OPEN, 0, 0, 5, file.getPath()));
        Files.write(file.toPath(), new byte[5]);
        assertEquals(Permission.ACCESS_DENIED_FILE_SIZE,
                permissions.canPlay(app, authority, -1, -1, 0, OPEN, 0, 0, 6, file.getPath()));
        assertEquals(Permission.ACCESS_ALLOWED,
                permissions.canPlay(app, authority, -1, -1, 0, OPEN, 0, 0, 5, file.getPath()));
    }

    @Test
    public void downloadNeedsTheAssetAndTheDeviceEnabledAndAnUnexpiredAsset() {
        BackplaneSettings settings = BackplaneSettings.getInstance(app, authority);
        // With the asset's own switch false the download is refused even though no device switch
        // has been stored yet.
        assertEquals(Permission.ACCESS_DENIED_DISABLED, permissions.canDownload(app, authority, false, OPEN));
        settings.setFromBackplane(downloadEnabled(0)).save();
        assertEquals(Permission.ACCESS_DENIED_DEVICE_DISABLED, permissions.canDownload(app, authority, true, OPEN));
        settings.setFromBackplane(downloadEnabled(1)).save();
        // An expiry equal to now is already expired; one 100 s ahead is allowed.
        assertEquals(Permission.ACCESS_DENIED_EXPIRED, permissions.canDownload(app, authority, true, now));
        assertEquals(Permission.ACCESS_ALLOWED, permissions.canDownload(app, authority, true, now + 100));
    }

    @Test
    public void theEarliestOfDownloadExpiryPlayExpiryAndWindowEndApplies() {
        // Arguments are ead, eap, window end, completion and first play. Completion 1000 plus
        // 86400 gives 87400, first play 5000 plus 3600 gives 8600, and the earlier one wins; a
        // window end of 0 sets no limit.
        assertEquals(8600, PermissionManager.effectiveExpiry(86400, 3600, 0, 1000, 5000));
        // A window end of 7000 is earlier than 8600, so it wins.
        assertEquals(7000, PermissionManager.effectiveExpiry(86400, 3600, 7000, 1000, 5000));
        // never played: the play leg does not count
        assertEquals(87400, PermissionManager.effectiveExpiry(86400, 3600, 0, 1000, 0));
        // With both expiries at -1 and no window end, the result is OPEN.
        assertEquals(OPEN, PermissionManager.effectiveExpiry(-1, -1, 0, 0, 0));
    }

    /** What a backplane sync answers for the device's download switch. */
    private static ContentValues downloadEnabled(int enabled) {
        ContentValues values = new ContentValues();
        values.put(BackplaneSettings.Columns.DOWNLOAD_ENABLED, enabled);
        return values;
    }
}
