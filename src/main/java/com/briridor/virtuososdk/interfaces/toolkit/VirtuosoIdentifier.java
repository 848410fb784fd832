package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;

import com.briridor.virtuososdk.internal.interfaces.IEngVIdentifier;

import java.util.UUID;

/**
 * What every stored item has: its row id, a uuid, its type (1 file, 4 segmented asset, 5 feed,
 * 9 ad) and subtype, and the authority of the provider that stores it.
 */
public class VirtuosoIdentifier implements IEngVIdentifier {

	protected int id = -1;
	protected String uuid;
	protected int type;
	/** The subtype, for example the kind of a segmented asset. */
	protected int contentType;
	protected String clientAuthority;

	protected VirtuosoIdentifier(int type, int contentType) {
		this.type = type;
		this.contentType = contentType;
		this.uuid = UUID.randomUUID().toString();
	}

	VirtuosoIdentifier(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String clientProviderAuth() {
		return clientAuthority;
	}

	@Override
	public void setClientProviderAuth(String authority) {
		clientAuthority = authority;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields in the order {@link #writeToParcel} writes them; the type comes first so
	 * that {@link InterfaceFactory#IDENTIFIER_CREATOR} can tell the kinds apart.
	 */
	protected void readFromParcel(Parcel parcel) {
		type = parcel.readInt();
		contentType = parcel.readInt();
		id = parcel.readInt();
		uuid = readStringProperty(parcel);
		clientAuthority = readStringProperty(parcel);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeInt(contentType);
		parcel.writeInt(id);
		writeStringProperty(parcel, uuid);
		writeStringProperty(parcel, clientAuthority);
	}

	/**
	 * Null is written as the text "null".
	 */
	public void writeStringProperty(Parcel out, String aProperty) {
		out.writeString(aProperty == null ? "null" : aProperty);
	}

	public String readStringProperty(Parcel in) {
		String value = in.readString();
		return value == null || value.equalsIgnoreCase("null") ? null : value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ", uuid=" + uuid + ", type=" + type + "]";
	}
}
