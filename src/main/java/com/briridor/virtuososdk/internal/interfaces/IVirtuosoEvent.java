package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;
import android.os.Parcelable;

import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * @exclude
 */
public interface IVirtuosoEvent extends Parcelable
{
	/**
	 * Stores the event.
	 * @param context to use in write.
	 * @return true if saved.
	 */
	boolean save(Context context);

	/**
	 * @return the event id
	 */
	public String eventid();

	/**
	 * @return The event type
	 */
	public String name();

	/**
	 * @return The associated asset id if present
	 */
	public String assetId();

	/**
	 * @return The associated asset uuid if present
	 */
	public String assetUuid();

	/**
	 * @return the timestamp
	 */
	public long timestamp();

	/**
	 * @return A string representation of the event data if any
	 */
	public String stringData();

	/**
	 * @return A long representation of the event data if any
	 */
	public long numericData();

	/**
	 * @return true if event has numeric data
	 */
	public boolean hasNumericData();

	/**
	 * @return true if the event is custom
	 */
	public boolean custom();

	/**
	 * @return the bearer where event took place.
	 */
	public String bearer();

	/**
	 * @return the provider of the event.
	 */
	public String provider();


    /**
     * @return the unique identifier for the event.
     */
    public String eventUuid();


	/**
	 * @return the app state at time of event.
	 */
	String appState();

	/**
	 * Parcelable types must expose a static CREATOR. Interface fields are implicitly public static
	 * final, so this one field sends the reading of every event from a Parcel to
	 * InterfaceFactory.EVENT_CREATOR.
	 */
	public static final Parcelable.Creator<IVirtuosoEvent> CREATOR = InterfaceFactory.EVENT_CREATOR;

}
