package com.branovex;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.IOUtils;

import java.io.InputStream;

/**
 * Loads license bytes from a named app asset, "license.lic" by default.
 */
public class AssetLicenseLoader implements LicenseLoader {
    private final String name;

    public AssetLicenseLoader() {
        this("license.lic");
    }

    public AssetLicenseLoader(String name) {
        this.name = name;
    }

    @Override
    public byte[] getLicenseData() throws Exception {

        byte[] lic;
        InputStream is = null;
        try {
            is = PlayerSDK.getContext().getAssets().open(name);
            lic = new byte[is.available()];
            is.read(lic);
        } finally {
            // is stays null if open() throws; that exception then propagates without a close
            // attempt.
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }

        return lic;
    }
}
