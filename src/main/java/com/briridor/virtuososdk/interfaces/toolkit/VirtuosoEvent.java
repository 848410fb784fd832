package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public class representing an Analytic Event. <p>
 * Every event has a name and a unique id and can optionally have extended data associated with it.
 * </p>
 */
public class VirtuosoEvent implements IEngVEvent {

    private String  eventId;
    private long    timestamp;
    private String  name;
    private long    numericData;
    private String  assetId;
    private String  stringData;
    private String  bearer;
    private boolean hasNumericData;
    private boolean custom = false;
    private String  provider;
    private String userId;
    private String assetUuid;
    private String appState;
    private String eventUuid;

    // instance variable to pass assetId which might be for an asset not already in the db
    private int assetIndex = -1;

    /**
     * Fields are read in the exact order writeToParcel writes them, so any change to either method
     * must be made to both.
     */
    public VirtuosoEvent (Parcel in) {
        readFromParcel(in);
    }

    /**
     * Rebuilds an existing event that already has an id. This form always marks the event as
     * carrying numeric data.
     */
    public VirtuosoEvent (String aEventId, long aTimeStamp, String aName, String aAssetId, long aNumericData, String aBearer, boolean aCustom, String aProvider, String user_id, String assetUuid, String appState, String eventUuid) {
        if (aEventId == null) {
            throw new IllegalArgumentException("Cannot create a previous event without an id");
        }
        eventId = aEventId;
        timestamp = aTimeStamp;
        name = aName;
        assetId = aAssetId;
        bearer = aBearer;
        custom = aCustom;
        numericData = aNumericData;
        hasNumericData = true;
        provider = aProvider;
        this.userId = user_id;
        this.assetUuid = assetUuid;
        this.appState = appState;
        this.eventUuid = eventUuid;
    }

    /**
     * Same as the numeric form, but stores string data and leaves hasNumericData false.
     */
    public VirtuosoEvent(String aEventId, long aTimeStamp, String aName, String aAssetId, String aStringData, String aBearer, boolean aCustom, String aProvider, String user_id, String assetUuid,String appState, String eventUuid) {
        if (aEventId == null) {
            throw new IllegalArgumentException("Cannot create a previous event without an id");
        }
        eventId = aEventId;
        timestamp = aTimeStamp;
        name = aName;
        assetId = aAssetId;
        bearer = aBearer;
        custom = aCustom;
        stringData = aStringData;
        hasNumericData = false;
        provider = aProvider;
        this.userId = user_id;
        this.assetUuid = assetUuid;
        this.appState = appState;
        this.eventUuid = eventUuid;
    }

    /**
     * Create a new Accumulator Event
     * @param aName     The name of the event
     * @param aAssetId  The id of the asset to which this event relates
     * @param aAssetUuid The UUID of the asset to which this event relates - perfered over asset id
     * @param aBearer   The bearer for the asset is known, can be null, in which case it will attempt to
     *                  set it automatically
     * @param context Context used for collecting android specific data such as NetworkInfo
     */
    public VirtuosoEvent(String aName, String aAssetId, String aAssetUuid, String aBearer, Context context)
    {
        // Builds a new event with no id yet and a fresh random eventUuid.
        Log.d("VIRTUOSOEVENT"," create new event instance with name: " + aName + " asset: " + aAssetId + "::" +
                aAssetUuid + " bearer: " + aBearer);
        eventId = null;
        name = aName;
        assetId = aAssetId;
        assetUuid = aAssetUuid;
        eventUuid = UUID.randomUUID().toString();
        String authority = CommonUtil.getAuthority(context);
        // Uses the shared clock when an authority is known, else the device clock, in
        // milliseconds.
        timestamp = TextUtils.isEmpty(authority) ? System.currentTimeMillis() : VirtuosoClock.getInstance(context, authority).reloadIfNeeded().time();
        bearer = aBearer;
        appState = CommonUtil.getAppState();

        // With no context, a null bearer stays null so that checkBearer can fill it later. A
        // bearer passed in is never replaced.
        if (context != null && aBearer == null)
        {
            bearer = "none";
            if (CommonUtil.NetworkHelpers.isConnected(context))
            {
                bearer = CommonUtil.NetworkHelpers.isCell(context)?"cellular":"wifi";
            }
        }
    }

    /**
     * Create a new event with no name or asset
     */
    public VirtuosoEvent ()
    {
        // A null name and asset still produce a timestamp, an eventUuid and, if a context is
        // available, a bearer.
        this(null, null, null, null);
    }

    /**
     * Create a new Accumulating Event with the specified name and asset id
     * @param aName The name of the new Accumulating Event
     * @param aAssetId The asset id of the new Accumulating Event
     */
    public VirtuosoEvent (String aName, String aAssetId)
    {
        this(aName, aAssetId, null, null);
    }

