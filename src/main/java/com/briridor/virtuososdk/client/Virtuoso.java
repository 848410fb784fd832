package com.briridor.virtuososdk.client;

import android.content.Context;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuoso.net.security.client.IKeyStore;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.net.URL;
import java.security.KeyStoreException;
import java.util.Date;

public class Virtuoso {

	/** Not read or written by this class */
	private static boolean initialized = false;
	
	/**
     The main interface onto the content box functions.
	 */
	private VirtuosoContentBox contentBox = null;

	/**Pass through to contentBox */
	public void onPause()
	{
		contentBox.onPause();
	}

	/**Pass through to contentBox */
	public void onResume()
	{
		contentBox.onResume();
	}

	/**
	 * The arguments are handed to the content box unchanged.
	 */
	public void startup( URL backplane, String user, String deviceId, String publicKey, String privateKey, IPushRegistrationObserver observer ) {
		contentBox.startupWithBackplane(backplane, user, deviceId, publicKey, privateKey, observer);
	}

	public void shutdown(){
		contentBox.shutdown();
	}

	public IService getService()
	{
		return contentBox.getService();
	}

    /**
     * Get the asset manager
     * @return AssetManager
     */
	public IAssetManager getAssetManager()
	{
		return contentBox.getAssetManager();
	}

	/**
	 * See {@link VirtuosoContentBox#storageUsed()}
	 * @return The storage used
	 */
	public long getStorageUsed()
	{
		// The cast narrows the content box value to long; a fractional value is truncated, so
		// 1023.9 becomes 1023.
		return (long) contentBox.storageUsed();
	}

	/**
	 * @return The remaining storage allowable
	 */
	public long getAllowableStorageRemaining() {
		// Same narrowing cast as getStorageUsed.
		return (long) contentBox.allowableStorageRemaining();
	}

	/**
	 * @return the power status
	 */
	@SuppressWarnings("unused")
	public boolean isPowerStatusOK() {
		return contentBox.powerStatusOK();
	}

	/**
	 * @return the network status
	 */
	public boolean isNetworkStatusOK() {
		return contentBox.networkStatusOK();
	}

	/**
	 * @return the disk status
	 */
	public boolean isDiskStatusOK() {
		return contentBox.diskStatusOK();
	}

	/**
	 * @return the download limit status
	 */
	public boolean isDownloadLimitOK() {
		return contentBox.downloadLimitOK();
	}

	/**
	 * @return the cellular quota status
	 */
	public boolean isCellularDataQuotaOK() {
		return contentBox.cellularDataQuotaOK();
	}

	/**
	 * @return the disk permission status
	 */
	@SuppressWarnings("unused")
	public boolean isDiskPermissionOK() {
		return contentBox.diskPermissionOK();
	}

	/**
	 * @return the flags stating the current state of the engine
	 */
	public int getBlockedReasonFlags() {
		return contentBox.getBlockedReasonFlags();
	}

	/**
	 * @return the utilized cellular quota
	 */
	@SuppressWarnings("unused")
	public long getUtilizedCellularDataQuota() {
		// Same narrowing cast as getStorageUsed.
		return (long) contentBox.utilizedCellularDataQuota();
	}

	public ISettings getSettings() {
		return contentBox.getSettings();
	}
	/**
	* @return the backplane
	 */
	public IBackplane getBackplane(){
		return contentBox.getBackplane();
	}

	/**
	 * Subscribe to a particular feed using default options
	 * @param feedUuid - feed ID
	 */
	@SuppressWarnings({"WeakerAccess"})
	public void subscribe(String feedUuid)
	{
		// Defaults are up to Integer.MAX_VALUE items, deletion allowed, maxBitRate -1 and download
		// in sequence. Both overloads pass "unknown" as the last argument.
		contentBox.subscribe(feedUuid, Integer.MAX_VALUE, true, -1, true, "unknown");
	}

	/**
	 * Subscribe to a particular feed with the given options.
	 * @param feedUuid Unique identifier of the Feed
	 * @param maxItems The number of items to download for this subscription
	 * @param canDelete Whether content in the subscription may be deleted
	 * @param maxBitRate The maximum allowable bitrate
	 * @param downloadInSequence Download in original sequence. See {@link #setFeedDownloadInSequence(String, boolean)}
	 */
	@SuppressWarnings({"WeakerAccess", "unused"})
	public void subscribe(String feedUuid, int maxItems, boolean canDelete, int maxBitRate, boolean downloadInSequence)
	{
		contentBox.subscribe(feedUuid, maxItems, canDelete, maxBitRate, downloadInSequence, "unknown");
	}

	/**
	 * Unsubscribe to a particular feed.
	 * @param feedUuid - feed ID
	 *
	 */
	@SuppressWarnings("WeakerAccess")
	public void unsubscribe(String feedUuid) {
		contentBox.unsubscribe(feedUuid);
	}

	/**
	 * Request the current subscription list
	 */

	public void getSubscriptions()
	{
		contentBox.subscriptions();
	}

