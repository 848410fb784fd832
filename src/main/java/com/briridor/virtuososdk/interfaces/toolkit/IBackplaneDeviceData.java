package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcelable;

import com.briridor.virtuososdk.client.IBackplaneDevice;

/**
 * A device's storage, quota and battery settings as the backplane gives them, with the values
 * that override them locally.
 */
public interface IBackplaneDeviceData extends Parcelable {

    IBackplaneDevice device();

    long headroom();
    long maxstorage();
    long cellQuota();
    double batteryThreshold();
    String destinationPath();

    long overriddenHeadroom();
    long overriddenMaxstorage();
    long overriddenCellQuota();
    double overriddenBatteryThreshold();
    String overriddenDestinationPath();

    void setHeadroom(long headroom);
    void setMaxStorage(long storage);
    void setCellQuota(long cellquota);
    void setBatteryThreshold(double threshold);
    void setDestinationPath(String path);

    void resetHeadroom();
    void resetMaxStorage();
    void resetCellQuota();
    void resetBatteryThreshold();
    void resetDestinationPath(String path);
}
