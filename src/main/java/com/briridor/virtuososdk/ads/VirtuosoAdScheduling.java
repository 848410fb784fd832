package com.briridor.virtuososdk.ads;

/**
 * Class to represent scheduling data for an ad
 *
 */
public class VirtuosoAdScheduling
{
	/**
	 * Time Offset
	 * <br> A time offset where the ad is to be rendered
	 * keywords: start, end, linear time offset, non-linear time offset
	 */
	protected String timeOffset;
	
	/**
	 * Break Type
	 * <br> Type of ad break
	 * keywords: linear, nonlinear
	 */
	protected String breakType;
	
	/**
	 * Break Id
	 * <br>Identifier for the ad break
	 */
	protected String breakId;
	
	/**
	 * Repeat After
	 * <br> Number of breaks after which the ad is to be rendered
	 */
	protected String repeatAfter;
	
	/**
	 * Ad Source Id
	 * <br> Identifier for the ad source
	 */
	protected String adSourceId;
	
	/**
	 * Allow Multiple Ads
	 * <br> A flag specifying if multiple ads are allowed in the given ad break.
	 */
	protected boolean allowMultiple;
	
	/**
	 * Follow Redirects
	 * <br> A flag specifying if redirects are allowed or not
	 */
	protected boolean followRedirects;
	
	/**
	 * Vmap Tracking Url
	 * <br> Url to track the request at the Vmap level
	 */
	protected String vmapTracking;

	/**
	 * Sets the time offset for the ad.
	 * @param aTimeOffset
	 */
	public void setTimeOffset(String aTimeOffset) {
		// Stored verbatim. No offset format is parsed or checked here, so null and malformed
		// values reach persistence unchanged.
		this.timeOffset = aTimeOffset;
	}
	/**
	 * Sets the breaktype for the ad. 
	 * @param aBreakType
	 */
	public void setBreakType(String aBreakType) {
		this.breakType = aBreakType;
	}
	/**
	 * Sets the break id for the ad.
	 * @param aBreakId
	 */
	public void setBreakId(String aBreakId) {
		this.breakId = aBreakId;
	}
	/**
	 * Sets the repeatAfter for the ad.
	 * @param aRepeatAfter
	 */
	public void setRepeatAfter(String aRepeatAfter) {
		// Kept as a string even though it counts breaks, so non-numeric text is stored as given.
		this.repeatAfter = aRepeatAfter;
	}
	/**
	 * Sets the ad source id for the ad.
	 * @param aAdSourceId
	 */
	public void setAdSourceId(String aAdSourceId) {
		this.adSourceId = aAdSourceId;
	}
	/**
	 * Sets the whether multiple ads are allowed for the ad.
	 * @param aAllowMultiple
	 */
	public void setAllowMultiple(boolean aAllowMultiple) {
		// VirtuosoBaseAd persists this as a boolean and reads it back as true only when the stored
		// column equals 1.
		this.allowMultiple = aAllowMultiple;
	}
	/**
	 * Sets the whether redirects are allowed for the ad.
	 * @param aFollowRedirects
	 */
	public void setFollowRedirects(boolean aFollowRedirects) {
		this.followRedirects = aFollowRedirects;
	}
	/**
	 * Sets the vmap tracking reference for the ad.
	 * @param aVmapTracking
	 */
	public void setVmapTracking(String aVmapTracking) {
		this.vmapTracking = aVmapTracking;
	}
	/**
	 * Returns the time offset for the ad.
	 * @return time offset
	 */
	public String getTimeOffset() {
		// The fields are protected so VirtuosoBaseAd can fill them straight from a cursor. These
		// setters are therefore not the only way the values change.
		return timeOffset;
	}
	/**
	 * Returns the break type for the ad.
	 * @return break type
	 */
	public String getBreakType() {
		return breakType;
	}
	/**
	 * Returns the break Id for the ad.
	 * @return break id
	 */
	public String getBreakId() {
		return breakId;
	}
	/**
	 * Returns the repeat after value for the ad.
	 * @return repeat after
	 */
	public String getRepeatAfter() {
		return repeatAfter;
	}
	/**
	 * Returns the ad source id for the ad.
	 * @return ad source id
	 */
	public String getAdSourceId() {
		return adSourceId;
	}
	/**
	 * Returns true if multiple the ad allows multiple ads to be scheduled.
	 * @return true if multiple ads allowed, false otherwise.
	 */
	public boolean isAllowMultiple() {
		return allowMultiple;
	}
	/**
	 * Returns true if the ad allows redirects when fetching the creative. 
	 * @return true if redirects allowed when fetching, false otherwise.
	 */
	public boolean isFollowRedirects() {
		return followRedirects;
	}
	/**
	 * Returns the vmap tracking reference for the ad.
	 * @return vmap tracking
	 */
	public String getVmapTracking() {
		return vmapTracking;
	}
}
