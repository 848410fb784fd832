package com.briridor.virtuososdk.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaDrm;
import android.net.Uri;

import com.briridor.exoplayer.com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.client.drm.UUIDS;
import com.briridor.virtuososdk.client.drm.branovex.BranoVexLicenseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The license step of a download: the pssh box of the init segment becomes the key request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyFetcherTest.ShadowDrm.class)
public class KeyFetcherTest {

    private static final UUID PLAYREADY = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

    private final MockWebServer server = new MockWebServer();
    private volatile Exception failure;
    private volatile int failureClass;

    /** The platform DRM, which Robolectric lacks: it keeps what a key request is made from. */
    @Implements(MediaDrm.class)
    public static class ShadowDrm {
        static byte[] keyRequestInitData;

        @Implementation
        protected void __constructor__(UUID uuid) {
        }

        @Implementation
        protected byte[] openSession() {
            return new byte[] {1};
        }

        @Implementation
        protected void closeSession(byte[] sessionId) {
        }

        @Implementation
        protected void release() {
        }

        @Implementation
        protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                                    HashMap<String, String> optionalParameters) {
            keyRequestInitData = init;
            return null;
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ShadowDrm.keyRequestInitData = null;
    }

    private static byte[] box(String type, byte[]... payload) {
        int size = 8;
        for (byte[] p : payload) {
            size += p.length;
        }
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] p : payload) {
            box.put(p);
        }
        return box.array();
    }

    private static byte[] pssh(UUID system, byte[] data) {
        return box("pssh", ByteBuffer.allocate(24 + data.length).putInt(0).putLong(system.getMostSignificantBits())
                .putLong(system.getLeastSignificantBits()).putInt(data.length).put(data).array());
    }

    /** Fetches an init segment of ftyp and moov (pssh, then a track), and waits for the license outcome. */
    private void fetch(byte[] psshBox) throws Exception {
        byte[] trak = box("trak", box("tkhd", new byte[] {0, 0, 0, 0}, new byte[8], ByteBuffer.allocate(4).putInt(1).array()));
        byte[] segment = ByteBuffer.allocate(16 + 8 + psshBox.length + trak.length)
                .put(box("ftyp", "isom".getBytes(), new byte[4])).put(box("moov", psshBox, trak)).array();
        server.enqueue(new MockResponse().setBody(new Buffer().write(segment)));
        // the engine as the app starts it
        new Virtuoso(RuntimeEnvironment.getApplication());
        LicenseManager refusing = new LicenseManager() {
            @Override
            public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
                throw new IOException("refused");
            }
        };
        KeyFetcher fetcher = new KeyFetcher(RuntimeEnvironment.getApplication(), UUIDS.WIDEVINE_UUID, refusing,
                new KeyFetcher.KeyResponseHandler() {
                    @Override
                    public void onKeyResponse(String atomData, byte[] keys, Exception exception, int securityLevel) {
                        failureClass = securityLevel;
                        failure = exception;
                    }

                    @Override
                    public void onProvisioned() {
                    }
                }, null);
        fetcher.fetch(server.url("/init.mp4").toString(), new FragmentedMp4Extractor());
        for (int i = 0; i < 500 && failure == null; i++) {
            Thread.sleep(10);
        }
        fetcher.close();
    }

    @Test
    public void widevinePsshBoxOfTheInitSegmentIsWhatKeysAreRequestedFor() throws Exception {
        byte[] psshBox = pssh(UUIDS.WIDEVINE_UUID, "key-id".getBytes());
        fetch(psshBox);
        assertArrayEquals(psshBox, ShadowDrm.keyRequestInitData);
        assertEquals("refused", failure.getMessage());
        assertEquals(KeyFetcher.FAILURE_CLASS_IO_ISSUE, failureClass);
    }

    @Test
    public void initSegmentWithoutWidevinePsshIsUnsupported() throws Exception {
        fetch(pssh(PLAYREADY, "header".getBytes()));
        assertNull(ShadowDrm.keyRequestInitData);
        assertEquals(KeyFetcher.FAILURE_CLASS_UNSUPPORTED, failureClass);
    }

    @Test
    public void licenceRequestTimeIsUtcOnADeviceInMexico() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            String url = new BranoVexLicenseManager() {
                protected String getLicenseRequestBaseUrl() { return "http://127.0.0.1/license"; }
                protected String getUserId(String uuid) { return "user"; }
                protected String getMerchantId(String uuid) { return "merchant"; }
                protected String getSessionId(String uuid) { return "session"; }
            }.getLicenseAcquistionUrl();
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long drmTime = utc.parse(Uri.parse(url).getQueryParameter("drmTime")).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - drmTime) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
