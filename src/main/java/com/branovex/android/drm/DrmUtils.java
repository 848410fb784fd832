package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.MediaCrypto;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.util.Base64;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.network.UserAgent;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers for choosing a DRM scheme, converting key IDs between byte orders, building and
 * parsing Widevine and PlayReady headers, and posting license requests.
 */
public class DrmUtils {

    private static final String TAG = DrmUtils.class.getSimpleName();

    /**
     * Filled once by getDeviceSecurityLevel and kept for the life of the process.
     */
    private static SimpleArrayMap<Drm, SecurityLevel> deviceSecurityLevel = null;
    /**
     * Guards both caches. Java monitors are reentrant, so getDeviceSecurityLevel can call
     * getSupportedDRM while it already holds this lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Filled on the first getSupportedDRM call. Later plugin registration or device changes are
     * not picked up.
     */
    private static List<Drm> supportedDrmCached = null;

    /**
     * Tries to get the best available DRM scheme based on what's supported by the device
     *
     * @param preferredDrm the requested scheme, or null for the best available one
     * @return the best available scheme
     */
    public static @NonNull
    Drm selectBestDrm(@Nullable Drm preferredDrm) {
        if (preferredDrm == null) {
            preferredDrm = Drm.BestAvailable;
        }

        // we use widevine L1 for the best available, else oma
        if (preferredDrm == Drm.BestAvailable) {

            // Widevine wins outright at SECURE_MEDIA_PATH. Otherwise PlayReady is chosen only if
            // its level value is strictly lower, since a lower value ranks higher; a tie goes to
            // Widevine.
            List<Drm> drms = DrmUtils.getSupportedDRM();
            if (drms.contains(Drm.Widevine)) {
                SecurityLevel wvSecurityLevel = getDeviceSecurityLevel(Drm.Widevine);

                // wv secure playback is also the maximum level so we don't continue
                if (wvSecurityLevel == SecurityLevel.SECURE_MEDIA_PATH) {
                    preferredDrm = Drm.Widevine;
                } else {
                    if (drms.contains(Drm.Playready)) {
                        SecurityLevel prSecurityLevel = getDeviceSecurityLevel(Drm.Playready);
                        if (prSecurityLevel == null || wvSecurityLevel == null) {
                            // we couldn't get a security level, so we just take WV
                            preferredDrm = Drm.Widevine;
                        } else {
                            // we compare the security level
                            // wv, compared against pr
                            if (prSecurityLevel.level < wvSecurityLevel.level) {
                                // pr is better
                                preferredDrm = Drm.Playready;
                            } else {
                                preferredDrm = Drm.Widevine;
                            }
                        }
                    } else {
                        preferredDrm = Drm.Widevine;
                    }
                }

            } else {
                // Without Widevine or PlayReady this falls back to Oma, even when Oma is not in
                // the supported list.
                if (drms.contains(Drm.Playready)) {
                    preferredDrm = Drm.Playready;
                } else {
                    preferredDrm = Drm.Oma;
                }
            }
        }
        return preferredDrm;
    }

    /**
     * Picks the DRM for the audio track. On Amazon AFT devices with PlayReady video, the audio DRM
     * is replaced by Widevine or Oma when one is supported, even if an explicit audio DRM was
     * given.
     */
    public static Drm selectAudioDrm(@NonNull Drm drm, @Nullable Drm explicitAudioDrm) {
        // in case we have an audio drm we use this, else the same as video
        Drm audioDrm = explicitAudioDrm == null ? drm : explicitAudioDrm;

        // this is INPUT DRM, so we have to make sure it's selected correctly, so that we have valid audio input drm
        if (audioDrm == Drm.BestAvailable) {
            audioDrm = selectBestDrm(audioDrm);
        }

        // on Amazon Fire TV devices with Playready video,
        // use WV or OMA for audio if present
        if (drm == Drm.Playready && android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.startsWith("AFT")) {
            // we switch the audio DRM
            List<Drm> drms = DrmUtils.getSupportedDRM();
            if (drms.contains(Drm.Widevine)) {
                audioDrm = Drm.Widevine;
            } else if (drms.contains(Drm.Oma)) {
                audioDrm = Drm.Oma;
            }
        }


        return audioDrm;
    }

    public static byte[] executePost(Uri url, byte[] data, Map<String, String> requestProperties) throws IOException {
        return executePost(url.toString(), data, requestProperties);
    }