	/**
	 * Update  the max number of titles from a particular feed
	 * @param feedUuid Unique identifier of the Feed
	 */
	@SuppressWarnings("unused")
	public void setFeedMaxAssets(String feedUuid, int value){
		contentBox.setFeedMaxItems(feedUuid, value);
	}

	/**
	 * Find the max number of titles from a particular feed
	 * @param feedUuid Unique identifier of the Feed
	 */
	@SuppressWarnings("unused")
	public int getFeedMaxAssets(String feedUuid){
		return contentBox.getFeedMaxItems(feedUuid);
	}

	/**
	 * Set the ability to delete
	* @param canDelete If true, allows content in subscriptions to be deleted
	*/
	@SuppressWarnings("unused")
	public void setFeedCanDelete(String feedUuid, boolean canDelete){
		contentBox.setFeedCanDelete(feedUuid, canDelete);
	}

	/**
	 * Get the ability to delete
	 */
	@SuppressWarnings("unused")
	public boolean getFeedCanDelete(String feedUuid){
		return contentBox.getFeedCanDelete(feedUuid);
	}

	/**
	 * Set download in sequence
	 */
	@SuppressWarnings({"unused", "WeakerAccess"})
	public void setFeedDownloadInSequence(String feedUuid, boolean downloadInSequence){
		contentBox.setFeedDownloadInSequence(feedUuid, downloadInSequence);
	}

	/**
	 * Get download in sequence
	 */
	@SuppressWarnings("unused")
	public boolean getFeedDownloadInSequence(String feedUuid){
		return contentBox.getFeedDownloadInSequence(feedUuid);
	}

	/**
	 * Max bitrate
	 */
	@SuppressWarnings("unused")
	public void setFeedMaxBitRate(String feedUuid, int value){
		contentBox.setFeedMaxBitRate(feedUuid, value);
	}

	/**
	 * Max bitrate
	 */
	@SuppressWarnings("unused")
	public int getFeedMaxBitRate(String feedUuid){
		return contentBox.getFeedMaxBitRate(feedUuid);
	}

	/**
	 * Adds an asset to a subscription feed.
	 * @param assetId the id of the asset
	 * @param feedUuid the feed Id you want to put it on
	 */
	public void addAssetToFeed(int assetId, String feedUuid) {
		// register the asset on this device with the queue
		String authority = CommonUtil.getAuthority(CommonUtil.getApplicationContext());
		// The authority comes from the application context that the constructor stored in
		// CommonUtil.
		contentBox.registerItem(authority, feedUuid, assetId);

	}

	/**
	 * A null context fails here, before version info or any global state is set.
	 */
	public Virtuoso(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Context is invalid");
		VirtuosoSDK.initVersionInfo(context);
		// Stored globally before the content box exists; addAssetToFeed later reads it back
		// through CommonUtil.getApplicationContext.
		CommonUtil.setApplicationContext(context.getApplicationContext());
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers and constructor body.
		createContentBox(context);
	}
	/**
	 * Creates the content box. Abstracted to a protected method so subclasses can replace it.
	 * @param context - the context the content box is initialized from
	 */
	protected void createContentBox(Context context)
	{
		// Every public method dereferences contentBox, so an override must assign it. The
		// application context is used because it outlives the caller's context.
		contentBox = new VirtuosoContentBox(context.getApplicationContext());
	}

	// --- observable interface

	public void addObserver(Observers.IObserver obs)
	{
		contentBox.addObserver(obs);
	}

	public void removeObserver(Observers.IObserver obs)
	{
		contentBox.removeObserver(obs);
	}

	/**
	 * Returns Object, so a subclass needs a cast to VirtuosoContentBox.
	 */
	protected Object getContentBox() {
		return contentBox;
	}

	/**
	 * A KeyStoreException from the content box propagates to the caller.
	 */
	public IKeyStore getKeyStore() throws KeyStoreException {
		return contentBox.keyStore();
	}

	/**
	 *
	 * @return The trusted Virtuoso time, or null if it is not trusted
	 */
	@SuppressWarnings("unused")
	public Date getCurrentVirtuosoTime(){
		// Returns null when the Virtuoso time is not trusted, so callers must check before use.
		return contentBox.currentVirtuosoTimeIsTrusted() ? new Date(contentBox.getCurrentVirtuosoTime()) : null ;
	}


	/**
	 *
	 * @return The trusted Virtuoso time, or the local clock if it is not trusted.
	 */
	@SuppressWarnings("unused")
	public Date getCurrentTime(){
		// Never returns null; falls back to the device clock when the Virtuoso time is not
		// trusted.
		return  contentBox.currentVirtuosoTimeIsTrusted() ? new Date(contentBox.getCurrentVirtuosoTime()) : new Date();
	}

	/**
	 * @return the HTTP proxy base uri, without a trailing slash
	 */
	@SuppressWarnings("unused")
	public String getHTTPProxyBaseUri() {
		String base_uri = CommonUtil.getProxy();

		// A null proxy is returned unchanged. Only one trailing slash is removed, so "base//"
		// becomes "base/".
		if (base_uri != null)
			if (base_uri.endsWith("/"))
				base_uri = base_uri.substring(0, base_uri.length() - 1);

		return base_uri;
	}
}
