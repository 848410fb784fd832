package com.branovex.android.drm;

/**
 * How well a DRM system protects content on the device. A lower level is more secure.
 */
public enum SecurityLevel {
    /**
     * Decryption and decoding in a trusted environment (Widevine L1).
     */
    SECURE_MEDIA_PATH(1),
    /**
     * Decryption in a trusted environment (Widevine L2).
     */
    ROOT_OF_TRUST(2),
    /**
     * Decryption in software (Widevine L3).
     */
    SOFTWARE(3);

    public final int level;

    SecurityLevel(int level) {
        this.level = level;
    }
}
