/*
 * Models an interception as a ball-carrier event that also keeps the interceptor's local id and
 * creator guid and a touchback flag. It moves these between SQLite rows, sync JSON and
 * play-by-play text. Besides its own fields, it reads, merges and writes the fumble,
 * fumbleWasLost, safety and touchdown values that its constructor passes to the base. The
 * interceptor id is resolved from the creator guid when it is null or -1, and the guid is
 * re-resolved when the server sends a different id. SendEventCommand posts the event through
 * FootballEventSender.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.football.sync.FootballEventSender;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IServiceResponse;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import roboguice.RoboGuice;

@Instrumented
public final class FootballInterceptionEvent extends FootballBallCarrierEvent {
	public static final String TAG = "ds.fb.InterceptionEvent";

	/**
	 * The object passed in must be a FootballInterceptionEvent, or the cast throws
	 * ClassCastException.
	 */
	public final class SendEventCommand implements Command {
		@Override
		public IServiceResponse execute(Object event) throws ServiceCallException {
			return FootballEventSender.postEvent((FootballInterceptionEvent) event);
		}
	}

	// FKs
	public Long interceptorId;
	// API child FK values
	public Guid interceptorCreatorGuid;
	// Fields
	public boolean touchback; // Touchback on interception
	// Constructors
	public FootballInterceptionEvent(Guid creatorGuid, Guid gameGuid, Double sortKey, long eventSortKey,
									 boolean isFumble, boolean fumbleWasLost,
		                             boolean isSafety, boolean isTD) {
		super(creatorGuid, gameGuid, sortKey, eventSortKey,
			isFumble, fumbleWasLost, isSafety, isTD);
	}
	public FootballInterceptionEvent() {}

	@Override
	public String GetEventJSONString(@NonNull Gson Adapter) throws ServiceCallException {
		String sEvent = super.GetEventJSONString(Adapter);
		// Add optionally set fields
		StringBuilder sb = new StringBuilder(512);
		sb.append(sEvent);
		// The interceptor check runs before Touchback and InterceptorId are appended to the base
		// JSON text.
		checkEventsForApiSpecificFks("interceptorId", "Interceptor", this.interceptorId, this.interceptorCreatorGuid, false);
		sb.append(",\"Touchback\": ").append(Adapter.toJson(this.touchback));
		// A null interceptor id is sent as 0.
		sb.append(",\"InterceptorId\": ").append(Adapter.toJson(this.interceptorId == null ? 0 : this.interceptorId));
		return sb.toString();
	}
	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		boolean isSet = super.ensureEventFkSet(db);
		// Null and -1 both count as missing, and the lookup runs only when an interceptor creator
		// guid is known.
		boolean isMissing = this.interceptorId == null || this.interceptorId == -1;
		if(isMissing && this.interceptorCreatorGuid != null) {
			this.interceptorId = Player.getPlayerIdByCreatorGuid(db, this.interceptorCreatorGuid);
			if(this.interceptorId != null)
				isSet = true;
		}
		return isSet;
	}
	@Override
	public int fillFromCursor(Cursor cursor, int offset) {
		// Base columns are read first; the columns here are found by name, so the offset passes
		// through unchanged.
		offset = super.fillFromCursor(cursor, offset);
		int fumbleIndex = cursor.getColumnIndexOrThrow("fumble");
		int fumbleWasLostIndex = cursor.getColumnIndexOrThrow("fumbleWasLost");
		int safetyIndex = cursor.getColumnIndexOrThrow("safety");
		int touchdownIndex = cursor.getColumnIndexOrThrow("touchdown");
		int touchbackIndex = cursor.getColumnIndexOrThrow("touchback");
		int interceptorCreatorGuidIndex = cursor.getColumnIndexOrThrow("interceptorCreatorGuid");
		int interceptorIdIndex = cursor.getColumnIndexOrThrow("interceptorId");
		// fumble, safety and touchdown may read back as null, while fumbleWasLost and touchback
		// default to false.
		this.fumble = DB.getBooleanOrNull(cursor, fumbleIndex);
		this.fumbleWasLost = DB.getBooleanOrDefault(cursor, fumbleWasLostIndex, false);
		this.safety = DB.getBooleanOrNull(cursor, safetyIndex);
		this.touchdown = DB.getBooleanOrNull(cursor, touchdownIndex);
		this.touchback = DB.getBooleanOrDefault(cursor, touchbackIndex, false);
		this.interceptorCreatorGuid = DB.getGuidOrNull(cursor, interceptorCreatorGuidIndex);
		this.interceptorId = DB.getLongOrNull(cursor, interceptorIdIndex);
		return offset;
	}
	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		return Player.getByCreatorGuid(db, this.interceptorCreatorGuid);
	}
	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		return null;
	}
	@Override
	public String getPlayDescription(GamePreference gamePref, Team homeTeam, Team awayTeam, Player defensivePlayer1,
			Player defensivePlayer2, boolean useJerseyNumber, boolean fullTeamName) {
		// A safety replaces the whole interception text with just the event type name.
		if(this.safety)
			return this.eventType.getName();
		// When the start and end yard lines match, the text reports no gain, such as ",
		// intercepted by <name> at 25 for no gain". The yard line is normalized through GameState,
		// which needs gamePref to be a FootballGamePreference for the cast to succeed.
		if(this.yardlineStart == this.yardlineEnd)
			return String.format(Locale.US, ", intercepted by %s at %d for no gain",
					getPlayDescriptionName(homeTeam, defensivePlayer1, useJerseyNumber, fullTeamName),
					GameState.normalizedYardline(
							(FootballGamePreference) gamePref, this.yardlineEnd));
		// Otherwise the yards gained and a result are added, with touchback checked before
		// touchdown. For example: ", intercepted by <name> at 30 for 12 yards for a touchdown".
		// With neither, the suffix is empty.
		return String.format(Locale.US, ", intercepted by %s at %d for %d yards %s",
				getPlayDescriptionName(homeTeam, defensivePlayer1, useJerseyNumber, fullTeamName),
				GameState.normalizedYardline(
						(FootballGamePreference) gamePref,
						this.yardlineEnd),
				this.getYardsGained(),
				this.touchback ?
					"for a touchback" :
					(this.Points > 0 ?
									"for a touchdown" :
									""));
	}
	@Override
	public int fillFromCursorEvent(Cursor cursor, int offset) {
		return this.fillFromCursor(cursor, offset);
	}
	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent footballEvent) {
		FootballInterceptionEvent newEvent = (FootballInterceptionEvent) footballEvent;
		// The ball-carrier flags and touchback are copied exactly as the server sent them, before
		// the interceptor is merged.
		this.fumble = newEvent.fumble;
		this.fumbleWasLost = newEvent.fumbleWasLost;
		this.safety = newEvent.safety;
		this.touchdown = newEvent.touchdown;
		this.touchback = newEvent.touchback;
		// The guid is looked up again only when the server's interceptor id differs or no guid is
		// held; a player missing locally leaves it null.
		if(newEvent.interceptorId != null)
			if(!newEvent.interceptorId.equals(this.interceptorId) || this.interceptorCreatorGuid == null) {
				SynchronizedObject p = Player.get(db, newEvent.interceptorId);
				this.interceptorCreatorGuid = p == null ? null : p.CreatorGuid;
			}
		// A null id from the server clears the local id while keeping the existing guid.
		this.interceptorId = newEvent.interceptorId;
	}
	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Base foreign keys are resolved before the values are built.
		ensureEventFkSet(db);
		ContentValues values = new ContentValues();
		// Shared event columns go in first, then the ball-carrier flags and interceptor columns,
		// with the guid stored as a string.
		insertOrUpdate(values);
		values.put("fumble", this.fumble);
		values.put("fumbleWasLost", this.fumbleWasLost);
		values.put("safety", this.safety);
		values.put("touchdown", this.touchdown);
		values.put("touchback", this.touchback);
		values.put("interceptorCreatorGuid", this.interceptorCreatorGuid == null ? null : this.interceptorCreatorGuid.toString());
		values.put("interceptorId", this.interceptorId);
		// The event factory is taken from the app-wide RoboGuice injector for the shared
		// insert-or-update.
		IEventFactory eventFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
		return insertOrUpdate(db, eventFactory, values);
	}
}
