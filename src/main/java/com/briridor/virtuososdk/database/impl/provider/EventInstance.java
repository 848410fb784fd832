/*
 * Stores, broadcasts, reads back and deletes SDK events in a content provider's events table,
 * addressed by the authority string. addEvent drops events that are disabled or arrive while the
 * backplane is off, then broadcasts the event and inserts it as a row. getEvents reads every row
 * in ascending _id order and rebuilds event objects from it. The three delete methods remove rows
 * up to an id, up to a timestamp, or all rows. Every call goes through the one ContentResolver
 * taken at construction, so one instance only ever touches the provider named by its authority.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoEvent;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.internal.interfaces.InternalEventFactory;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 *
 */
public final class EventInstance {
	
	/**
	 * Kept for the BackplaneSettings and VirtuosoClock lookups in addEvent, which need both the
	 * context and the authority.
	 */
	private Context context;
	private ContentResolver contentResolver;
	private String authority;
    
	/**
	 * Constructor
	 * @param context
	 * @param authority
	 */
	public EventInstance(Context context, String authority) {
		this.context = context;
		// Taken once here. Every insert, query and delete in this class goes through this
		// resolver.
		this.contentResolver = context.getContentResolver();
		this.authority = authority;
	}
	
	/**
	 * Adds the event to the events table
	 * @param event the event
	 * @return the inserted row URI
	 */
	public Uri addEvent(IVirtuosoEvent event) {
		// A null event yields null without logging, just as every discard path and a failed insert
		// do, so null means no row was stored.
		if (event == null)
			return null;
		
		//check if the event we are inserting is enabled
		if (!event.custom() && !Common.Events.isEventEnabled(null, event.name())){
			CnCLogger.Log.d("Discarding Event: " + event.name() + " - Event is not in enabled event list.");
			return null;
		}

		// Settings are loaded only after the enabled check, so events dropped by that check never
		// read them.
		BackplaneSettings settings = BackplaneSettings.getInstance(context, authority);
		
		// Check to see if we should continue
		if(!(event.name().equalsIgnoreCase("reset")))
		{
			// Ensure Backplane Enabled
			if (settings.getBackplaneFeatureDisabled()) {
				CnCLogger.Log.d("Discarding Event: " + event.name() + " - Backplane Disabled.");
				return null;
			}
			
			// Ensure backplane started.
			long startupTime = settings.getStartupTime();
			// A startup time of zero or less means the backplane has not started.
			if (startupTime<=0) {
				CnCLogger.Log.d("Discarding Event: " + event.name() + " - Backplane not started.");
				return null;
			}
		}
	
		// If we passed the above checks, attempt to add the event.
		Uri created = null;
		RegistryInstance registry = new RegistryInstance(contentResolver, authority);
		
		// Null or empty text fields become "" for the log line below. The stored row is built from
		// the event's own content values, not from these locals.
		String assetId = (TextUtils.isEmpty(event.assetId())) ? "" : event.assetId(); 
		String stringData = (TextUtils.isEmpty(event.stringData())) ? "" : event.stringData(); 
		long numericData = event.numericData();
		boolean bHasNumericData = event.hasNumericData();
		String mobileBearer =  (TextUtils.isEmpty(event.bearer())) ? "" : event.bearer();
		boolean custom = event.custom();
		long timestamp = (event.timestamp()> 0) ? event.timestamp() : VirtuosoClock.getInstance(context, authority).reloadIfNeeded().time();
		// This copy is the Parcelable that goes into the broadcast extras.
		com.briridor.virtuososdk.interfaces.toolkit.Event newEvent = new com.briridor.virtuososdk.interfaces.toolkit.Event(event);
		
		CnCLogger.Log.d("Adding Event: " + newEvent.name() + " action(" + authority+newEvent.name() + ") assetId(" + assetId + ") string data(" 
				+ stringData + ") data(" + numericData + ")");
		
		// send broadcast
		Intent intent = new Intent(authority + newEvent.name());
		Bundle extras = new Bundle();
		intent.setExtrasClassLoader(com.briridor.virtuososdk.interfaces.toolkit.Event.class.getClassLoader());
		extras.putParcelable("notification_event", newEvent);
		// The broadcast goes out before the insert, so listeners receive it even when the insert
		// later fails.
		CommonUtil.Broadcasts.sendBroadcast(authority + newEvent.name(), extras);
		
		// set up the values to be inserted
		ContentValues model = ((VirtuosoEvent) event).getContentValues();
		// The settings user id replaces any user_id already present in the event's values.
		model.put("user_id", settings.getUserId());	

		String eventProvider = event.provider();
		if(TextUtils.isEmpty(eventProvider))
		{
			// When the event names no provider, the registry's "provider" value is stored instead.
			eventProvider = registry.get("provider");
		}
		
		model.put("provider", eventProvider);
		
		// Any insert exception is logged and swallowed, and the method returns null.
		try {
			created = contentResolver.insert(Event.EventColumns.CONTENT_URI(authority), model);
		} catch (Exception e) {
			CnCLogger.Log.e("Failed to insert event in to db.", e);
		}
		return created;
	}
	
