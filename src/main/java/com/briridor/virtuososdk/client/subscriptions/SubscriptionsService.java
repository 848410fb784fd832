package com.briridor.virtuososdk.client.subscriptions;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.subscriptions.ISubscriptionFeedObserver;
import com.briridor.virtuososdk.subscriptions.ISubscriptionItemObserver;
import com.briridor.virtuososdk.subscriptions.ISubscriptionsService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.subscriptions.SubscriptionsManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import org.json.JSONObject;

/**
 * A class that extends the default IntentService for use with 
 * a simple interface to the subscriptions management features 
 * of the SDK.
 */
public abstract class SubscriptionsService extends IntentService {
		
		/**
		 *  This allows a client to intervene with the queuing of a downloadable identifier.
		 * @param aIdentifier the identifier about to be queued
		 * @return the identifier to queue
		 */
		public IIdentifier willAddAssetToQueue(IIdentifier aIdentifier){
			// By default the identifier is queued unchanged.
			return aIdentifier;
		}
		
		/**
		 * A handler for mapping feed responses to customer responses. 
		 * @param uuid - The supplied uuid of the feed to process.
		 * @param data - JSON response to be processed
		 * @param complete - {@code boolean} completion flag passed by the subscriptions manager
		 * @return the JSON to use for the feed
		 */
		public JSONObject processingFeedWithData(String uuid, JSONObject data, boolean complete){
			return data;
		}
		
		/**
		 * A handler for mapping item responses to customer responses. 
		 * @param uuid - The supplied uuid of the item to process.
		 * @param data - JSON response to be processed
		 * @param complete - {@code boolean} completion flag passed by the subscriptions manager
		 * @return the JSON to use for the item
		 */
		public JSONObject processingAssetWithData(String uuid, JSONObject data, boolean complete){
			return data;
		}
		
		/**
		 * This method is called after the subscriptions manager has processed a single asset
		 * @param aIdentifier - The identifier of the processed item.
		 */
		public void processedAsset(IIdentifier aIdentifier){
		}

	
	   /**
	    * Handed out by onBind for .MANAGE_SUBSCRIPTIONS. Remote willQueueIdentifier calls reach
	    * the overridable willAddAssetToQueue.
	    */
	   private final ISubscriptionsService.Stub subscriptionsBinder = new ISubscriptionsService.Stub(){

		@Override
		public IIdentifier willQueueIdentifier(IIdentifier aIdentifier) throws RemoteException {
			return willAddAssetToQueue(aIdentifier);
		}
	   };

		public SubscriptionsService(String name) {
			super(name);
		}

		/* (non-Javadoc)
		 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
		 */
		@Override
		protected void onHandleIntent(Intent intent) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			String authority = CommonUtil.getAuthority(getApplicationContext());
			// Intents without an action are ignored.
			if (action != null) {
				String pkg = getApplicationContext().getPackageName();
				CnCLogger.Log.i("Got Action: " + action + " \nAuthority: " + authority + " \nPkg: " + pkg);
                
                ISubscriptionFeedObserver feedObserver = new ISubscriptionFeedObserver() {
					@Override
					public JSONObject processingFeed(String uuid, JSONObject data, boolean complete) {
						return processingFeedWithData(uuid, data, complete);
					}  
                };

                ISubscriptionItemObserver itemObserver = new ISubscriptionItemObserver() {
					@Override
					public JSONObject processingItem(String uuid, JSONObject data, boolean complete) {
						return processingAssetWithData(uuid, data, complete);
					}

					@Override
					public void didProcessItem(IIdentifier ident) {
						processedAsset(ident);
					}   		
                };

				// A new manager and observers are built for each intent. The observers forward
				// feed and item callbacks to the overridable hooks above.
				SubscriptionsManager manager = new SubscriptionsManager(getApplicationContext(), 
						authority,  
						feedObserver,
						itemObserver);

				// The test action processes regardless of extras.
				if ("com.briridor.virtuososdk.test_gcm".equals(action)) {
					// Test action: run the subscriptions processing directly
					manager.process(authority);
				}
				// Catalog update sent from a push message
                else if (extras != null && !extras.isEmpty()
						 && (pkg + ".CATALOG_UPDATE").equals(action)) {
					// The two checks are independent. An intent may trigger processing, release
					// the wakeful intent, or both.
					if (extras
							.containsKey("subscription_sync")){
						CnCLogger.Log.i("Got EXTRA_SUBSCRIPTION_SYNC");
						manager.process(authority);
					}
					if (extras
							.containsKey("push_service_type")){
						// Called after process returns, and only for a catalog update that has
						// non-empty extras.
						PushTokenManager.completeWakefulIntent(intent);
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see android.app.Service#onBind(android.content.Intent)
		 */
		@Override
		public IBinder onBind(Intent intent) {
			Bundle b = intent.getExtras();
			if (b != null) CnCLogger.Log.i("has extras");
			String action = intent.getAction();
			// Any action ending in .MANAGE_SUBSCRIPTIONS binds, whatever its prefix. Other actions
			// get no binder.
			if (!TextUtils.isEmpty(action) && action.endsWith(".MANAGE_SUBSCRIPTIONS")) {
				return subscriptionsBinder;
			}
			return null;
		}


}
