/*
 * Routes the key/value pairs of a push payload. The analytics_sync and download_available entries
 * are gathered into one bundle and sent as a single BACKPLANE_SYNC_DEVICE broadcast to the app's
 * service starter class. Each subscription_sync entry starts the app's subscriptions service with
 * a CATALOG_UPDATE action. Other keys are only logged. Both kinds of outgoing intent carry the
 * caller's service type as push_service_type.
 */
package com.briridor.virtuososdk.client.subscriptions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Map;

public class PushMessageHandler
{
	private Context context;
	/**
	 * @param context context used to send the resulting broadcasts and service intents
	 */
	public PushMessageHandler(Context context){
		this.context=context;
	}

	/**
	 * A null payload would throw here. A subscription_sync entry starts the service inside the
	 * loop, but sync keys are broadcast once, after the loop. For example, {analytics_sync:1,
	 * subscription_sync:1, foo:x} gives one startService and one broadcast holding analytics_sync
	 * and push_service_type.
	 */
	public void onMessageReceived(String service_type, Map<String, String> payload){
        Bundle syncBundle = new Bundle();
        for(Map.Entry<String, String> entry : payload.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            CnCLogger.Log.d("Push payload: " + key + "/" + value);

            // Sync keys are collected into one broadcast; subscription syncs go to the subscriptions service
            if ("analytics_sync".equals(key) || "download_available".equals(key)) {
                syncBundle.putString(key, value);
            } else if ("subscription_sync".equals(key)) {
                sendCatalogUpdate(key, value, service_type);
            }
        }

        // With no sync keys there is no broadcast, so a payload holding only subscription_sync or
        // unknown keys sends nothing here.
        if (syncBundle.size() > 0) {
            CnCLogger.Log.d("Sending a sync broadcast from push");
            syncBundle.putString("push_service_type", service_type);
            Intent intent = new Intent(context, CommonUtil.appsServiceStarterClass(context));
            intent.setAction("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE");
            intent.putExtras(syncBundle);
            context.sendBroadcast(intent);
        }
	}

	private void sendCatalogUpdate (String key, String value, String service_type){
        Class subscriptionsService = CommonUtil.appsSubscriptionServiceClass(context);
        // An app that declares no subscriptions service class gets the entry logged and dropped.
        if (subscriptionsService == null){
            CnCLogger.Log.i("No Subscriptions Service - not handling push message");
            return;
        }
        // SubscriptionsService builds the same string from its own package name and matches it
        // before processing the feed.
        String catalogUpdateAction = context.getPackageName() + ".CATALOG_UPDATE";
        Intent catalogUpdate = new Intent(context, subscriptionsService);
        catalogUpdate.setAction(catalogUpdateAction);
        catalogUpdate.putExtra("push_service_type", service_type);
        catalogUpdate.putExtra(key, value);
        context.startService(catalogUpdate);
    }
}
