/*
 * Type token for an IParseJsonListener of EventsResponse of Event; the constructor ignores its
 * module argument.
 */
package app.football.events;

import com.belsanex.football.RoboGuiceModule;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.service.IParseJsonListener;
import com.google.inject.TypeLiteral;

public class EventsTypeLiteral extends TypeLiteral<IParseJsonListener<EventsResponse<Event>>> {
    public EventsTypeLiteral(RoboGuiceModule module) {
    }
}
