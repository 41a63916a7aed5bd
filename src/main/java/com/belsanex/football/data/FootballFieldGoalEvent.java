/*
 * Models a field goal as a football event that keeps the kicker's local id and creator guid plus
 * blocked and good flags, and moves them between SQLite rows, sync JSON and play-by-play text.
 * Rows are read by column name in fillFromCursor and written in insertOrUpdate, and server replies
 * are merged through overwriteFromResponseSpecific. SendEventCommand posts the event through
 * FootballEventSender. The kicker id and creator guid are kept in step: a missing id is resolved
 * from the guid, and a changed id from the server re-resolves the guid.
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
public final class FootballFieldGoalEvent extends FootballEvent {

	public static final String TAG = "ds.fb.FieldGoalEvent";

	/**
	 * Posts the given object as a field goal; it must be a FootballFieldGoalEvent, or the cast
	 * throws ClassCastException.
	 */
	public final class SendEventCommand implements Command {

		@Override
		public IServiceResponse execute(Object event) throws ServiceCallException {
			return FootballEventSender.postEvent((FootballFieldGoalEvent) event);
		}
	}

	// FKs
	public Long kickerId;
	// API child FK values
	public Guid kickerCreatorGuid;
	// Fields
	public boolean blocked;
	public boolean good;

	// Constructors
	public FootballFieldGoalEvent(Guid creatorGuid, Guid gameGuid, Double sortKey, long eventSortKey) {
		super(creatorGuid, gameGuid, sortKey, eventSortKey);
	}
	public FootballFieldGoalEvent() {}

	@Override
	public String GetEventJSONString(@NonNull Gson Adapter) throws ServiceCallException {
		String sEvent = super.GetEventJSONString(Adapter);
		// Add optionally set fields
		StringBuilder sb = new StringBuilder(512);
		sb.append(sEvent);
		// The kicker check runs before any field goal value is appended to the base JSON text.
		checkEventsForApiSpecificFks("kickerId", "Kicker", this.kickerId, this.kickerCreatorGuid, true);
		sb.append(",\"Blocked\": ").append(Adapter.toJson(this.blocked));
		sb.append(",\"Good\": ").append(Adapter.toJson(this.good));
		// A null kicker id is sent as 0, so an unresolved kicker yields "KickerId": 0.
		sb.append(",\"KickerId\": ").append(Adapter.toJson(this.kickerId == null ? 0 : this.kickerId));
		return sb.toString();
	}
	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		boolean isSet = super.ensureEventFkSet(db);
		// An id of -1 counts as missing just like null, so either is replaced from the creator
		// guid when one is known.
		boolean isMissing = this.kickerId == null || this.kickerId == -1;
		if(isMissing && this.kickerCreatorGuid != null) {
			// If no player matches the guid, the id becomes null and isSet keeps the value the
			// base check returned.
			this.kickerId = Player.getPlayerIdByCreatorGuid(db, this.kickerCreatorGuid);
			if(this.kickerId != null)
				isSet = true;
		}
		return isSet;
	}
	/**
	 * The offsets add 17 to the base result, so a base value of 18 yields 35.
	 */
	@Override
	public int getYardsGained() {
		// Field goal distance adds fixed offsets to the yards from the line of scrimmage
		return super.getYardsGained() + 10 + 7;
	}
	@Override
	public int fillFromCursor(Cursor cursor, int offset) {
		// Base columns are read first, and their returned offset passes through unchanged, because
		// the columns here are found by name rather than by position.
		offset = super.fillFromCursor(cursor, offset);
		int blockedIndex = cursor.getColumnIndexOrThrow("blocked");
		int goodIndex = cursor.getColumnIndexOrThrow("good");
		int kickerCreatorGuidIndex = cursor.getColumnIndexOrThrow("kickerCreatorGuid");
		int kickerIdIndex = cursor.getColumnIndexOrThrow("kickerId");
		// Null blocked or good columns read as false, while null kicker columns stay null.
		this.blocked = DB.getBooleanOrDefault(cursor, blockedIndex, false);
		this.good = DB.getBooleanOrDefault(cursor, goodIndex, false);
		this.kickerCreatorGuid = DB.getGuidOrNull(cursor, kickerCreatorGuidIndex);
		this.kickerId = DB.getLongOrNull(cursor, kickerIdIndex);
		return offset;
	}
	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		// The kicker is looked up by creator guid, not by local id.
		return Player.getByCreatorGuid(db, this.kickerCreatorGuid);
	}
	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		return null;
	}
	@Override
	public String getPlayDescription(GamePreference gamePref, Team homeTeam, Team awayTeam, Player defensivePlayer1,
			Player defensivePlayer2, boolean useJerseyNumber, boolean fullTeamName) {
		// Points alone decides made or attempted, and blocked outranks both. A 35-yard kick with
		// Points 0 that was not blocked reads "35 yard field goal attempt by <name> is no good".
		final String madeOrAttempt = this.Points > 0 ? "" : "attempt";
		final String goodOrBlockOrBad = this.blocked ?
			"blocked" :
			this.Points > 0 ?
				"good" :
				"no good";
		return String.format(Locale.US, "%d yard field goal %s by %s is %s",
			this.getYardsGained(),
			madeOrAttempt,
			getPlayDescriptionName(homeTeam, defensivePlayer1, useJerseyNumber, fullTeamName),
			goodOrBlockOrBad);
	}
	@Override
	public int fillFromCursorEvent(Cursor cursor, int offset) {
		// Event cursors use the same by-name reading as fillFromCursor.
		return this.fillFromCursor(cursor, offset);
	}
	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent footballEvent) {
		FootballFieldGoalEvent newEvent = (FootballFieldGoalEvent) footballEvent;
		this.blocked = newEvent.blocked;
		this.good = newEvent.good;
		// The guid is re-resolved from the local player table only when the server's kicker id
		// differs or the guid is still unknown; a player not found there leaves the guid null.
		if(newEvent.kickerId != null)
			if(!newEvent.kickerId.equals(this.kickerId) || this.kickerCreatorGuid == null) {
				SynchronizedObject p = Player.get(db, newEvent.kickerId);
				this.kickerCreatorGuid = p == null ? null : p.CreatorGuid;
			}
		// The id is copied even when null, which clears the local kicker id but keeps the old
		// guid.
		this.kickerId = newEvent.kickerId;
	}
	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Base foreign keys are resolved before the values are built, so the stored ids reflect
		// that lookup.
		ensureEventFkSet(db);
		ContentValues values = new ContentValues();
		// The shared event columns go into values first, and the field goal columns are added on
		// top.
		insertOrUpdate(values);
		values.put("blocked", this.blocked);
		values.put("good", this.good);
		values.put("kickerCreatorGuid", this.kickerCreatorGuid == null ? null : this.kickerCreatorGuid.toString());
		values.put("kickerId", this.kickerId);
		// The event factory comes from the app-wide RoboGuice injector and is handed to the shared
		// insert-or-update.
		IEventFactory eventFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
		return insertOrUpdate(db, eventFactory, values);
	}
}
