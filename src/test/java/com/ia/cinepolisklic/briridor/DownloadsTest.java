/*
 * Runs the app's downloads screen and the Virtuoso engine inside Robolectric against local HTTP
 * servers. It then checks engine pieces the flow relies on: a settings floor, cursor column
 * mapping, a handle queue, a task deque and a row's checked state. The main test seeds
 * BackplaneSettings so downloads are allowed, fakes wifi and storage, starts the engine and
 * DescargaActivity, and queues a title through a throttled proxy. It steers the title through the
 * row's popup menu and waits on the row's status text. Its waiting loops call idle, which moves
 * the shadow clock by real elapsed time and runs the main looper; await also starts any service
 * the app asked for.
 */
package com.ia.cinepolisklic.briridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentUris;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ISegmentedAsset;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.Start;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.view.activitys.DescargaActivity;
import com.ia.cinepolisklic.view.activitys.PlayerOffline;
import com.ia.cinepolisklic.view.adapters.MovieDownloadRow;
import com.branovex.android.player.PlayerView;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.database.impl.provider.AssetCursorWrapper;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.internal.interfaces.concurrent.ProviderConsumer;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Downloads through the app's own joining: a DASH title from the content server stand-in is
 * queued with VirtuosoUtil.downloadItem, paused and resumed from the downloads screen, downloaded
 * by the engine's service, listed, played offline through the local proxy, expired and deleted
 * from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static String server;

    @BeforeClass
    public static void startServers() {
        server = StubServers.start();
    }

    /**
     * Real time up to which the shadow clock has already been advanced, so each idle adds only the
     * time since the previous one.
     */
    private static long ticked = System.nanoTime();

    /** The host's part: the device's clock runs in real time, and its main looper turns. */
    private static void idle() {
        long now = System.nanoTime();
        // Without this the shadow clock stands still and delayed work posted to the main looper
        // never becomes due.
        ShadowSystemClock.advanceBy(Duration.ofNanos(now - ticked));
        ticked = now;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The downloads list's row of a title, as its adapter binds it. */
    private static View row(DescargaActivity screen, String title) {
        ListView list = screen.findViewById(R.id.downloads);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no convertView makes the adapter bind a fresh row on each call, so the
            // status read reflects the current data; the method returns null when no row has the
            // title.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.titleMovie)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.statusDownlad)).getText().toString();
    }

    /** Waits for the title's row, in the given state when one is named. */
    private static View await(Application app, DescargaActivity screen, String state) throws InterruptedException {
        // Loops for up to 60 s while the row is missing or, when a state is named, while its
        // status differs. Each pass runs the looper, starts requested services and rebuilds the
        // row, since a view from an earlier pass does not change.
        long deadline = System.currentTimeMillis() + 60000;
        View row = null;
        while ((row == null || state != null && !state.equals(status(row))) && System.currentTimeMillis() < deadline) {
            idle();
            Start.startRequestedServices(app);
            Thread.sleep(100);
            row = row(screen, "Cielo de cobre");
        }
        // After a timeout these assertions report either the missing row or the last status seen.
        assertNotNull(row);
        if (state != null) {
            assertEquals(state, status(row));
        }
        return row;
    }

    /** Opens the menu of a row's progress circle and picks an option. */
    private static void choose(DescargaActivity screen, View row, int option) {
        // The click opens a popup list whose items are matched by text against the option's
        // string; idle after the item click lets the work that the handler posts run.
        row.findViewById(R.id.circularprogressbar).performClick();
        idle();
        ListView menu = (ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(screen.getString(option))) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + screen.getString(option));
    }

    @Test
    public void queuesResumesDownloadsListsPlaysExpiresAndDeletesADashTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String authority = CommonUtil.getAuthority(app);
        // the session that the backplane grants once the licence is checked
        BackplaneSettings settings = BackplaneSettings.getInstance(app, authority);
        // DOWNLOAD_ENABLED 1 and setAuthenticated supply the device switch and the session without
        // which PermissionManager refuses downloads and play.
        settings.reset();
        ContentValues enabled = new ContentValues();
        enabled.put(BackplaneSettings.Columns.DOWNLOAD_ENABLED, 1);
        settings.setStartup("https://backplane.example/", "user-1", "device-1", "", "").setFromBackplane(enabled).save();
        settings.setAuthenticated();

        // the signed-in user whose downloads these are
        UserInteractor.getUserLocalRepositoryInstance(app).saveUserId("user-1");

        // the device: on wifi, with mounted storage and 8 GB free
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 2000000, 2000000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 2000000, 2000000);

        // the engine started, as the app's menu starts it, then the downloads screen
        Virtuoso virtuoso = new Virtuoso(app);
        idle();
        // The engine asks for its service when it starts, and this creates the service and hands
        // it that start.
        Start.startRequestedServices(app);
        DescargaActivity screen = Robolectric.buildActivity(DescargaActivity.class).setup().get();
        idle();

        // queued as the detail screen's download button does it, over a slow network
        IService service = virtuoso.getService();
        service.bind();
        // The manifest URL goes through slowNetwork so the download is still running when the
        // pause is chosen.
        VirtuosoUtilKt.downloadItem(screen, virtuoso, new DownloadBriridor("Cielo de cobre", "cielo-de-cobre",
                server + "/img/cielo/300X450.png", slowNetwork() + "/content/cielo-de-cobre/manifest.mpd", "1001", true, false));
        // The status string comes from the app's resources, so the wait compares the row against
        // exactly what the screen shows.
        View row = await(app, screen, screen.getString(R.string.detail_movie_descargando));

        // paused from its row's menu: the engine stops and the title waits in the queue
        choose(screen, row, R.string.detail_movie_descargar_pausear);
        // About three seconds of looper turns, with no service starts, give the engine time to
        // reach PAUSED.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(Common.EngineStatus.PAUSED, service.getStatus());
        assertTrue(!screen.getString(R.string.detail_movie_descargada).equals(status(row(screen, "Cielo de cobre"))));

        // resumed from its row's menu: downloaded and listed
        choose(screen, row(screen, "Cielo de cobre"), R.string.detail_movie_descargar_reanudar);
        // Resuming must carry the download to its end before the play button becomes visible.
        row = await(app, screen, screen.getString(R.string.detail_movie_descargada));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_play).getVisibility());

        // played: the row's play button hands the player the local proxy's URL, which serves the
        // manifest and the media it names
        row.findViewById(R.id.image_play).performClick();
        // The play click only records an activity start on the screen, so the test builds the
        // player from that intent itself.
        PlayerOffline player = Robolectric.buildActivity(PlayerOffline.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The player's controller holds the URL it will open, which is the local proxy's address
        // for the manifest.
        URL playlist = new URL(((PlayerView) player.findViewById(R.id.player_view)).getPlayerController().getPath());
        assertEquals("Cielo de cobre", ((TextView) player.findViewById(R.id.title)).getText().toString());
        String manifest = get(playlist);
        assertTrue(manifest, manifest.contains("<MPD"));
        // as a player resolves it: the representation's BaseURL against the MPD's
        java.util.regex.Matcher base = java.util.regex.Pattern.compile("<BaseURL>([^<]+)</BaseURL>").matcher(manifest);
        URL resolved = playlist;
        while (base.find() && !resolved.getPath().endsWith(".mp4")) {
            resolved = new URL(resolved, base.group(1));
        }
        HttpURLConnection media = (HttpURLConnection) resolved.openConnection();
        // In an MP4 the first box's type sits at bytes 4 to 7, after its 4-byte size, so a
        // range-aware proxy answers 206 with "ftyp".
        media.setRequestProperty("Range", "bytes=4-7");
        assertEquals(206, media.getResponseCode());
        try (java.io.InputStream in = media.getInputStream()) {
            assertEquals("ftyp", new String(in.readAllBytes(), "US-ASCII"));
        }

        // expired: the asset may be kept for a minute after its download
        ISegmentedAsset asset = (ISegmentedAsset) VirtuosoUtilKt.getVirtuosoAsset(virtuoso.getAssetManager(), "cielo-de-cobre");
        // A total size above zero shows the metadata was filled in, and the failure message prints
        // the metadata itself.
        assertTrue(asset.getMetadata(), new org.json.JSONObject(asset.getMetadata()).getDouble(MetaData.TOTAL_SIZE) > 0);
        ContentValues expiry = new ContentValues();
        // The ead of 60 is written through the provider's assets/update URI for this asset id.
        // Then 61 s on the shadow clock pass that limit, as in PermissionManagerTest, and the
        // proxy must answer 403.
        expiry.put("ead", 60);
        app.getContentResolver().update(ContentUris.withAppendedId(Uri.parse("content://" + authority + "/assets/update"), asset.getId()), expiry, null, null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        HttpURLConnection expired = (HttpURLConnection) playlist.openConnection();
        assertEquals(403, expired.getResponseCode());

        // deleted: a long press selects the row, then the delete action removes it and its files
        File folder = new File(asset.getLocalBaseDir());
        assertTrue(folder.exists());
        // The long press selects the row, which must make the toolbar's delete action visible.
        row.performLongClick();
        assertTrue(screen.getToolbar().getMenu().findItem(R.id.delete_item).isVisible());
        screen.getToolbar().getMenu().performIdentifierAction(R.id.delete_item, 0);
        // Polls for up to 20 s, turning the looper, until both the folder and the row are gone.
        long deadline = System.currentTimeMillis() + 20000;
        while ((folder.exists() || row(screen, "Cielo de cobre") != null) && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(null, row(screen, "Cielo de cobre"));
        assertTrue(!folder.exists());
    }

    @Test
    public void aHeadroomStoredBelowItsFloorReadsAsTheFloor() {
        Application app = RuntimeEnvironment.getApplication();
        String authority = CommonUtil.getAuthority(app);
        Settings settings = Settings.getInstance(app, authority);
        settings.reset();
        // 100 MB, the headroom that the registry migration stores by default
        ContentValues low = new ContentValues();
        // A stored headroom of 100 is expected to read back as 500 after refresh.
        low.put(Settings.Columns.HEADROOM, 100L);
        app.getContentResolver().update(Uri.parse("content://" + authority + "/settings"), low, null, null);
        assertEquals(500L, settings.refresh().getHeadroom());
    }

    @Test
    public void aColumnReadsItsOwnValueWhereAnUnrequestedSizeColumnSitsInTheTable() {
        // The table has currentSize between _id and contentType. With the projection contentType,
        // _id, column 1 must give _id's 7, not 500, the table's own column 1.
        MatrixCursor table = new MatrixCursor(new String[] {"_id", "currentSize", "contentType"});
        table.addRow(new Object[] {7, 500, 1});
        AssetCursorWrapper assets = new AssetCursorWrapper(table, "authority", new String[] {"contentType", "_id"});
        assets.moveToFirst();
        assertEquals(7, assets.getLong(1));
    }

    @Test
    public void aColumnTheTableLacksReadsAsNull() {
        // nickname is requested but absent from the table, and its column must read null instead
        // of failing.
        MatrixCursor table = new MatrixCursor(new String[] {"_id", "contentType"});
        table.addRow(new Object[] {7, 1});
        AssetCursorWrapper assets = new AssetCursorWrapper(table, "authority", new String[] {"_id", "nickname"});
        assets.moveToFirst();
        assertEquals(null, assets.getString(1));
    }

    @Test
    public void aHandleReturnedWhileAnotherCallerWaitsForOneReachesThatCaller() throws Exception {
        // One handle is borrowed, then a second requestQueue blocks on another thread. The loop
        // waits until that thread is WAITING so the release surely arrives while it waits.
        ProviderConsumer.ProviderConsumerQueueMgr<ProviderConsumer.IConsumable.IConsumableData<String>, String> consumers =
                new ProviderConsumer.ProviderConsumerQueueMgr<>(1, 1, 1, () -> data -> { }, () -> "");
        int borrowed = consumers.requestQueue();
        FutureTask<Integer> waiter = new FutureTask<>(consumers::requestQueue);
        Thread waiting = new Thread(waiter);
        waiting.setDaemon(true);
        waiting.start();
        while (waiting.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // The release runs on its own thread, and the waiter must receive exactly the released
        // handle within 5 s.
        Thread giver = new Thread(() -> {
            try {
                consumers.releaseQueue(borrowed);
            } catch (InterruptedException ignored) {
            }
        });
        giver.setDaemon(true);
        giver.start();
        assertEquals(Integer.valueOf(borrowed), waiter.get(5, TimeUnit.SECONDS));
        // Release shuts the manager down once the check is done.
        consumers.Release();
    }

    @Test
    public void aTaskQueuedWhileEntriesAreReplacedStaysBehindThem() throws Exception {
        // While replace is still inside its function for first, another thread offers later. The
        // join is bounded at 500 ms because that offer may not finish until replace does.
        OrderedBlockingDeque<Runnable> queue = new OrderedBlockingDeque<>();
        Runnable first = () -> { }, second = () -> { }, replacement = () -> { }, later = () -> { };
        queue.offer(first);
        queue.offer(second);
        Thread submitter = new Thread(() -> queue.offer(later));
        // The function returns the entry to put in place, or null to keep the entry, as second
        // stays; later must end up behind the replaced entries.
        queue.replace(replacement, entry -> {
            if (entry == first) {
                submitter.start();
                try {
                    submitter.join(500);
                } catch (InterruptedException ignored) {
                }
                return replacement;
            }
            return null;
        });
        submitter.join();
        assertEquals(java.util.Arrays.asList(replacement, second, later), new java.util.ArrayList<>(queue));
    }

    @Test
    public void anEntryAWorkerTakesDuringADrainIsNotMoved() throws Exception {
        // The predicate starts a worker that polls the only entry and waits for it. Since the
        // worker took the entry, the drain must count and move nothing.
        OrderedBlockingDeque<Runnable> queue = new OrderedBlockingDeque<>();
        queue.offer(() -> { });
        java.util.List<Runnable> moved = new java.util.ArrayList<>();
        Thread worker = new Thread(queue::poll);
        int count = queue.drainToConditonally(moved, entry -> {
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException ignored) {
            }
            return true;
        });
        assertEquals(0, count);
        assertEquals(0, moved.size());
    }

    @Test
    public void aDownloadRowPickedForDeletionShowsItAtOnce() {
        MovieDownloadRow row = (MovieDownloadRow) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.row_movie_download, null);
        // A view caches its drawable state, so reading it first makes toggle responsible for
        // refreshing the cache before the checked state can show.
        row.getDrawableState();
        row.toggle();
        assertTrue(StateSet.stateSetMatches(new int[] {android.R.attr.state_checked}, row.getDrawableState()));
    }

    /** The network between the device and the content server stand-in, slow enough to pause a download. */
    private static String slowNetwork() throws java.io.IOException {
        // Proxies each request to server, passing on Range and copying three headers, and
        // throttles the body to 8192 bytes per 100 ms, about 80 KB/s. An IOException, including
        // the one getInputStream throws for error statuses, becomes a 502.
        MockWebServer network = new MockWebServer();
        network.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    HttpURLConnection origin = (HttpURLConnection) new URL(server + request.getPath()).openConnection();
                    if (request.getHeader("Range") != null) {
                        origin.setRequestProperty("Range", request.getHeader("Range"));
                    }
                    MockResponse response = new MockResponse().setResponseCode(origin.getResponseCode());
                    for (String header : new String[] {"Content-Type", "Content-Range", "Accept-Ranges"}) {
                        if (origin.getHeaderField(header) != null) {
                            response.setHeader(header, origin.getHeaderField(header));
                        }
                    }
                    try (java.io.InputStream in = origin.getInputStream()) {
                        return response.setBody(new Buffer().write(in.readAllBytes())).throttleBody(8192, 100, TimeUnit.MILLISECONDS);
                    }
                } catch (java.io.IOException e) {
                    return new MockResponse().setResponseCode(502);
                }
            }
        });
        network.start();
        return "http://127.0.0.1:" + network.getPort();
    }

    private static String get(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Any status other than 200 fails here, before the body is read as UTF-8.
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
