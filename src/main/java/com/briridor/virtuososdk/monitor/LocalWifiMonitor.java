/*
 * Turns a broadcast about an unresolvable host into one background thread that retries the lookup
 * until it succeeds, then tells every registered observer. Only one checker thread is kept at a
 * time; reset interrupts it, and a checker that is no longer the current one exits without
 * notifying.
 */
package com.briridor.virtuososdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the downloader's "unknown host" reports: while the network is up but names cannot be
 * resolved (a local wifi without internet), it checks every 30 seconds and tells its observers
 * when names resolve again.
 */
public final class LocalWifiMonitor extends BroadcastReceiver {

	/**
	 * Told when the connection works again after a failure.
	 */
	public interface IWifiCheckObserver {
		void isOkay(boolean aOkay);
	}

	private static final long CHECK_INTERVAL = 30000L;
	private static LocalWifiMonitor instance;

	private final List<IWifiCheckObserver> observers = new ArrayList<>();
	private Thread checker;

	public static synchronized LocalWifiMonitor instance() {
		if (instance == null) {
			instance = new LocalWifiMonitor();
		}
		return instance;
	}

	/**
	 * Stops any check in progress.
	 */
	public static synchronized void reset() {
		if (instance != null) {
			synchronized (instance) {
				if (instance.checker != null) {
					instance.checker.interrupt();
					instance.checker = null;
				}
			}
		}
	}

	public synchronized void addObserver(IWifiCheckObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(IWifiCheckObserver observer) {
		observers.remove(observer);
	}

	public void release() {
		reset();
		synchronized (this) {
			observers.clear();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Goes through the singleton, so every broadcast shares one checker whichever receiver
		// object receives it.
		instance().startChecking(intent.getStringExtra("host"));
	}

	private synchronized void startChecking(final String host) {
		// A check already running covers the new report; the host it retries stays the first one,
		// not the new one.
		if (checker != null) {
			return;
		}
		checker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt takes effect in sleep; if it arrives during a lookup the flag
					// stays set and the next sleep throws at once.
					while (!resolves(host)) {
						Thread.sleep(CHECK_INTERVAL);
					}
				} catch (InterruptedException e) {
					return;
				}
				List<IWifiCheckObserver> targets;
				synchronized (LocalWifiMonitor.this) {
					// A checker that was reset, or replaced after a reset, must neither notify nor
					// clear the field that now holds a newer checker.
					if (checker != Thread.currentThread()) {
						return;
					}
					checker = null;
					targets = new ArrayList<>(observers);
				}
				for (IWifiCheckObserver observer : targets) {
					observer.isOkay(true);
				}
			}
		}, "wifi-check");
		checker.setDaemon(true);
		checker.start();
	}

	private static boolean resolves(String host) {
		try {
			// A null host falls back to localhost; any exception counts as not yet resolvable.
			InetAddress.getByName(host == null ? "localhost" : host);
			return true;
		} catch (Exception e) {
			CnCLogger.Log.d("host does not resolve yet: " + host);
			return false;
		}
	}
}
