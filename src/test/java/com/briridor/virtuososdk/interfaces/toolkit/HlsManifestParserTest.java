package com.briridor.virtuososdk.interfaces.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briridor.virtuososdk.ads.googledai.VirtuosoDAI;
import com.briridor.virtuososdk.database.impl.provider.FileSegment.FileSegmentTypes;
import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.internal.interfaces.m3u8.HlsManifestParser;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

import java.net.URL;
import java.util.List;

/** HLS playlists fetched and parsed as the engine does before it makes an asset's segments. */
@RunWith(RobolectricTestRunner.class)
public class HlsManifestParserTest implements HlsManifestParser.M3u8ParserObserver {

    private final MockWebServer server;
    private IHlsManifest manifest;
    private IHlsMediaInfo[] media;
    private IHlsPlaylistInfo[] variants;
    private String error;

    public HlsManifestParserTest() throws Exception {
        server = ManifestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void parse(URL url) throws Exception {
        HLSManifestParser.parseTask(url, this, 2, null, null);
        ManifestServer.await(() -> manifest != null || variants != null || error != null ? true : null);
    }

    @Test
    public void masterPlaylistGivesVariantsAndRenditionsWithResolvedUris() throws Exception {
        URL url = server.url("/hls/master.m3u8").url();
        parse(url);
        String base = url.toString().replace("master.m3u8", "");
        assertEquals(2, variants.length);
        assertEquals(2000000, variants[1].getBandWidth());
        assertEquals(base + "high/index.m3u8", variants[1].getURI().toString());
        assertEquals("aud", variants[1].getAudioGroup());
        assertEquals(2, media.length);
        assertEquals(base + "audio/es.m3u8", media[0].getURI().toString());
        assertEquals(FileSegmentTypes.FILE_SEGMENT_TYPE_AUDIO, media[0].getManifestType());
        assertEquals("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Espanol\",LANGUAGE=\"es\",AUTOSELECT=YES,DEFAULT=YES,URI=\"URI_TAG\"",
                media[0].getLineWithUriTag());
        assertEquals("subs", media[1].getGroupID());
    }

    @Test
    public void mediaPlaylistGivesSegmentsWithKeysAndTagLines() throws Exception {
        parse(server.url("/hls/low/media.m3u8").url());
        HlsManifestInfo info = (HlsManifestInfo) manifest;
        assertEquals(6, info.targetDuration());
        assertEquals("VOD", info.getStreamType());
        List<Element> segments = info.elements();
        assertEquals(3, segments.size());
        assertEquals("seg0.ts", segments.get(0).getURI().toString());
        assertEquals(6.006f, segments.get(0).getFloatDuration(), 0f);
        assertEquals("AES-128", segments.get(1).getEncryptionInfo().getMethod());
        assertEquals("IV=0x0123456789abcdef0123456789abcdef", segments.get(1).getEncryptionInfo().getExtra());
        assertTrue(segments.get(0).getEncryptionInfo().isEqual(segments.get(1).getEncryptionInfo()));
        // METHOD=NONE ends the encryption
        assertNull(segments.get(2).getEncryptionInfo());
        Element discontinuity = segments.get(2).rawElements().get(0);
        assertEquals("#EXT-X-DISCONTINUITY", discontinuity.getTag());
        assertEquals("#EXTINF", segments.get(2).rawElements().get(1).getTag());
        assertEquals("3.0,", segments.get(2).rawElements().get(1).getData());
    }

    @Test
    public void documentThatIsNoPlaylistIsAParseError() throws Exception {
        parse(server.url("/movie.ism").url());
        assertTrue(error, error.startsWith("3 "));
    }

    @Override
    public void onDAIDocument(VirtuosoDAI dai) {
    }

    @Override
    public void onManifestParseComplete(IHlsManifest m) {
        manifest = m;
    }

    @Override
    public void onManifestDownloadComplete(String localurl, String remoteUrl) {
    }

    @Override
    public void onError(int errorId, String message) {
        error = errorId + " " + message;
    }

    @Override
    public void onPlaylistParseComplete(IHlsMediaInfo[] mediainfo, IHlsPlaylistInfo[] playlistinfo, Playlist playlist) {
        media = mediainfo;
        variants = playlistinfo;
    }
}