    /**
     * Create a new Accumulating Event using the application context
     * @param aName     The name of the event
     * @param aAssetId  The id of the asset to which this event relates
     * @param aAssetUuid The UUID of the asset to which this event relates
     * @param aBearer   The bearer, can be null
     */
    public VirtuosoEvent (String aName, String aAssetId, String aAssetUuid, String aBearer)
    {
        this(aName, aAssetId, aAssetUuid, aBearer, CommonUtil.getApplicationContext());
    }

    /**
     * Fills the bearer only while it is null. It becomes "none" when there is no context or no
     * connection, so a set bearer is never overwritten.
     */
    @Override
    public void checkBearer()
    {
        if (bearer != null)
            return;
        bearer = "none";
        Context context = CommonUtil.getApplicationContext();
        if (context != null)
        {
            if (CommonUtil.NetworkHelpers.isConnected(context))
            {
                bearer = CommonUtil.NetworkHelpers.isCell(context)?"cellular":"wifi";
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents () {
        return 0;
    }

    /**
     * Mirrors writeToParcel field for field. assetIndex is not parcelled, so it resets to -1 on
     * the receiving side.
     */
    protected void readFromParcel (Parcel in) {
        eventId = readStringProperty(in);
        timestamp = in.readLong();
        name = readStringProperty(in);
        assetId = readStringProperty(in);
        stringData = readStringProperty(in);
        bearer = readStringProperty(in);
        numericData = in.readLong();
        hasNumericData = in.readInt() != 0;
        custom = in.readInt() != 0;
        provider = readStringProperty(in);
        userId = readStringProperty(in);
        assetUuid = readStringProperty(in);
        appState = readStringProperty(in);
        eventUuid = readStringProperty(in);
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeStringProperty(dest, eventId);
        dest.writeLong(timestamp);
        writeStringProperty(dest, name);
        writeStringProperty(dest, assetId);
        writeStringProperty(dest, stringData);
        writeStringProperty(dest, bearer);
        dest.writeLong(numericData);
        dest.writeInt(hasNumericData?1:0);
        dest.writeInt(custom?1:0);
        writeStringProperty(dest, provider);
        writeStringProperty(dest, userId);
        writeStringProperty(dest, assetUuid);
        writeStringProperty(dest, appState);
        writeStringProperty(dest, eventUuid);
    }

    /**
     * Null is written as the text "null" and turned back into null by readStringProperty.
     */
    public void writeStringProperty(Parcel out, String aProperty)
    {
        // write null as string "null"
        if (aProperty == null)
        {
            aProperty = "null";
        }
        out.writeString(aProperty);
    }

    public String readStringProperty(Parcel in)
    {
        String rc = in.readString();
        // Any value equal to "null" in any case comes back as null, including a real string
        // "NULL".
        return rc.equalsIgnoreCase("null")?null:rc;
    }

    /** {@inheritDoc} */
    @Override
    public String eventid () {
        return eventId;
    }

    /** {@inheritDoc} */
    @Override
    public long timestamp () { return timestamp; }

    /** {@inheritDoc} */
    @Override
    public String name () {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public String assetId () { return assetId; }

    /** {@inheritDoc} */
    @Override
    public String stringData () {
        return stringData;
    }

    /** {@inheritDoc} */
    @Override
    public String bearer () {
        return bearer;
    }

    /** {@inheritDoc} */
    @Override
    public long numericData () {
        return numericData;
    }

    /** {@inheritDoc} */
    @Override
    public boolean custom () { return custom;}

    /** {@inheritDoc} */
    @Override
    public boolean hasNumericData () {
        return hasNumericData;
    }

    /** {@inheritDoc} */
    @Override
    public void setName (String aName) {
        name = aName;
    }

    /** {@inheritDoc} */
    @Override
    public void setAssetId (String aAssetId) {
        assetId = aAssetId;
    }

    /** {@inheritDoc} */
    @Override
    public IEngVEvent setAssetId(int id){
        // Only records the index for save to look up. It does not change assetId.
        assetIndex = id;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public IEngVEvent setAssetUuId(String uuid){
        assetUuid = uuid;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void setData (String aData) {
        // Does not clear hasNumericData, so an event can carry both numeric and string data.
        stringData = aData;
    }

    /** {@inheritDoc} */
    @Override
    public void setData (long aData) {
        numericData = aData;
        hasNumericData = true;
    }

    /** {@inheritDoc} */
    @Override
    public void setCustom () { custom = true;}

    @Override
    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    @Override
    public String provider()
    {
        return provider;
    }

    @Override
    public String assetUuid() { return assetUuid; }

    @Override
    public String appState() { return appState; }

    @Override
    public String eventUuid() { return eventUuid; }

    /**
     * Builds the upload form. A JSONException is only logged, so the object may come back partly
     * filled.
     */
    public JSONObject toJson()
    {
        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put("event_name", name);
            // event_data appears only when there is numeric data or non-empty string data. It then
            // holds lData, sData or both.
            if (hasNumericData || (stringData != null && stringData.length() > 0))
            {
                JSONObject dataObject = new JSONObject();
                if (hasNumericData)
                    dataObject.put("lData", numericData);
                if (stringData != null && stringData.length() > 0)
                    dataObject.put("sData", stringData);
                jObject.put("event_data", dataObject);
            }
            jObject.put("event_custom", custom);
            // Putting a null value removes the key in org.json, so a null bearer, asset id, uuid
            // or app state is left out.
            jObject.put("bearer", bearer);
            jObject.put("asset_id", assetId);
            jObject.put("timestamp", timestamp);
            // A missing user id is sent as "empty_event_user" rather than being omitted.
            jObject.put("user_id", userIdOrDefault());
            jObject.put("uuid",eventUuid);
            if (!TextUtils.isEmpty(provider)) {
                jObject.put("provider", provider);
            }
            if (!TextUtils.isEmpty(assetUuid)) {
                jObject.put("asset_uuid", assetUuid);
            }
            jObject.put("operating_system", "android");
            jObject.put("application_state", appState);
            jObject.put("device_type", CommonUtil.getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    private String userIdOrDefault(){
        return userId == null ? "empty_event_user" : userId;
    }

    @Override
    public boolean save(Context context)
    {
        return save(context, CommonUtil.getAuthority(context));
    }

    /**
     * Returns true only if the event was stored. Play events can be refused before storing.
     */
    @Override
    public boolean save(Context context, String authority) {
        // playback_initiated and play_start have additional workloads to verify
        // and update the 'first played time' of an asset
        if("playback_initiated".equalsIgnoreCase(name) ||
                "play_start".equalsIgnoreCase(name)){

            Assets assets = new Assets(context, authority);
            IEngVAsset asset = null;
            // check to see if the asset has been provided via index or via uuid
            // if neither has been set, check to see if designated by assetId instead
            if(assetIndex>0){
                IIdentifier identifier = assets.get(assetIndex);
                asset = identifier == null ? null : (IEngVAsset)identifier;
            } else if (assetUuid != null){
                IIdentifier identifier = assets.get(assetUuid);
                asset = identifier == null ? null : (IEngVAsset)identifier;
            }
            // Also covers an index or UUID that was given but matched no asset.
            if (asset == null) {
                List<IIdentifier> list = assets.getByAssetId(assetId);
                if (!list.isEmpty()) {
                    asset = (IEngVAsset) list.get(0);
                }
            }
            // If unable to retrieve the live asset, do not attempt to post or change First Play time
            if (asset == null){
                return false;
            }

            // First play time is kept in seconds, while event timestamps are in milliseconds.
            long firstPlayTimeSeconds = VirtuosoClock.getInstance(context,authority).reloadIfNeeded().timeInSeconds();
            // start the processing
            if(asset.getFirstPlayTime() <=0)
            {
                // update time for asset
                asset.setFirstPlayTime(firstPlayTimeSeconds);
                assets.update(asset);
                // run expiry to schedule next notification
                ExpiryWorker.scheduleNextExpiry();
            } else {
                // first play time already set, need to validate timestamp before accepting event
                // device event is only valid if it takes place within 20 seconds of setting first playtime
                if("playback_initiated".equalsIgnoreCase(name)) {
                    // check that it's actually been set in the last 20 seconds.
                    if (Math.abs(firstPlayTimeSeconds - asset.getFirstPlayTime()) > 20) {
                        // reject the event as it's too old to be relevant
                        return false;
                    }
                }
            }
        }
        // add the event
        EventInstance events = new EventInstance(context, authority);
        // An add that returns null counts as a failed save.
        return events.addEvent(this) != null;
    }

    /**
     * Null string data, bearer and asset UUID are stored as empty strings. user_id, appState and
     * eventUuid may be stored as null.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("eventName",  		     name);
        values.put("assetId",     		     assetId);
        values.put("stringData", 	     	 (TextUtils.isEmpty(stringData) ? "" : stringData));
        values.put("numericData",           numericData);
        values.put("hasNumericData",        (hasNumericData ? 1 : 0));
        values.put("bearer",                (TextUtils.isEmpty(bearer) ? "" : bearer));
        values.put("custom",                (custom ? 1 : 0));
        // A timestamp of zero or less is replaced by the current time when the values are built,
        // not when the event was created.
        values.put("timeStamp",             (timestamp > 0 ? timestamp : System.currentTimeMillis()));
        values.put("user_id", userId);
        values.put("assetUuid",(TextUtils.isEmpty(assetUuid) ? "" : assetUuid));
        values.put("appState", appState);
        values.put("eventUuid",eventUuid);
        return values;
    }

    public static final Parcelable.Creator<IVirtuosoEvent> CREATOR = new Parcelable.Creator<IVirtuosoEvent>() {
        @Override
        public VirtuosoEvent createFromParcel(Parcel source) {
            return new VirtuosoEvent(source);
        }
        @Override
        public VirtuosoEvent[] newArray(int size) {
            return new VirtuosoEvent[size];
        }
    };
}
