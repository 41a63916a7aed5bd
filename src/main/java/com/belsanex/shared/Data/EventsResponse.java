/*
 * Accumulates game events across pages. merge runs the base merge, takes the incoming paging
 * values and appends the incoming events, creating the list on first use sized to the incoming
 * count, so 25 events give capacity 25.
 */
package com.belsanex.shared.Data;

import java.util.ArrayList;
import java.util.List;

public class EventsResponse<T> extends PagedAPIResponse implements IEventsResponse {
    public List<T> GameEvents;

    public void merge(EventsResponse<T> eventsResponse) {
        List<T> list;
        super.merge(eventsResponse);
        this.Page = eventsResponse.Page;
        this.PageCount = eventsResponse.PageCount;
        this.PageSize = eventsResponse.PageSize;
        if (this.GameEvents == null) {
            int i = 0;
            list = eventsResponse.GameEvents;
            if (list != null) {
                i = list.size();
            }
            this.GameEvents = new ArrayList<>(i);
        }
        List<T> events = eventsResponse.GameEvents;
        if (events != null) {
            this.GameEvents.addAll(events);
        }
    }
}