    public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        return executePost(url, data, requestProperties, null);
    }

    /**
     * Posts data and returns the response body. responseHeaders is only filled on success. On
     * failure the error body is logged, and the exception is wrapped in a DrmTodayException when
     * one can be built from the response. The connection is always disconnected.
     */
    public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties, @Nullable Map<String, List<String>> responseHeaders) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            urlConnection.setRequestMethod("POST");
            // A null body sends a POST with no output stream.
            urlConnection.setDoOutput(data != null);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("User-Agent", new UserAgent().toString());

            if (requestProperties != null) {
                for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                    // Set after the User-Agent, so a "User-Agent" entry here replaces the default
                    // one.
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (data != null) {
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(data);
                out.close();
            }

            InputStream in = null;
            try {
                in = new BufferedInputStream(urlConnection.getInputStream());
                if (responseHeaders != null) {
                    responseHeaders.putAll(urlConnection.getHeaderFields());
                }
                return IOUtils.toByteArray(in);
            } catch (IOException e) {

                InputStream errorStream = urlConnection.getErrorStream();
                String responseBody = errorStream == null ? "" : IOUtils.toString(new BufferedInputStream(errorStream));
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                int responseCode = urlConnection.getResponseCode();
                DrmTodayException drmTodayException = DrmTodayException.create(responseCode, responseBody, headers);
                if (drmTodayException != null) {
                    e = new IOException(drmTodayException);
                }
                Log.e(TAG, "Drm error: " + urlConnection.getResponseCode() + ", message: " + responseBody);
                throw e;
            }

        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * The UUID bytes serve as both the key ID and the content ID, with the policy fixed to
     * "default".
     */
    public static byte[] generateWidvineCencHeader(UUID initData, String provider) {
        byte[] contentId = getBytes(initData);
        return generateWidvineCencHeader(contentId, provider, contentId, "default");
    }

    /**
     * The Base64 KID must decode to exactly 16 bytes, or an IllegalArgumentException is thrown.
     */
    public static UUID cencFromPlayreadyKID(String kid) {
        byte[] data = Base64.decode(kid, Base64.DEFAULT);
        if (data.length != 16) {
            throw new IllegalArgumentException("Expected a byte array of length 16 after decoding KID!. Got " + data.length + " bytes!");
        }
        data = playreadyToCenc(data);
        return createUuid(data);
    }

    /**
     * The array must hold at least 16 bytes. playreadyToCenc throws on shorter input.
     */
    public static UUID cencFromPlayreadyKID(byte[] data) {
        data = playreadyToCenc(data);
        return createUuid(data);
    }

    public static UUID getKIDFromPlayreadySchemeData(String data) {
        return getKIDFromPlayreadySchemeData(Base64.decode(data, Base64.DEFAULT));
    }

    /**
     * Extracts the KID from the provided scheme data for PlayReady
     */
    public static UUID getKIDFromPlayreadySchemeData(byte[] data) {

        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        int length = bb.getInt();
        if (length != data.length) {
            throw new IllegalArgumentException("Data length and expected length do not match: " + data.length + " != " + length);
        }
        short numRecords = bb.getShort();

        for (int i = 0; i < numRecords; i++) {
            char type = bb.getChar();
            char recordLength = bb.getChar();
            if (type == 0x0001) {
                // this is the much needed PlayReadyHeader
                // this will decode the UTF 16LE xml header for Playready
                StringBuilder headerStringBuilder = new StringBuilder();
                // recordLength counts bytes, and two bytes make one UTF-16LE character. Dropping
                // the high byte only round-trips ASCII text, which is what generatePlayreadyHeader
                // writes.
                for (int j = 0; j < recordLength; j += 2) {
                    // here we read and skip the second (high) byte by reading it, but not adding it!
                    headerStringBuilder.append((char) bb.get());
                    bb.get();
                }
                String header = headerStringBuilder.toString();
                String kid = header.substring(header.indexOf("<KID>") + 5, header.indexOf("</KID>"));
                return cencFromPlayreadyKID(kid);
            }
            bb.position(bb.position() + recordLength);
        }

        return null;
    }

    /**
     * Only one key ID is written. The algorithm field is fixed to 1.
     */
    public static byte[] generateWidvineCencHeader(byte[] keyIdBytes, String provider, byte[] contentId, String policy) {
        WidevineHeader.WidevineCencHeader protoData = new WidevineHeader.WidevineCencHeader();
        protoData.algorithm = 1;
        protoData.policy = policy;
        protoData.contentId = contentId;
        protoData.provider = provider;
        protoData.keyId = new byte[1][];
        protoData.keyId[0] = keyIdBytes;
        return MessageNano.toByteArray(protoData);
    }

    /**
     * Generates a Playready Header from the given Widevine header.
     * This assumes that the Playready and Widevine key IDs are equal.
     */
    @Nullable
    public static byte[] generatePlayreadyHeader(@NonNull byte[] widevineInitData, @NonNull String licenseServerUrl) {
        WidevineHeader.WidevineCencHeader wvHeader = null;
        try {
            wvHeader = WidevineHeader.WidevineCencHeader.parseFrom(widevineInitData);
        } catch (InvalidProtocolBufferNanoException e) {
            Log.w(TAG, "Unable to read Widevine PSSH Header!");
            return null;
        }
        return DrmUtils.generatePlayreadyHeader(wvHeader, licenseServerUrl);
    }

    @Nullable
    public static byte[] extractPsshData(@NonNull UUID drmScheme, byte[] d) {
        if (d == null) {
            return null;
        }

        if (drmScheme == null) {
            throw new NullPointerException("DRM scheme can not be null!");
        }

        byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(d, drmScheme);
        if (psshData == null) {
            // if it's already SCHEME SPECIFIC data we assume this here
            psshData = d;
        }
        return psshData;
    }

    /**
     * Big-endian layout, matching createUuid. For i >= 8 the shift count is negative, but Java
     * masks long shifts to 6 bits, so i=8 shifts by 56 and i=15 by 0. Example: most bits
     * 0x0102030405060708 give bytes 01..08.
     */
    public static byte[] getBytes(UUID uuid) {
        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();

        byte[] buffer = new byte[16];

        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (mostSigBits >>> 8 * (7 - i));
        }
        for (int i = 8; i < 16; i++) {
            buffer[i] = (byte) (leastSigBits >>> 8 * (7 - i));
        }

        return buffer;
    }

    public static UUID createUuid(@NonNull String fromB64) {
        return createUuid(Base64.decode(fromB64, Base64.DEFAULT));
    }

    /**
     * Reads the first 16 bytes as two big-endian longs. Extra bytes are ignored, and fewer than 16
     * bytes throw.
     */
    public static UUID createUuid(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }


    @Nullable
    public static SecurityLevel getDeviceSecurityLevel(@NonNull Drm drm) {
        // initializes
        synchronized (LOCK) {
            if (deviceSecurityLevel == null) {

                deviceSecurityLevel = new SimpleArrayMap<>(3);
                if (isDrmSupported(Drm.Oma)) {
                    deviceSecurityLevel.put(Drm.Oma, SecurityLevel.SOFTWARE);
                }
                // attach version specific security levels
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    DrmUtilsV18.initSecurityLevelsV18(deviceSecurityLevel);
                }

                // special handling for Amazon Fire TV devices, Playready is treated as secure media path
                if (android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.startsWith("AFT")) {
                    // Set after the probe, so on AFT devices it overrides whatever PlayReady
                    // reported.
                    deviceSecurityLevel.put(Drm.Playready, SecurityLevel.SECURE_MEDIA_PATH);
                }
            }

            return deviceSecurityLevel.get(drm);
        }
    }

    /**
     * Returns a read-only view of the cached list. Widevine and PlayReady are detected only on API
     * 18+, while Oma depends on plugin registration.
     */
    public static List<Drm> getSupportedDRM() {
        synchronized (LOCK) {
            if (supportedDrmCached == null) {
                supportedDrmCached = new ArrayList<>();


                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (MediaCrypto.isCryptoSchemeSupported(SdkConsts.WIDEVINE_UUID)) {
                        supportedDrmCached.add(Drm.Widevine);
                    }
                    if (MediaCrypto.isCryptoSchemeSupported(SdkConsts.PLAYREADY_UUID)) {
                        supportedDrmCached.add(Drm.Playready);
                    }
                }
                if (PlayerSDK.isPluginRegistered(Drm.Oma)) {
                    supportedDrmCached.add(Drm.Oma);
                }
            }

            return Collections.unmodifiableList(supportedDrmCached);
        }
    }


    public static boolean isDrmSupported(Drm drm) {
        List<Drm> supportedDrm = getSupportedDRM();
        return supportedDrm.contains(drm);
    }

    @Nullable
    public static UUID getKIDFromWidevineHeader(byte[] cencHeader) {
        try {
            WidevineHeader.WidevineCencHeader wvHeader = WidevineHeader.WidevineCencHeader.parseFrom(cencHeader);
            // only the first KID of the header is used
            if (wvHeader.keyId != null && wvHeader.keyId.length > 0) {
                // Any extra key IDs are ignored.
                return createUuid(wvHeader.keyId[0]);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            Log.e(TAG, "Unable to parse Widevine header from given data!");
        }
        return null;
    }


    public static boolean isWidevineHeader(byte[] concatenatedWvPssh) {
        try {
            // Any bytes that parse as the Widevine protobuf count as a header.
            WidevineHeader.WidevineCencHeader wvHeader = WidevineHeader.WidevineCencHeader.parseFrom(concatenatedWvPssh);
            return wvHeader != null;
        } catch (InvalidProtocolBufferNanoException e) {
            return false;
        }
    }

    /**
     * Any exception while parsing, including underflow or a missing KID tag, counts as "not a
     * header".
     */
    public static boolean isPlayreadyHeader(byte[] playreadyHeaderBytes) {
        try {
            UUID kid = getKIDFromPlayreadySchemeData(playreadyHeaderBytes);
            return kid != null;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Generates a Playready Header from the given Widevine header.
     * This assumes that the Playready and Widevine key IDs are equal.
     */
    @Nullable
    static byte[] generatePlayreadyHeader(@NonNull WidevineHeader.WidevineCencHeader wvHeader, @NonNull String licenseServerUrl) {

        // here we support quite a simple thing, generating playready PSSH based
        // on WV PSSH. But for now we only support single keys
        if (wvHeader.keyId == null || wvHeader.keyId.length == 0) {
            Log.e(TAG, "No KeyID found in Widevine header! Can not create Playready Header");
            return null;
        }

        if (wvHeader.keyId.length > 1) {
            Log.w(TAG, "More than one KeyID found in Widevine Header! Using only the first one!");
        }
        // here we assume playready and widevine key IDs are the same
        byte[] wvKeyId = wvHeader.keyId[0];

        // the key id is in CENC format, but the one needed by Playready is not CENC
        // we do this little trick and encode it
        byte[] playreadyKeyId = playreadyToCenc(wvKeyId);

        String prXmlHeaderTemplate = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">" +
                "<DATA>" +
                "<PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>" +
                "<KID>" +
                Base64.encodeToString(playreadyKeyId, Base64.NO_WRAP) +
                "</KID>" +
                "<LA_URL>" +
                licenseServerUrl +
                "</LA_URL>" +
                "</DATA>" +
                "</WRMHEADER>";
        // Each byte is later paired with a 0x00 high byte, which is valid UTF-16LE only for ASCII.
        // So licenseServerUrl must be ASCII.
        byte[] wrmHeaderBytes = prXmlHeaderTemplate.getBytes();
        int headerDataLength = wrmHeaderBytes.length * 2; // there's a 0x00 after each byte due to UTF-16

        // here we set the real fixed stuff
        int totalLength = 4 + 2 + 2 + 2 + headerDataLength;
        ByteBuffer bb = ByteBuffer.allocate(totalLength);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.putInt(totalLength);
        // one record
        bb.putShort((short) 1);
        // record type: PlayReady header
        bb.putShort((short) 1);
        // length of header record
        bb.putShort((short) headerDataLength);

        // writing UTF-16
        for (int i = 0; i < wrmHeaderBytes.length; i++) {
            bb.put(wrmHeaderBytes[i]);
            bb.put((byte) 0x00);
        }

        return bb.array();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BranovexMediaDrm createMediaDrm(UUID uuid) throws UnsupportedSchemeException, UnsupportedDrmException {
        BranovexMediaDrm mediaDrm = BranovexMediaDrm.newInstance(uuid);
        // we allow debug override to always force WV L3
        if (SdkConsts.WIDEVINE_UUID.equals(uuid) && PlayerSDK.FORCE_WIDEVINE_L3) {
            try {
                mediaDrm.setPropertyString("securityLevel", "L3");
            } catch (Exception e) {
                Log.e(TAG, "Unable to force Widevine L3: " + e.getMessage());
                // restore
                mediaDrm = BranovexMediaDrm.newInstance(uuid);
            }
        }
        return mediaDrm;
    }

    /**
     * Byte-swaps the first 8 elements of the specified 16-byte header.
     * Used to convert between RFC 4122 and Windows UUID byte orders.
     *
     * @param parsedKeyId array specifying UUID in RFC 4122 byte order.
     * @return input copy with the first 8 bytes swapped.
     */
    private static byte[] playreadyToCenc(byte[] parsedKeyId) {
        byte[] swapped = new byte[16];
        System.arraycopy(parsedKeyId, 0, swapped, 0, 16);
        swapped[0] = parsedKeyId[3];
        swapped[1] = parsedKeyId[2];
        swapped[2] = parsedKeyId[1];
        swapped[3] = parsedKeyId[0];
        swapped[4] = parsedKeyId[5];
        swapped[5] = parsedKeyId[4];
        swapped[6] = parsedKeyId[7];
        swapped[7] = parsedKeyId[6];
        return swapped;
    }

}
