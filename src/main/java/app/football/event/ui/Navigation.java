package app.football.event.ui;

import app.data.GuidItem;
import app.helper.CircularList;
import app.text.MessageBuilder;

import com.belsanex.shared.Data.Event;
import com.belsanex.shared.util.Guid;

import java.io.Serializable;

/**
 * 
 * A Navigation object represents a screen together with its event.
 */
public class Navigation implements Serializable, CircularList.Element, GuidItem {

	/** The class of the screen. */
	public final Class<?> uiClass;

	/** The event. */
	public final Event event;

	/** A readonly GUID to uniquely identify the object. */
	public final Guid guid = Guid.randomGuid();
	
	public Navigation(final Class<?> uiClass, final Event event) {
		this.uiClass = uiClass;
		this.event = event;
	}
	
	/**
	 * Returns a COPY of the internal GUID.
	 * 
	 * @return A GUID object identical to the internal GUID.
	 */
	public Guid getGuid() {
		// Hands out a copy so callers cannot change the GUID that equals and hashCode rely on.
		return guid.copy();
	}
	
	@Override
	public boolean equals(final Object object) {
		// Identity is the random GUID only; two objects with the same screen and event are still
		// unequal.
		return (object instanceof Navigation) && ((Navigation) object).guid.equals(guid);
	}

	@Override
	public int hashCode() {
		return guid.hashCode();
	}

	@Override
	public String toString() {
		// Only the screen class is printed; the event is left out.
		return MessageBuilder.start("Navigation { mUiClass: ").append(uiClass.getSimpleName()).append(", ... } ").toString();
	}

}
