package com.briridor.virtuososdk.interfaces.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briridor.dash.mpd.VirtuosoAdaptationSet;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.dash.mpd.VirtuosoPeriod;
import com.briridor.dash.mpd.VirtuosoRepresentation;
import com.briridor.virtuososdk.internal.interfaces.mpd.IMpdManifest;
import com.briridor.virtuososdk.internal.interfaces.mpd.MpdManifestParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

import java.net.URL;
import java.util.Arrays;

/** A DASH manifest fetched and parsed as the engine does before it makes an asset's segments. */
@RunWith(RobolectricTestRunner.class)
public class DashManifestParserTest {

    private final MockWebServer server;
    private IMpdManifest manifest;
    private String error;

    public DashManifestParserTest() throws Exception {
        server = ManifestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private VirtuosoMediaPresentationDescription parse(URL url) throws Exception {
        MpdManifestParser.parse(url, new MpdManifestParser.MPDManifestParserObserver() {
            @Override
            public void onManifestParseComplete(IMpdManifest m) {
                manifest = m;
            }

            @Override
            public void onError(int errorId, String message) {
                error = errorId + " " + message;
            }
        });
        ManifestServer.await(() -> manifest != null || error != null ? true : null);
        return (VirtuosoMediaPresentationDescription) manifest;
    }

    private static String urls(VirtuosoPeriod period, VirtuosoRepresentation representation) {
        representation.vsegment.withRepresentationId(representation.identifier).withBandwidth(representation.bandwidth);
        return representation.vsegment.initializationUrl() + " " + representation.vsegment.segmentUrls(period.durationUs());
    }

    @Test
    public void protectedManifestGivesTemplateAndListSegmentsAndWidevinePssh() throws Exception {
        URL url = server.url("/films/one/protected.mpd").url();
        String base = url.toString().replace("protected.mpd", "");
        VirtuosoPeriod period = parse(url).periods.get(0);
        assertEquals(9500, period.duration);

        VirtuosoAdaptationSet video = period.adaptationSets.get(0);
        assertEquals(VirtuosoAdaptationSet.TYPE_VIDEO, video.type);
        assertTrue(video.hasWidevineProtection());
        assertEquals("AAAAMnBzc2gAAAAA7e+LqXnWSs6jyCfc1R7h7QAAABISEBAAAAAQABAAEAAQAAAAAAE=", video.cencPsshData());
        assertEquals(base + "video/v2/init.mp4 " + Arrays.asList(base + "video/v2/001.m4s", base + "video/v2/002.m4s",
                base + "video/v2/003.m4s"), urls(period, video.representations.get(1)));

        VirtuosoAdaptationSet audio = period.adaptationSets.get(1);
        assertEquals(VirtuosoAdaptationSet.TYPE_AUDIO, audio.type);
        assertEquals("es", audio.language);
        assertFalse(audio.hasContentProtection());
        assertEquals(base + "audio/init.mp4 " + Arrays.asList(base + "audio/a1.m4s", base + "audio/a2.m4s"),
                urls(period, audio.representations.get(0)));

        // the engine keeps one representation per set: the highest bandwidth under the one asked for
        ((VirtuosoMediaPresentationDescription) manifest).convert(700000, 64000, null);
        assertEquals("v1", video.representations.get(0).identifier);
        assertEquals(1, video.representations.size());
    }

    @Test
    public void clearManifestGivesBaseAndTimelineSegmentsWithoutPssh() throws Exception {
        VirtuosoPeriod period = parse(server.url("/clear.mpd").url()).periods.get(0);
        VirtuosoAdaptationSet video = period.adaptationSets.get(0);
        assertFalse(video.hasContentProtection());
        assertNull(video.cencPsshData());
        assertEquals("null [http://cdn.test/films/one/low.mp4]", urls(period, video.representations.get(0)));
        assertEquals("http://cdn.test/films/one/en-init.m4s " + Arrays.asList("http://cdn.test/films/one/en-0.m4s",
                "http://cdn.test/films/one/en-40.m4s", "http://cdn.test/films/one/en-80.m4s"),
                urls(period, period.adaptationSets.get(1).representations.get(0)));
    }

    @Test
    public void documentThatIsNoManifestIsAParseError() throws Exception {
        parse(server.url("/master.m3u8").url());
        assertTrue(error, error.startsWith("3 "));
    }
}
