package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.ISettings;

/** @exclude */
public interface IInternalSettings extends ISettings {
    /**
     * Returns a settings object representing the current settings
     * @return a settings object
     */
    ISettings refresh();


    /**
     * Integer form of the battery threshold setting, for callers that need an int rather than the
     * ISettings form.
     */
    int getBatteryThresholdAsInt();
    
    /* @return true if the destinationPath setting is absolute and should not be prefixed with the manager base dir */
    boolean destinationPathIsAbsolute();


    /**
     * @return the download throttle size
     */
    int getDownloadThrottle();
}
