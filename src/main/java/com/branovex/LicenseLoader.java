package com.branovex;

/**
 * Supplies the player SDK's license key.
 */
public interface LicenseLoader {

    /**
     * @return the license key bytes
     * @throws Exception if the license cannot be read
     */
    byte[] getLicenseData() throws Exception;
}
