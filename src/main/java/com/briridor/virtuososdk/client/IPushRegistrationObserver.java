package com.briridor.virtuososdk.client;

/**
 * Told whether the device could register for push messages.
 */
public interface IPushRegistrationObserver {

	/**
	 * @param registrationType one of {@link com.briridor.virtuososdk.Common.PushService}
	 * @param result 0 on success
	 */
	void onServiceAvailabilityResponse(int registrationType, int result);
}
