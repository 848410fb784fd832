/*
 * Keeps one process-wide battery state, fed by system broadcasts, and passes changes to the
 * registered observers. The receiver is registered on the first addObserver call and unregistered
 * by release; the sticky battery intent returned at registration seeds level and charging without
 * notifying anyone. Each broadcast updates the state under the lock, then observers are called
 * from a copy of the list outside it.
 */
package com.briridor.virtuososdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the battery's level and charging, and tells its observers of changes.
 */
public final class BatteryMonitor extends BroadcastReceiver {

	/**
	 * Told when power is connected or disconnected and when the battery level changes.
	 */
	public interface IBatteryObserver {
		void onPowerConnected();

		void onPowerDisconnected();

		void onBatteryLevelChanged(int aLevel);
	}

	private static BatteryMonitor instance;

	private final List<IBatteryObserver> observers = new ArrayList<>();
	/**
	 * Stays -1 until a battery intent with a valid level and scale arrives.
	 */
	private int level = -1;
	private boolean charging = false;
	private boolean registered = false;

	private BatteryMonitor() {
	}

	public static synchronized BatteryMonitor getInstance() {
		if (instance == null) {
			instance = new BatteryMonitor();
		}
		return instance;
	}

	/**
	 * @return the battery level in percent, or -1 if unknown
	 */
	public synchronized int getLevel() {
		return level;
	}

	public synchronized boolean isCharging() {
		return charging;
	}

	public synchronized void addObserver(IBatteryObserver observer) {
		// Registration happens even for a null observer, so such a call still starts tracking.
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			Intent sticky = CommonUtil.getApplicationContext().registerReceiver(this, filter);
			registered = true;
			if (sticky != null) {
				update(sticky);
			}
		}
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(IBatteryObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Stops following the battery and forgets the observers.
	 */
	public synchronized void release() {
		if (registered) {
			CommonUtil.getApplicationContext().unregisterReceiver(this);
			registered = false;
		}
		observers.clear();
	}

	private boolean update(Intent intent) {
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// Scales the raw level to percent with integer division, e.g. raw 45 of scale 50 gives 90;
		// a missing level or a scale of zero or less gives -1.
		int newLevel = raw < 0 || scale <= 0 ? -1 : raw * 100 / scale;
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// Any nonzero plug source counts as charging.
		charging = plugged != 0;
		// Only a change of the percent is reported; a charging change seen here raises no
		// callback.
		boolean changed = newLevel != level;
		level = newLevel;
		return changed;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		List<IBatteryObserver> targets;
		String action = intent.getAction();
		boolean levelChanged = false;
		synchronized (this) {
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				charging = true;
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				charging = false;
			} else {
				levelChanged = update(intent);
			}
			// The copy lets an observer add or remove itself during a callback without a
			// ConcurrentModificationException, and callbacks run without holding this monitor.
			targets = new ArrayList<>(observers);
		}
		for (IBatteryObserver observer : targets) {
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				observer.onPowerConnected();
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				observer.onPowerDisconnected();
			} else if (levelChanged) {
				observer.onBatteryLevelChanged(level);
			}
		}
	}
}
