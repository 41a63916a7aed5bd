package com.belsanex.shared.service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import app.network.EventsListenerType;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.PagedAPIResponse;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.enums.IEventType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Locale;

import roboguice.RoboGuice;

/**
 * Turns an events service response into typed Event objects, and chooses each class by its
 * EventType string.
 */
@Keep()
@Instrumented
public final class ParseEventListener implements IParseJsonListener<EventsResponse<Event>> {
    public static final String TAG = "ds.sh.ParseEventListnr";

    /** The event type factory */
    public final IEventFactory eventFactory;

    /**
     * Creates the listener.
     * @param eventFactory The event type factory.
     */
    @SuppressWarnings("JavadocReference")
    @Deprecated
    @Inject
    public ParseEventListener(IEventFactory eventFactory) {
        this.eventFactory = eventFactory;
    }

    /**
     * Gets an event listener instance.
     * @param context The context.
     * @return The event listener.
     */
    public static ParseEventListener getInstanceParseEventListener(Context context) {
        // The injector lookup needs a context, so a null one fails here.
        if(context == null){
            throw new IllegalArgumentException("Context can not be null.");
        }

        // Resolved through the injector with the generic key, so the injected event factory is
        // supplied.
        return (ParseEventListener) RoboGuice.getInjector(context).getInstance(Key.get(new EventsListenerType()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EventsResponse<Event> onParse(String response) throws JsonSyntaxException {
        final EventsResponse<Event> eventResponse = new EventsResponse<>();
        final Gson gson = RoboGuice.getInjector(App.mContext).getInstance(Gson.class);

        // Get the service response data
        final JsonObject top = JsonParser.parseString(response).getAsJsonObject();
        // The status and the paging come from the top-level object; the events are parsed
        // separately below.
        final PagedAPIResponse baseResponse = gson.fromJson(top, PagedAPIResponse.class);
        eventResponse.setResponseStatus(baseResponse.getResponseStatus());
        eventResponse.Page = baseResponse.Page;
        eventResponse.PageSize = baseResponse.PageSize;
        eventResponse.PageCount = baseResponse.PageCount;
        eventResponse.TotalCount = baseResponse.TotalCount;

        // Get the events from the response
        JsonElement elements = top.get("GameEvents");
        // A response with no GameEvents leaves the GameEvents list unset (null), not empty.
        if(elements == null || elements.isJsonNull()){
            return eventResponse;
        }
        final JsonArray arrayOfEvents = elements.getAsJsonArray();

        // Determine each event type and create the object
        eventResponse.GameEvents = new ArrayList<>(arrayOfEvents.size());
        for(JsonElement eventWrapper : arrayOfEvents){
            // {GameEvent:{[Event Data]}}

            // Each event object must be wrapped in an "GameEvent" object
            final JsonObject eventObject = eventWrapper.getAsJsonObject();
            // A wrapper with no GameEvent entry is skipped, so the other events still parse.
            if(eventObject == null || eventObject.get("GameEvent") == null){
                Log.e(TAG, "Event with missing data");
                continue;
            }

            // The event JSON object is the "GameEvent" field
            final JsonObject event = eventObject.get("GameEvent").getAsJsonObject();

            // Get the type and create the proper object
            final JsonElement typeElement = event.get("EventType");
            if(typeElement == null){
                Log.e(TAG, "Event with missing type");
                continue;
            }
            final String typeName = typeElement.getAsString();
            // EventType.None marks a type name that the factory does not know.
            final IEventType eventType = this.eventFactory.getByStringType(typeName);

            // Was the event type not found or is not supported?
            if(EventType.None.equals(eventType)) {
                Log.e(TAG, "Ignoring/skipping unknown event type: " + typeName);
                continue;
            }

            // Known types without a data class are skipped as well.
            if(eventType.getDataType() == null) {
                Log.e(TAG, "Event type is not supported: " + typeName);
                continue;
            }

            try {
                final Event eventDataObject = gson.fromJson(event, eventType.getDataType());
                eventResponse.GameEvents.add(eventDataObject);
            } catch (JsonSyntaxException syntaxException) {
                Log.e(TAG, String.format(Locale.US, "Could not parse event type %s/%s. Message: \"%s\"\n Data: %s", typeName, eventType.getType(), syntaxException.getMessage(), event.toString()));
                // A single malformed event fails the whole parse, after its data has been logged.
                throw syntaxException;
            }
        }

        return eventResponse;
    }
}
