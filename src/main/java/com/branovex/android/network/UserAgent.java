package com.branovex.android.network;

import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.branovex.android.PlayerSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Produces a string such as "branoVexAndroidSDK/4.2.2 (Model/Foo_Bar Api/26 ExoPlayerLib/2.8.0
 * Device/UNAVAILABLE Key/Value)". The parts always come in the order model, API level, ExoPlayer
 * version, device id, then the registered extras.
 */
public class UserAgent {
    /**
     * A global switch read on every toString call. When true, every character outside printable
     * ASCII (0x20 to 0x7E) is removed, including characters in registered extras.
     */
    public static boolean STRIP_NON_ASCII_CHARACTERS = true;
    /**
     * Shared by all instances. Entries are written in HashMap order, not in registration order.
     */
    private static final Map<String, String> EXTRA_VALUES = new HashMap<>();

    private static final String BRANOVEX_SDK = "branoVexAndroidSDK";
    private static final String EXO_VERSION = "ExoPlayerLib";
    private static final String MODEL = "Model";
    private static final String API_LEVEL = "Api";
    private static final String DEVICE_ID = "Device";
    private static final String UNAVAILABLE = "UNAVAILABLE";

    private static final String EQUAL = "/";
    private static final String SEPARATOR = " ";


    /**
     * Use this call to register extra values.
     * @param key the key of the extra value
     * @param value the non-null value of the key.
     *
     * If the provided value is null, the extra value will be removed.
     */
    public static void register(@NonNull String key,
                                @NonNull String value) {
        if (key == null) {
            throw new NullPointerException("NULL key can not be registered");
        }
        // A null value removes the key instead of storing null.
        if (value != null) {
            EXTRA_VALUES.put(key, value);
        } else if (EXTRA_VALUES.containsKey(key)) {
            EXTRA_VALUES.remove(key);
        }
    }

    @Override
    public String toString() {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(model());
        keyBuilder.append(apiVersion());
        keyBuilder.append(exoVersion());
        keyBuilder.append(deviceId());
        Iterator<Map.Entry<String, String>> iterator = EXTRA_VALUES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            keyBuilder.append(encode(next.getKey(), next.getValue()));
        }

        // trim() drops the trailing separator left by the last entry, so the result ends with ")"
        // and not " )".
        String s = versionName() + "("  + keyBuilder.toString().trim() + ")";
        if (STRIP_NON_ASCII_CHARACTERS) {
            return s.replaceAll("[^\\x20-\\x7E]","");
        }
        return s;
    }

    private String encode(String key, String value) {
        // Spaces become underscores, so a space in the output only ever separates two entries.
        return key.replaceAll(" ", "_") + EQUAL + value.replaceAll(" ", "_") + SEPARATOR;
    }

    private String versionName() {
        return encode(BRANOVEX_SDK, "4.2.2");
    }

    private String exoVersion() {
        return encode(EXO_VERSION, "2.8.0");
    }

    private String deviceId() {
        // A null id makes encode throw inside this block. Any Throwable gives
        // "Device/UNAVAILABLE".
        try {
            String android_id = Settings.Secure.getString(PlayerSDK.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return encode(DEVICE_ID, android_id);
        } catch (Throwable t) {
            return encode(DEVICE_ID, UNAVAILABLE);
        }
    }

    private String model() {
        return encode(MODEL, Build.MODEL);
    }

    private String apiVersion() {
        return encode(API_LEVEL, Integer.toString(Build.VERSION.SDK_INT));
    }
}
