/*
 * Holds one device entry from a backplane answer and carries it between processes as a Parcelable.
 * The JSON constructor reads the fields with optString and optBoolean. The parcel constructor and
 * writeToParcel must handle the same fields in the same order, with booleans as 0 or 1 ints, or
 * every later value shifts. The current flag never comes from the JSON: it starts false, only
 * markCurrent sets it, and it is kept across parcelling because writeToParcel writes it.
 */
package com.briridor.virtuososdk.backplane;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IBackplaneDevice;

import org.json.JSONObject;

/**
 * A device of the user, read from a backplane answer.
 */
public class Device implements IBackplaneDevice {

    private final String id;
    private final String externalId;
    private final String nickname;
    private final String model;
    private final String version;
    private final String clientVersion;
    private final String protocol;
    private final boolean downloadEnabled;
    /**
     * Not final, because markCurrent sets it after construction.
     */
    private boolean current;

    public Device(JSONObject json) {
        // optString without a fallback gives the empty string for a missing device_id, while the
        // fields below fall back to null.
        id = json.optString("device_id");
        externalId = json.optString("external_device_id", null);
        nickname = json.optString("nickname", null);
        model = json.optString("device_model", null);
        version = json.optString("device_version", null);
        clientVersion = json.optString("client_version", null);
        protocol = json.optString("protocol_version", null);
        // False when the key is missing or not a boolean.
        downloadEnabled = json.optBoolean("download_enabled");
    }

    private Device(Parcel in) {
        id = in.readString();
        externalId = in.readString();
        nickname = in.readString();
        model = in.readString();
        version = in.readString();
        clientVersion = in.readString();
        protocol = in.readString();
        // The last two ints are read back in the order writeToParcel wrote them: downloadEnabled,
        // then current.
        downloadEnabled = in.readInt() != 0;
        current = in.readInt() != 0;
    }

    void markCurrent() {
        current = true;
    }

    @Override public String id() { return id; }
    @Override public String externalId() { return externalId; }
    @Override public String deviceModel() { return model; }
    @Override public String deviceVersion() { return version; }
    @Override public String clientVersion() { return clientVersion; }
    @Override public String deviceProtocol() { return protocol; }
    @Override public boolean isCurrentDevice() { return current; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(externalId);
        dest.writeString(nickname);
        dest.writeString(model);
        dest.writeString(version);
        dest.writeString(clientVersion);
        dest.writeString(protocol);
        dest.writeInt(downloadEnabled ? 1 : 0);
        dest.writeInt(current ? 1 : 0);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild Device objects, through the private parcel
     * constructor.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
