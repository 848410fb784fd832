/*
 * Reports the device to the analytics system interface, with the model given as Build.MANUFACTURER
 * and Build.MODEL joined by one space.
 */
package com.branovex.sdk.conviva;

import android.content.Context;
import android.os.Build;

import com.conviva.api.system.SystemInterface;

/**
 * Describes the device to Conviva.
 */
class AndroidMetadata implements SystemInterface.IMetadataInterface {

    AndroidMetadata(Context context) {
    }

    @Override
    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