	/**
	 * Delete the events to a specified ID
	 * @param maxId the maximum ID of an event to delete
	 */
	public void deleteEventsTo(int maxId)
	{
		// The bound is inclusive: maxId 42 removes every row whose _id is 1 through 42. The int is
		// concatenated straight into the selection, so no selection arguments are needed.
		int deleted = contentResolver.delete(Event.EventColumns.CONTENT_URI(authority), 
				"_id<=" + maxId, null);
		CnCLogger.Log.i("Deleted: " + deleted);
	}
	
	/**
	 * Delete the events to a specified timestamp
	 * @param maxTs the max timestamp 
	 */
	public void deleteEventsToTimeStamp(long maxTs)
	{
		// Inclusive bound on the stored timeStamp column, so rows with a timestamp equal to maxTs
		// are removed too.
		int deleted = contentResolver.delete(Event.EventColumns.CONTENT_URI(authority), 
				"timeStamp<=" + maxTs, null);
		CnCLogger.Log.i("Deleted: " + deleted);
	}
	
	/**
	 * Delete all events
	 */
	public void deleteAllEvents()
	{
		// A null selection deletes every row in the events table.
		int deleted = contentResolver.delete(Event.EventColumns.CONTENT_URI(authority), 
				null, null);
		CnCLogger.Log.i("Deleted: " + deleted);
	}
	/**
	 * Gets the list of events
	 */
	public List<IVirtuosoEvent> getEvents() {
		// Stays empty when the query returns a null cursor or no rows.
		List<IVirtuosoEvent> events = new ArrayList<IVirtuosoEvent>();
		Cursor cursor = null;
		try {
			// Rows come back oldest-id first, so the last element carries the largest id, which is
			// the value deleteEventsTo expects.
			cursor = contentResolver.query(Event.EventColumns.CONTENT_URI(authority), 
					null, 
					null, 
					null, "_id ASC");
			if (cursor != null) {
				// Column indexes are looked up once here and reused for every row.
				int keyCol = cursor.getColumnIndex("_id");
				int tsCol = cursor.getColumnIndex("timeStamp");
				int nameCol = cursor.getColumnIndex("eventName");
				int assetIdCol = cursor.getColumnIndex("assetId");
				int stringDataCol = cursor.getColumnIndex("stringData");
				int numericDataCol = cursor.getColumnIndex("numericData");
				int hasNumericDataCol = cursor.getColumnIndex("hasNumericData");
				int bearerCol = cursor.getColumnIndex("bearer");
				int customCol = cursor.getColumnIndex("custom");
				int providerCol = cursor.getColumnIndex("provider");
				int userIdCol = cursor.getColumnIndex("user_id");
				int assetUuidCol = cursor.getColumnIndex("assetUuid");
				int appStateCol = cursor.getColumnIndex("appState");
				int eventUuidCol = cursor.getColumnIndex("eventUuid");
				IVirtuosoEvent event;
				while (cursor.moveToNext()) {
					boolean custom= false;
					// The custom and hasNumericData flags are stored as integers, and any non-zero
					// value counts as true.
					if (cursor.getInt(customCol) !=0) {
						custom = true;
					}
					boolean hasNumeric = false;
					if (cursor.getInt(hasNumericDataCol) != 0) {
						hasNumeric = true;
					}
					int id = cursor.getInt(keyCol);
					
					//build the event object
					try {
						// Numeric events use the overload that takes the long value. Their string
						// data is attached afterwards through IEngVEvent, and only when it is
						// non-empty.
						if (hasNumeric)
						{
							event = InternalEventFactory.virtuosoEvent(String.valueOf(id), 
									cursor.getLong(tsCol), 
									cursor.getString(nameCol), 
									cursor.getString(assetIdCol), 
									cursor.getLong(numericDataCol), 
									cursor.getString(bearerCol), 
									custom, 
									cursor.getString(providerCol), 
									cursor.getString(userIdCol), 
									cursor.getString(assetUuidCol),
									cursor.getString(appStateCol),
									cursor.getString(eventUuidCol));
							
							String data =  cursor.getString(stringDataCol);
							if(data != null && data.length() >0)
							{
								((IEngVEvent)event).setData(data);
							}
						}
						else {
							// Events without numeric data pass the string data straight to the
							// factory, null included.
							event = InternalEventFactory.virtuosoEvent(String.valueOf(id), 
									cursor.getLong(tsCol), 
									cursor.getString(nameCol), 
									cursor.getString(assetIdCol), 
									cursor.getString(stringDataCol),
									cursor.getString(bearerCol), 
									custom, 
									cursor.getString(providerCol), 
									cursor.getString(userIdCol), 
									cursor.getString(assetUuidCol),
									cursor.getString(appStateCol),
									cursor.getString(eventUuidCol));
						}
					} catch (UnsupportedException e) {
						// We should not reach this point, if we do then we have a logic issue
						throw new RuntimeException("Backplane Events are not supported should not be any need to get a listing of them");
					}
	
					events.add(event);
				}
			}
		}
		finally {
			// Runs on every exit path, including the RuntimeException thrown from the loop, so the
			// cursor is always closed.
			if (cursor != null)
				cursor.close();
		}
		return events;
	}
}
