package com.briridor.virtuososdk.utility;

import android.content.Context;

import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;

import java.io.File;

/**
 * The storage still open to downloads: the smaller of what the settings' maximum leaves after the
 * downloads already stored and what the disk has free above the settings' headroom.
 */
public class ClientStorageInfo {

    private final Context context;
    private final RegistryInstance registry;
    private final Settings settings;
    private double available;

    public ClientStorageInfo(String authority, Context context, RegistryInstance registry, Settings settings) {
        this.context = context;
        this.registry = registry;
        this.settings = settings;
    }

    /**
     * Measures the stored downloads and the free disk space again.
     */
    public synchronized void update() {
        String root = registry.GetRegistryBaseDestinationPath(context, settings);
        double used = sizeOf(new File(root));
        double byQuota = CommonUtil.toBytes(settings.getMaxStorageAllowed()) - used;
        ExternalStorageInfo disk = ExternalStorageInfo.getInstance();
        disk.update();
        double byDisk = disk.getBytesFree() - CommonUtil.toBytes(settings.getHeadroom());
        available = Math.max(0, Math.min(byQuota, byDisk));
    }

    /**
     * @return the bytes still open to downloads, as of the last update
     */
    public synchronized double getAvailable() {
        return available;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
