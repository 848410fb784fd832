/*
 * Fetches Smooth Streaming manifests from a local MockWebServer through HssManifestParser and
 * checks what its observer callbacks receive. Each test passes this object as the observer, and
 * onManifestParseComplete or onError stores the outcome in a field. ManifestServer.await then runs
 * the main looper until one of the two fields is set. The first test reads streams, quality
 * levels, chunk URLs and protection entries, and the second expects an error.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briridor.virtuososdk.database.impl.provider.FileSegment.FileSegmentTypes;
import com.briridor.virtuososdk.hssmanifest.impl.Chunk;
import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;
import com.briridor.virtuososdk.internal.interfaces.hss.HssManifestParser;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

import java.net.URL;
import java.util.List;

/** A Smooth Streaming manifest fetched and parsed as the engine does before it makes an asset's segments. */
@RunWith(RobolectricTestRunner.class)
public class HssManifestParserTest implements HssManifestParser.HSSManifestParserObserver {

    private final MockWebServer server;
    private IHssManifest manifest;
    private String error;

    /**
     * JUnit makes a new instance for each test method, so every test gets its own server, which
     * tearDown shuts down.
     */
    public HssManifestParserTest() throws Exception {
        server = ManifestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void manifestGivesTimedChunksPerStreamAndProtection() throws Exception {
        URL url = server.url("/films/movie.ism/Manifest").url();
        HssManifestParser.parse(url, this);
        // The callable returns null while neither callback has fired, which keeps await polling.
        ManifestServer.await(() -> manifest != null || error != null ? true : null);
        HssManifestInfo info = (HssManifestInfo) manifest;
        // Dividing by the timescale turns the target duration into whole seconds, here 6.
        assertEquals(6, info.targetDuration() / info.timescale());
        List<StreamIndex> streams = info.streamIndices();
        assertEquals("video", streams.get(0).type());
        assertEquals(600000, streams.get(0).qualityLevels().get(1).bitrate());
        List<Chunk> chunks = streams.get(0).chunks();
        // Chunk URLs are built against the folder that holds the manifest, so the expected base
        // swaps the trailing /Manifest for a slash.
        String base = url.toString().replace("/Manifest", "/");
        // chunks without t start where the one before ended
        assertEquals(base + "QualityLevels(600000)/Fragments(video=40000000)", chunks.get(2).url(600000));
        assertEquals(FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO, chunks.get(2).getManifestType());
        assertEquals(FileSegmentTypes.FILE_SEGMENT_TYPE_AUDIO, streams.get(1).chunks().get(1).getManifestType());
        assertEquals(1, info.manifest.protection().size());
        assertTrue(info.manifest.toString().contains("<c t=\"0\" d=\"30000000\"/>"));
    }

    @Test
    public void documentThatIsNoManifestIsAParseError() throws Exception {
        HssManifestParser.parse(server.url("/films/media.m3u8/Manifest").url(), this);
        ManifestServer.await(() -> manifest != null || error != null ? true : null);
        // onError joins the id and the message with a space, so the prefix checks the id and the
        // message becomes the failure text.
        assertTrue(error, error.startsWith("3 "));
    }

    @Override
    public void onManifestParseComplete(IHssManifest m) {
        manifest = m;
    }

    @Override
    public void onError(int errorId, String message) {
        error = errorId + " " + message;
    }
}
