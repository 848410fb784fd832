package com.briridor.virtuososdk.backplane;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.IBackplaneDeviceData;

/**
 * Holds a device's backplane values next to local override values. -1000 in any numeric field
 * means "not set": the setters clamp negatives to 0 or -1, so they never store it.
 */
public class DeviceData implements IBackplaneDeviceData {

    /**
     * Creates DeviceData instances typed as the interface; newArray hands back a DeviceData[] so
     * arrays hold the concrete type.
     */
    public static final Parcelable.Creator<IBackplaneDeviceData> CREATOR = new Parcelable.Creator<IBackplaneDeviceData>() {

        @Override
        public IBackplaneDeviceData createFromParcel(Parcel p) {
            return deviceFromParcel(p);
        }


        @Override
        public IBackplaneDeviceData[] newArray(int size) {
            return newDeviceArray(size);
        }

        public IBackplaneDeviceData deviceFromParcel(Parcel p) {
            return new DeviceData(p);
        }

        public IBackplaneDeviceData[] newDeviceArray(int size) {
            return new DeviceData[size];
        }

    };

    Device device = null;
    /**
     * -1000 is the "not set" marker, also restored by the reset methods. Test against -1000 itself
     * rather than for any negative value, since -1 can be a stored override.
     */
    long headroom = -1000;
    long maxstorage = -1000;
    long cellQuota = -1000;
    long overriddenHeadroom = -1000;
    long overriddenMaxstorage = -1000;
    long overriddenCellQuota = -1000;
    double batteryThreshold = -1000;
    double overriddenBatteryThreshold = -1000;
    String destinationPath = null;
    String overriddenDestinationPath = null;



    /**
     * Private, so outside this class instances come only from the parcel constructor or
     * fromSettings.
     */
    private DeviceData() {

    }

