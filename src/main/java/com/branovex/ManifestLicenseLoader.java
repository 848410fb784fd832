/*
 * Reads the license string from the application's manifest meta-data and returns it as UTF-8
 * bytes, throwing when the entry cannot be found.
 */
package com.branovex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.Charset;

/**
 * Reads the license key from the application's manifest, from the meta-data entry named
 * {@link #META_DATA_NAME}.
 */
public class ManifestLicenseLoader implements LicenseLoader {
    public static final String META_DATA_NAME = "com.branovex.LICENSE";

    private final Context context;

    public ManifestLicenseLoader(Context context) {
        // Only the application context is kept, so a passed activity context is not held for the
        // life of the loader.
        this.context = context.getApplicationContext();
    }

    @Override
    public byte[] getLicenseData() throws Exception {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The bundle is null when the manifest declares no meta-data at all. That case and a
        // missing key both end in the exception below.
        String license = metaData == null ? null : metaData.getString(META_DATA_NAME);
        if (license == null) {
            throw new IllegalStateException("No " + META_DATA_NAME + " meta-data in the application manifest");
        }
        return license.getBytes(Charset.forName("UTF-8"));
    }
}
