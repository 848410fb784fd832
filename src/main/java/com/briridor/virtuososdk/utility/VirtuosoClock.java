package com.briridor.virtuososdk.utility;

import android.content.Context;
import android.os.SystemClock;

import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;

/**
 * The engine's clock, which a user cannot turn back: it runs on the time since boot from an
 * anchor taken on the wall clock, and it never reports a time before the latest one it has
 * stored. A wall clock found behind that time is not trusted.
 */
public class VirtuosoClock {

    private static final String LAST_TIME = "clock_last_time";

    private static VirtuosoClock instance;

    private final RegistryInstance registry;
    private long anchorTime = -1;
    private long anchorElapsed;
    private long storedTime;
    private boolean trusted;

    private VirtuosoClock(Context context, String authority) {
        registry = new RegistryInstance(context.getContentResolver(), authority);
    }

    public static synchronized VirtuosoClock getInstance(Context context, String authority) {
        if (instance == null) {
            instance = new VirtuosoClock(context.getApplicationContext(), authority);
        }
        return instance;
    }

    /**
     * Takes a new anchor when there is none or the device has restarted since the last one.
     */
    public synchronized VirtuosoClock reloadIfNeeded() {
        if (anchorTime < 0 || SystemClock.elapsedRealtime() < anchorElapsed) {
            storedTime = parse(registry.get(LAST_TIME));
            long wall = System.currentTimeMillis();
            if (wall >= storedTime) {
                anchor(wall);
            } else {
                anchorTime = storedTime;
                anchorElapsed = SystemClock.elapsedRealtime();
                trusted = false;
            }
        }
        return this;
    }

    private void anchor(long wall) {
        anchorTime = wall;
        anchorElapsed = SystemClock.elapsedRealtime();
        trusted = true;
        store(wall);
    }

    private void store(long time) {
        storedTime = time;
        registry.set(LAST_TIME, Long.toString(time));
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the time in milliseconds since 1970
     */
    public synchronized long time() {
        reloadIfNeeded();
        long now = anchorTime + (SystemClock.elapsedRealtime() - anchorElapsed);
        if (now - storedTime > 60000L) {
            store(now);
        }
        return now;
    }

    public long timeInSeconds() {
        return time() / 1000L;
    }

    /**
     * @return false while the wall clock is behind the latest time this clock has seen
     */
    public synchronized boolean trusted() {
        reloadIfNeeded();
        return trusted;
    }

    /**
     * Called when the network comes or goes: an untrusted clock is anchored again once the wall
     * clock has caught up.
     */
    public synchronized void setConnected(boolean connected) {
        if (connected && !trusted) {
            timeChanged();
        }
    }

    /**
     * Called when the wall clock is set: a clock set forward is followed, one set back is not.
     */
    public synchronized void timeChanged() {
        long wall = System.currentTimeMillis();
        if (anchorTime < 0 || wall >= time()) {
            anchor(wall);
        }
    }
}