    DeviceData(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Factory method to return device with headroom, maxstorage, cellquota, battery threshold and
     * destination path set from the supplied settings.  These set only the local overrides.
     *
     * @param settings The {@link Settings} object this is currently set with.
     * @param device the current {@link Device}.
     * @return a {@link DeviceData} object holding the local overrides.
     */
    public static DeviceData fromSettings(Settings settings, Device device) {
        // Only the override fields are filled; the backplane fields stay at -1000.
        DeviceData d = new DeviceData();
        d.device = device;
        d.overriddenHeadroom = settings.getHeadroom();
        d.overriddenMaxstorage = settings.getMaxStorageAllowed();
        d.overriddenCellQuota = settings.getCellularDataQuota();
        d.overriddenBatteryThreshold = settings.getBatteryThreshold();
        d.overriddenDestinationPath = settings.getDestinationPath();
        return d;
    }

    /**
     * Get the device
     *
     * @return the {@link Device} to which this information applies
     */
    @Override
    public IBackplaneDevice device() {
        return device;
    }

    /**
     * Get the device headroom from the information on the Backplane
     *
     * @return the headroom
     */
    @Override
    public long headroom() {
        return headroom;
    }

    /**
     * Get the device maxstorage from the information on the Backplane
     *
     * @return the maxstorage
     */
    @Override
    public long maxstorage() {
        return maxstorage;
    }

    /**
     * Get the device cellquota from the information in the Backplane
     *
     * @return the cell quota
     */
    @Override
    public long cellQuota() {
        return cellQuota;
    }

    /**
     * Get the device battery threshold from the information in the Backplane
     *
     * @return the battery threshold.
     */
    @Override
    public double batteryThreshold() {
        return batteryThreshold;
    }

    /**
     * Get the device destination path from the information in the Backplane.
     *
     * @return the destination path.
     */
    @Override
    public String destinationPath() {
        return destinationPath;
    }

    /**
     * Get any local overridden value for headroom
     *
     * @return the local headroom
     */
    @Override
    public long overriddenHeadroom() {
        return overriddenHeadroom;
    }

    /**
     * Get any local overridden value for maxstorage
     *
     * @return the local maxstorage value
     */
    @Override
    public long overriddenMaxstorage() {
        return overriddenMaxstorage;
    }

    /**
     * Get any local overridden value for cellQuota
     *
     * @return the local cellquota value
     */
    @Override
    public long overriddenCellQuota() {
        return overriddenCellQuota;
    }

    /**
     * Get any local overridden value for battery threshold.
     *
     * @return the local battery threshold
     */
    @Override
    public double overriddenBatteryThreshold() {
        return overriddenBatteryThreshold;
    }

    /**
     * Get any local overridden value for the destination path.
     *
     * @return the local destination path
     */
    @Override
    public String overriddenDestinationPath() {
        return overriddenDestinationPath;
    }

    /**
     * This sets the overridden value of headroom.  Negative values are set to 0.
     *
     * @param headroom The override value of headroom to set
     */
    @Override
    public void setHeadroom(long headroom) {
        // Clamps to 0, unlike max storage and cell quota, which clamp to -1. For example, -5
        // becomes 0.
        overriddenHeadroom = headroom >= 0 ? headroom : 0;
    }

    /**
     * This sets the overridden max storage in bytes.  Negative values are set to -1.
     *
     * @param storage The override value of max storage in bytes to set
     */
    @Override
    public void setMaxStorage(long storage) {
        // Any negative, including -1000, becomes -1, so a setter call never leaves the "not set"
        // marker.
        overriddenMaxstorage = storage < 0 ? -1 : storage;
    }

    /**
     * This sets the overridden max cell data in bytes.  Negative values are set to -1.
     *
     * @param cellquota The override value of max cellular data in bytes to set
     */
    @Override
    public void setCellQuota(long cellquota) {
        overriddenCellQuota = cellquota < 0 ? -1 : cellquota;
    }

    /**
     * This sets the overridden value of the minimum battery required in order for downloads to continue.
     * Negative values are set to 0.
     *
     * @param threshold The override battery threshold percentage level to set
     */
    @Override
    public void setBatteryThreshold(double threshold) {
        overriddenBatteryThreshold = threshold < 0.0 ? 0.0 : threshold;
    }

    /**
     * This sets the overridden value of the destination path.  An empty path is set to "/".
     *
     * @param path The override value of the destination path
     */
    @Override
    public void setDestinationPath(String path) {
        // TextUtils.isEmpty treats both null and "" as empty, so either becomes "/".
        overriddenDestinationPath = TextUtils.isEmpty(path) ? "/" : path;
    }

    /**
     * Parcel setup
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel setup
     * @param p the {@link Parcel}
     */
    protected void readFromParcel(Parcel p) {
        // Read order must match writeToParcel field for field; reordering either side shifts every
        // later value.
        device = p.readParcelable(Device.class.getClassLoader());
        destinationPath = readStringProperty(p);
        overriddenDestinationPath = readStringProperty(p);
        headroom = p.readLong();
        maxstorage = p.readLong();
        cellQuota = p.readLong();
        batteryThreshold = p.readDouble();
        overriddenHeadroom = p.readLong();
        overriddenMaxstorage = p.readLong();
        overriddenCellQuota = p.readLong();
        overriddenBatteryThreshold = p.readDouble();
    }

    /**
     * Parcel setup
     * @param p  the {@link Parcel}
     * @param flags  the write flags
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeParcelable(device, 0);
        writeStringProperty(p, destinationPath);
        writeStringProperty(p, overriddenDestinationPath);
        p.writeLong(headroom);
        p.writeLong(maxstorage);
        p.writeLong(cellQuota);
        p.writeDouble(batteryThreshold);
        p.writeLong(overriddenHeadroom);
        p.writeLong(overriddenMaxstorage);
        p.writeLong(overriddenCellQuota);
        p.writeDouble(overriddenBatteryThreshold);
    }

    /**
     * Write a nullable string property.
     * @param p         a parcel
     * @param property  the string property to write
     */
    public void writeStringProperty(Parcel p, String property) {
        // Null is written as the literal text "null" and readStringProperty maps it back.
        p.writeString(property == null ? "null" : property);
    }

    /**
     * Read a nullable string property.
     * @param p A parcel
     * @return the string property read
     */
    public String readStringProperty(Parcel p) {
        String value = p.readString();
        // The match ignores case, so a real value of "null" or "NULL" also reads back as null.
        if ("null".equalsIgnoreCase(value)) {
            value = null;
        }
        return value;
    }

    @Override
    public void resetHeadroom() {
        // Restores the "not set" marker directly, bypassing the clamping in setHeadroom.
        overriddenHeadroom = -1000;
    }

    @Override
    public void resetMaxStorage() {
        overriddenMaxstorage = -1000;
    }

    @Override
    public void resetCellQuota() {
        overriddenCellQuota = -1000;
    }

    @Override
    public void resetBatteryThreshold() {
        overriddenBatteryThreshold = -1000;
    }

    @Override
    public void resetDestinationPath(String path) {
        // Clears to null, not to "/" as setDestinationPath does for empty input.
        overriddenDestinationPath = null;
    }

}
