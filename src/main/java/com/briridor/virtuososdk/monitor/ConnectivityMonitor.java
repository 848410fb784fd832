package com.briridor.virtuososdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * ConnectivityMonitor Utility class to observe connectivity changes.
 *
 */
public final class ConnectivityMonitor extends BroadcastReceiver {

	/**
	 * A SoftReference lets the instance be collected under memory pressure. getInstance then
	 * builds a new one with an empty observer list, so observers added to the old instance are not
	 * carried over.
	 */
	private static SoftReference<ConnectivityMonitor> instanceRef = null;
	private List<IOnConnectivityChangeObserver> observers = null;


	private ConnectivityMonitor() {
		super();
		observers = new ArrayList<IOnConnectivityChangeObserver>();
	}

	/**
	 * Get a Singleton instance of this class.
	 *
	 * @return The single instance this class
	 */
	public static synchronized ConnectivityMonitor getInstance() {

		ConnectivityMonitor ret = null;
		if (instanceRef != null) ret = instanceRef.get();

		if (ret == null) {
			ret = new ConnectivityMonitor();
			instanceRef = new SoftReference<ConnectivityMonitor>(ret);
		}
		return ret;
	}

	/**
	 * Add a connectivity observer. We register now only when we have atleast one observer.
	 * @param aObserver Connectivity observer that needs to be added
	 */
	public synchronized void addObserver(IOnConnectivityChangeObserver aObserver) {
	    // The receiver is registered when the list is empty, before the observer is added. This is
	    // tested whether or not the observer is later accepted.
	    if (observers.isEmpty()) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            Context context = CommonUtil.getApplicationContext();
            context.registerReceiver(this, filter);
        }
        // Already a registered listener, so no need to add it again
		if (aObserver != null && !observers.contains(aObserver)) {
			observers.add(aObserver);
		}
	}

	/**
	 * Removes a observer and unregisters if the observer is empty
	 * @param aObserver Connectivity observer that needs to be removed
	 */
	public synchronized void removeObserver(IOnConnectivityChangeObserver aObserver){
		boolean removed = observers.remove(aObserver);
		// Unregisters when the last observer is removed, pairing with the registration in
		// addObserver.
		if (removed && observers.isEmpty()) {
			Context context = CommonUtil.getApplicationContext();
			context.unregisterReceiver(this);
		}
	}

	/** Client explicitly called to release. */

	public synchronized void release() {
		// If either unregister call throws, the exception is only logged and observers.clear is
		// not reached.
		try{
			CommonUtil.Broadcasts.unregisterLocalReceiver(this);
			CommonUtil.Broadcasts.unregisterReceiver(this);
			observers.clear();
		}catch (Exception e){
			CnCLogger.Log.w("Issue in releasing Connectivity monitor");
		}

	}

	@Override
	protected void finalize() throws Throwable {
		observers.clear();
		super.finalize();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The flag defaults to false when the extra is absent.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			CnCLogger.Log.d( "Monitor Connectivity " + networkInfo.getState().name() + " type: " + networkInfo.getType() + " connected: " + networkInfo.isConnected() + " available: " + networkInfo.isAvailable());
			notifyObservers(networkInfo, noConnectivity);
		}

	}

	/**
	 * This is synchronized with add and remove, so the list is not changed by another thread
	 * during iteration. Callbacks run while this monitor's lock is held.
	 */
	private synchronized void notifyObservers(NetworkInfo info, boolean lostConnection){
		for (IOnConnectivityChangeObserver observer : new ArrayList<IOnConnectivityChangeObserver>(observers)) {
            if(observer != null) {
                observer.onConnectivityChange(info, lostConnection);
            }
		}
	}

	/**
	 *
	 * IOnConnectivityChangeObserver observer for connectivity changes
	 *
	 */
	public interface IOnConnectivityChangeObserver {

		/**
		 * Connectivity state change callback
		 * @param info Network info for the networks that has changed.
		 * @param lostConnection Indicates whether or not there is no connection.
		 */
		public void onConnectivityChange(NetworkInfo info, boolean lostConnection);
	}

}
