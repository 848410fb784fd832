package com.branovex.android.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.sdk.subtitles.SubtitlesPlugin;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Sets the player SDK up behind its licence gate, from test code only: the natives are loaded as
 * the SDK loads them and the state a passed gate leaves is written into PlayerSDK. Serves test
 * content and a registry that accepts every view.
 */
final class PlayerTestSupport {

    private PlayerTestSupport() {
    }

    static void behindLicenceGate(Context context) throws Exception {
        awaitInitializer();
        PlayerSDK.register(new SubtitlesPlugin());
        com.branovex.android.player.CLLibraryLoader.load();
        set("ctx", context.getApplicationContext());
        set("initializerCreated", true);
        set("initialized", true);
        set("initializerError", null);
        // The test registry (contentServer) accepts any view; no licence key is needed for it.
        PlayerSDK.licenseLoader = () -> new byte[0];
        PlayerSDK.TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
        PlayerSDK.DEFAULT_KEY_STORE = new SharedPreferencesKeyStore(context);
        // the device's decoders
        ShadowMediaCodecList.addCodec(decoder("c2.test.avc.decoder", MediaFormat.createVideoFormat("video/avc", 1920, 1080)));
        ShadowMediaCodecList.addCodec(decoder("c2.test.aac.decoder", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)));
    }

    /** Puts the SDK back to before its initialization, as at a process start, for the next application. */
    static void beforeLicenceGate() throws Exception {
        awaitInitializer();
        set("ctx", null);
        set("initializerCreated", false);
        set("initialized", false);
        set("initializerError", null);
    }

    /** Lets an initialization that an application started finish before the state is set. */
    private static void awaitInitializer() {
        try {
            PlayerSDK.waitForInitialization();
        } catch (Throwable expected) {
            // It fails on the licence gate, or was never started.
        }
    }

    private static MediaCodecInfo decoder(String name, MediaFormat format) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            capabilities.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(capabilities.build()).build();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = PlayerSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Serves the files of src/test/resources/player under /content/ and accepts registrations. */
    static MockWebServer contentServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/r/register/")) {
                    return new MockResponse().setBody("registered");
                }
                InputStream file = PlayerTestSupport.class.getResourceAsStream(
                        "/player/" + path.substring(path.lastIndexOf('/') + 1));
                if (file == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(new Scanner(file, "UTF-8").useDelimiter("\\A").next());
            }
        });
        server.start();
        System.setProperty("stub.url", server.url("").toString().replaceAll("/$", ""));
        return server;
    }

    static Bundle content(MockWebServer server, boolean autoPlay) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", server.url("/content/test/manifest.mpd").toString());
        bundle.putBoolean("INTENT_START_PLAYING", autoPlay);
        return bundle;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
