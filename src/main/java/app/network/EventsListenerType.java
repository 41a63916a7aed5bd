package app.network;

import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.service.IParseJsonListener;
import com.google.inject.TypeLiteral;

/**
 * Generic type literal for a JSON listener of event responses.
 */
public final class EventsListenerType extends TypeLiteral<IParseJsonListener<EventsResponse<Event>>> {
}
