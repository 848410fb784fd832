/*
 * Robolectric tests that drive a PlayerController against DASH content from a MockWebServer built
 * by PlayerTestSupport, with the licence gate set up before each test and taken down after. setUp
 * registers one listener that records every state and error, and another that records each audio
 * and video format played. Tests wait on these lists, or on the controller, through
 * PlayerTestSupport.idleUntil. Each test covers one path: the playback cycle, track choice, speed,
 * ABR fallback, a missing manifest, chained redirects, the ad loader across lifecycle calls, and
 * plugin registration.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.conviva.ConvivaPlugin;
import com.branovex.sdk.subtitles.R;
import com.google.android.exoplayer2.Format;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** Behind the licence gate, the controller plays DASH content through its states and tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControllerPlaybackTest {
    private MockWebServer server;
    private PlayerController controller;
    /**
     * Every state reported, in order; the pause check reads its last entry.
     */
    private final List<PlayerController.State> states = new ArrayList<>();
    private final List<BranovexPlayerException> errors = new ArrayList<>();
    /**
     * Video and audio formats in the order the player switched to them, used to confirm that a
     * track choice took effect.
     */
    private final List<Format> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.behindLicenceGate(RuntimeEnvironment.getApplication());
        server = PlayerTestSupport.contentServer();
        controller = new PlayerController(RuntimeEnvironment.getApplication());
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onStateChanged(PlayerController.State state) {
                states.add(state);
            }

            @Override
            public void onError(BranovexPlayerException error) {
                errors.add(error);
            }
        });
        controller.addFormatChangeListener(new FormatChangeListener() {
            @Override
            public void onVideoFormatChange(Format format, int reason, long mediaTimeMs, VideoTrackQuality quality) {
                played.add(format);
            }

            @Override
            public void onAudioFormatChange(Format format, int reason, long mediaTimeMs) {
                played.add(format);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The controller is destroyed before its server stops; then the stub property and the gate
        // are undone so the next test starts from the same state.
        controller.destroy();
        server.shutdown();
        System.clearProperty("stub.url");
        PlayerTestSupport.beforeLicenceGate();
    }

    @Test
    public void opensPlaysPausesSeeksAndEnds() throws Exception {
        controller.open(PlayerTestSupport.content(server, false));
        // Opening does not start playback: the player settles in Pausing, and by then the duration
        // is known.
        PlayerTestSupport.idleUntil(() -> controller.getPlayerState() == PlayerController.State.Pausing);
        assertEquals(4000000, controller.getDuration());

        controller.play();
        // Waits until the position passes 1000000, then checks that the state is Playing.
        PlayerTestSupport.idleUntil(() -> controller.getPosition() >= 1000000);
        assertEquals(PlayerController.State.Playing, controller.getPlayerState());

        controller.pause();
        // Read right after pause; once the last reported state is Pausing, the position must not
        // have moved.
        long paused = controller.getPosition();
        PlayerTestSupport.idleUntil(() -> states.get(states.size() - 1) == PlayerController.State.Pausing);
        assertEquals(paused, controller.getPosition());

        controller.setPosition(3500000);
        // A seek shows in getPosition at once, before the player reports anything.
        assertEquals(3500000, controller.getPosition());
        controller.play();
        PlayerTestSupport.idleUntil(() -> controller.getPlayerState() == PlayerController.State.Finished);
        // Playing on from 3500000 ends at exactly the duration, 4000000, in the Finished state.
        assertEquals(4000000, controller.getPosition());

        controller.release();
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
        // The errors list serves as the failure message, so any unexpected error is printed.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void selectsAudioVideoAndSubtitleTracks() throws Exception {
        // A built activity hosts the PlayerView so the subtitles view is attached and can draw.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView playerView = new PlayerView(activity);
        activity.setContentView(playerView);
        playerView.setPlayerController(controller);
        controller.open(PlayerTestSupport.content(server, false));
        PlayerTestSupport.idleUntil(() -> controller.getPlayerState() == PlayerController.State.Pausing);

        List<AudioTrack> audioTracks = controller.getAudioTracks();
        assertEquals(2, audioTracks.size());
        // Spanish is the default audio; choosing the second track must make an English format
        // play.
        assertEquals("es", controller.getAudioTrack().getLanguage());
        controller.setAudioTrack(audioTracks.get(1));
        PlayerTestSupport.idleUntil(() -> played.stream().anyMatch(format -> "en".equals(format.language)));

        List<VideoTrackQuality> qualities = controller.getVideoQualities();
        assertEquals(2, qualities.size());
        // The order of the qualities is not relied on, so the 320-wide one is picked by width.
        VideoTrackQuality low = qualities.get(0).getWidth() == 320 ? qualities.get(0) : qualities.get(1);
        controller.setVideoQuality(low);
        PlayerTestSupport.idleUntil(() -> played.stream().anyMatch(format -> format.width == 320));

        controller.setSubtitleTrack(controller.getSubtitleTracks().get(0));
        controller.play();
        View subtitles = playerView.getComponentView(R.id.presto_branovex_subtitles_view);
        // The subtitle cue is checked by what the view actually draws, read back through
        // drawnText.
        PlayerTestSupport.idleUntil(() -> drawnText(subtitles).contains("Hola mundo"));
        assertTrue(controller.getPosition() >= 1000000);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void aSpeedSetWhileThePlayerIsBuiltIsPlayed() throws Exception {
        controller.open(PlayerTestSupport.content(server, false));
        // Set right after open, while the player is still being built; the speed must still apply
        // once play starts.
        controller.setSpeed(2f);
        PlayerTestSupport.idleUntil(() -> controller.getPlayerState() == PlayerController.State.Pausing);

        controller.play();
        long started = SystemClock.elapsedRealtime();
        PlayerTestSupport.idleUntil(() -> controller.getPosition() >= 2000000);
        // At speed 2, the position must reach 2000000 in under 1500 ms of elapsed realtime.
        assertTrue(SystemClock.elapsedRealtime() - started < 1500);
    }

    @Test
    public void anInitialTrackIndexBeyondTheTracksFallsBackToAbr() throws Exception {
        // initialTrackSelection asks for track index 2, which the test treats as beyond the
        // tracks; playback must still reach 1000000 with no error.
        controller.open(new PlayerConfig.Builder(PlayerTestSupport.content(server, true))
                .abrConfiguration(new AbrConfiguration.Builder().initialTrackSelection(2, false).get()).get());
        PlayerTestSupport.idleUntil(() -> controller.getPosition() >= 1000000);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void anUnreachableManifestIsADownloadErrorAndReleasesThePlayer() throws Exception {
        Bundle content = PlayerTestSupport.content(server, true);
        // The manifest URL is swapped for a path the test expects to return 404.
        content.putString("INTENT_URL", server.url("/content/test/missing.mpd").toString());
        controller.open(content);
        PlayerTestSupport.idleUntil(() -> !errors.isEmpty());

        assertEquals(BranovexPlayerException.TYPE_DOWNLOAD_ERROR, errors.get(0).getType());
        // The download error carries a DownloadException cause holding the HTTP status, and the
        // controller is released back to Idle.
        assertEquals(404, ((DownloadException) errors.get(0).getCause()).getStatusCode());
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
    }

    @Test
    public void followsARelativeRedirectFromARedirectedUrl() throws Exception {
        MockWebServer cdn = new MockWebServer();
        // Three chained 308 redirects: "/a/start.mpd" to the absolute path "/b/next.mpd"; then the
        // relative "manifest.mpd", which resolves against "/b/next.mpd" to "/b/manifest.mpd"; then
        // a full URL on the content server. Any other path gets 404, so a wrong resolution ends in
        // an error.
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/a/start.mpd":
                        return new MockResponse().setResponseCode(308).setHeader("Location", "/b/next.mpd");
                    case "/b/next.mpd":
                        return new MockResponse().setResponseCode(308).setHeader("Location", "manifest.mpd");
                    case "/b/manifest.mpd":
                        return new MockResponse().setResponseCode(308)
                                .setHeader("Location", server.url("/content/test/manifest.mpd"));
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        Bundle content = PlayerTestSupport.content(server, false);
        content.putString("INTENT_URL", cdn.url("/a/start.mpd").toString());
        controller.open(content);
        // Waits for either outcome, so a failed redirect ends the wait with an error instead of
        // waiting for Pausing.
        PlayerTestSupport.idleUntil(() -> !errors.isEmpty() || controller.getPlayerState() == PlayerController.State.Pausing);
        cdn.shutdown();

        assertTrue(errors.toString(), errors.isEmpty());
        // The expected duration shows that the final manifest was loaded.
        assertEquals(4000000, controller.getDuration());
    }

    @Test
    public void aResumeLeavesTheAdLoaderOfABackgroundedControllerAlone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView playerView = new PlayerView(activity);
        playerView.setPlayerController(controller);
        controller.open(PlayerTestSupport.content(server, false));
        PlayerTestSupport.idleUntil(() -> controller.getPlayerState() == PlayerController.State.Pausing);
        // An AdLoader built as a dynamic proxy; every call on it returns null, and only its
        // identity is checked.
        AdLoader adLoader = (AdLoader) Proxy.newProxyInstance(AdLoader.class.getClassLoader(),
                new Class<?>[] {AdLoader.class}, (proxy, method, args) -> null);
        controller.setAdLoader(adLoader);

        // With the controller backgrounded, releasing and then resuming through the view's
        // lifecycle delegate must keep the same AdLoader on the controller.
        controller.setBackgrounded(true);
        playerView.getLifecycleDelegate().releasePlayer(true);
        playerView.getLifecycleDelegate().resume();
        assertSame(adLoader, controller.getAdLoader());
    }

    @Test
    public void aConvivaPluginWithoutACustomerKeyRegistersNoControllerPlugin() {
        // A ConvivaPlugin built with an empty key must not add a null entry to the SDK's
        // controller plugins.
        PlayerSDK.register(new ConvivaPlugin(""));
        assertFalse(PlayerSDK.getPlayerControllerPlugins().contains(null));
    }

    /** Draws the subtitles view and returns the texts it drew on its subtitles layer. */
    private static List<String> drawnText(View subtitles) throws Exception {
        subtitles.draw(new Canvas());
        // subtitlesCanvas is private, so it is read by reflection; the draw call above makes the
        // view paint into it.
        Field layer = subtitles.getClass().getDeclaredField("subtitlesCanvas");
        layer.setAccessible(true);
        List<String> texts = new ArrayList<>();
        Canvas canvas = (Canvas) layer.get(subtitles);
        // Robolectric's shadow canvas records each text drawn on it, read back in order; a null
        // layer yields an empty list.
        for (int i = 0; canvas != null && i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
