package com.briridor.virtuososdk.client.extensions;

import android.content.Context;

import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;

/**
 * Provides control over certain functions of the SDK that should only be changed
 * with very careful consideration.
 * @hide
 */
public final class PrivateVirtuoso extends Virtuoso {
		
	/**
	 * Throttle Downloads constant: full-ahead downloading.
	 */
	public static final int DOWNLOAD_THROTTLE_FULL_AHEAD = 1;
	/**
	 * Throttle Downloads constant: treat the device connection as 'slow'.
	 */
	public static final int DOWNLOAD_THROTTLE_SLOW = 75;
	
	/**
	 * Built like any Virtuoso. The throttle calls below go through the content box that the base
	 * class provides.
	 */
	public PrivateVirtuoso(Context context){
		super(context);
	}
	
	/** Pass a constant to configure download throttling.
	 * @param constant DOWNLOAD_THROTTLE_FULL_AHEAD or DOWNLOAD_THROTTLE_SLOW
	 * @throws ServiceException
	 * @hide
	 */
	public void setDownloadThrottle (int constant) throws ServiceException {
		((VirtuosoContentBox)getContentBox()).throttleDownload(constant);
	}
	
	/** Returns the download throttling constant value currently set for this Virtuoso instance.
	 * @return An integer value
	 * @throws ServiceException
	 * @hide
	 */
	public int getDownloadThrottle() throws ServiceException {
		// The cast assumes getContentBox returns a VirtuosoContentBox. Any other type throws
		// ClassCastException.
		return ((VirtuosoContentBox)getContentBox()).getThrottleDownload();
	}
}
