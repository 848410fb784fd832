/*
 * Uploads stored events to "client/logevents". getHeader turns every event returned by
 * EventInstance into JSON inside an "events" array and records the highest numeric event id. On
 * success handleResponse asks EventInstance to delete events up to that id. On failure only reason
 * codes -8 and -9 are passed to handleFailure, and the events are kept.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEvents extends Request {
    /**
     * Highest event id put into the last header, or -1 when no events were read.
     */
    private int lastEventId;

    public LogEvents(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/logevents";
    }

    @Override
    protected String category() {
        return "Analytics";
    }

    @Override
    public Response execute(Context context, Bundle extras) {
        requestFlags = baseFlags;
        return super.execute(context, extras);
    }

    @Override
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject headerJson = super.getHeader(context, extras);
        try {
            // An empty event list still yields an empty "events" array; this request never sets
            // skipRequest.
            headerJson.put("events", buildEventsArray(context, authority));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerJson;
    }

    private JSONArray buildEventsArray(Context context, String uuid) {
        JSONArray events = new JSONArray();
        EventInstance eventinstance = new EventInstance(context, uuid);
        List<IVirtuosoEvent> eventList = eventinstance.getEvents();
        IVirtuosoEvent event;
        // Reset on each build so the later delete matches only this header's events.
        this.lastEventId = -1;
        for (IVirtuosoEvent virtuosoEvent : eventList) {
            event = virtuosoEvent;
            VirtuosoEvent virtuosoEventObj = (VirtuosoEvent) event;
            events.put(virtuosoEventObj.toJson());
            // Event ids are strings parsed as ints. A non-numeric id throws NumberFormatException,
            // which the JSONException catch in getHeader does not handle.
            int id = Integer.parseInt(event.eventid());
            if (id > lastEventId) {
                lastEventId = id;
            }
        }
        return events;
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        Bundle result = new Bundle();
        result.putBoolean("did_fail", !isSuccess(response));
        result.putInt("failure_reason_code", failureReasonCode(response));
        if (isSuccess(response)) {
            try {
                CnCLogger.Log.d("backplane event Response: " + response.toString(1));
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response",e);
            }
            // Passes lastEventId, which is -1 when no events were sent.
            new EventInstance(context, authority).deleteEventsTo(lastEventId);
        } else {
            int reason = failureReasonCode(response);
            // Only reason codes -8 and -9 go to handleFailure; other failures are left alone here.
            if (-8 == reason || -9 == reason) {
                handleFailure(response, true);
            }
        }
        return true;
    }
}
