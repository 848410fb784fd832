package com.briridor.virtuososdk.client;

/**
 * Told whether the device's push messaging service can be used.
 */
public interface IPushRegistrationObserver {
	/**
	 * @param pushService 1 for Amazon Device Messaging, 2 for Firebase Cloud Messaging, 0 for none
	 * @param errorCode 0 when the service can be used; else -1, or the Play services availability code
	 */
	void onServiceAvailabilityResponse(int pushService, int errorCode);
}
