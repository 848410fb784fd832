/*
 * Carries a copy of one analytics event's twelve values so that it can cross process boundaries.
 * The public constructor copies them from an IVirtuosoEvent, writeToParcel writes them in a fixed
 * order, and CREATOR rebuilds an Event by reading them back in that same order through the private
 * constructor. Every field is final, so an Event does not change once built.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;

/**
 * An analytics event as clients receive it in the engine's event broadcasts.
 */
public class Event implements IEvent, Parcelable {

	private final String uuid;
	private final long timestamp;
	private final String assetId;
	private final String assetUuid;
	private final String name;
	private final String provider;
	private final String bearer;
	private final boolean custom;
	/**
	 * hasNumericData tells whether numericData holds a value, but numericData is still copied and
	 * parcelled either way.
	 */
	private final boolean hasNumericData;
	private final long numericData;
	private final String appState;
	private final String stringData;

	public Event(IVirtuosoEvent event) {
		uuid = event.eventUuid();
		timestamp = event.timestamp();
		assetId = event.assetId();
		assetUuid = event.assetUuid();
		name = event.name();
		provider = event.provider();
		bearer = event.bearer();
		custom = event.custom();
		hasNumericData = event.hasNumericData();
		numericData = event.numericData();
		appState = event.appState();
		stringData = event.stringData();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one method without the other misaligns every later read.
	 */
	private Event(Parcel in) {
		uuid = in.readString();
		timestamp = in.readLong();
		assetId = in.readString();
		assetUuid = in.readString();
		name = in.readString();
		provider = in.readString();
		bearer = in.readString();
		// Booleans travel as ints: any nonzero value reads as true, matching the 1 or 0 that
		// writeToParcel writes.
		custom = in.readInt() != 0;
		hasNumericData = in.readInt() != 0;
		numericData = in.readLong();
		appState = in.readString();
		stringData = in.readString();
	}

	@Override public String uuid() { return uuid; }
	@Override public long timestamp() { return timestamp; }
	@Override public String assetId() { return assetId; }
	@Override public String assetUuid() { return assetUuid; }
	@Override public String name() { return name; }
	@Override public String provider() { return provider; }
	@Override public String bearer() { return bearer; }
	@Override public boolean custom() { return custom; }
	@Override public boolean hasNumericData() { return hasNumericData; }
	@Override public long numericData() { return numericData; }
	@Override public String appState() { return appState; }
	@Override public String stringData() { return stringData; }

	@Override
	public int describeContents() {
		// Zero: no special content such as a file descriptor is flagged for this parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeLong(timestamp);
		dest.writeString(assetId);
		dest.writeString(assetUuid);
		dest.writeString(name);
		dest.writeString(provider);
		dest.writeString(bearer);
		dest.writeInt(custom ? 1 : 0);
		dest.writeInt(hasNumericData ? 1 : 0);
		dest.writeLong(numericData);
		dest.writeString(appState);
		dest.writeString(stringData);
	}

	/**
	 * Android uses this static field to rebuild an Event from a Parcel. newArray only allocates an
	 * empty array of the requested size.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
