/*
 * Records which player caused a fumble, keeping that player's local id and creator guid, and moves
 * them between SQLite rows, sync JSON and play-by-play text. Rows are read by column name, server
 * replies are merged in overwriteFromResponseSpecific, and insertOrUpdate writes the row. The
 * local id is resolved from the creator guid when it is null or -1, and the guid is re-resolved
 * when the server sends a different id.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import roboguice.RoboGuice;

@Instrumented
public final class FootballFumbleCausedEvent extends FootballEvent {
	public static final String TAG = "ds.fb.FumbleCausedEvent";

	// API child FK values
	public Guid playerCreatorGuid;
	// FKs
	public Long playerId;
	// Constructors
	public FootballFumbleCausedEvent(Guid creatorGuid, Guid gameGuid, Double sortKey, long eventSortKey) {
		super(creatorGuid, gameGuid, sortKey, eventSortKey);
	}
	public FootballFumbleCausedEvent() {}

	@Override
	public String GetEventJSONString(@NonNull Gson Adapter) throws ServiceCallException {
		String sEvent = super.GetEventJSONString(Adapter);
		// Add optionally set fields
		StringBuilder sb = new StringBuilder(512);
		sb.append(sEvent);
		// The player check runs before PlayerId is appended, and a null id is sent as 0.
		checkEventsForApiSpecificFks("playerId", "Player", this.playerId, this.playerCreatorGuid, false);
		sb.append(",\"PlayerId\": ").append(Adapter.toJson(this.playerId == null ? 0 : this.playerId));
		return sb.toString();
	}
	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		boolean isSet = super.ensureEventFkSet(db);
		// Both null and -1 count as a missing id, and the lookup happens only when a creator guid
		// is known.
		boolean isMissing = this.playerId == null || this.playerId == -1;
		if(isMissing && this.playerCreatorGuid != null) {
			this.playerId = Player.getPlayerIdByCreatorGuid(db, this.playerCreatorGuid);
			if(this.playerId != null)
				isSet = true;
		}
		return isSet;
	}
	@Override
	public int fillFromCursor(Cursor cursor, int offset) {
		// The columns here are read by name, so the offset returned by the base read passes
		// through unchanged.
		offset = super.fillFromCursor(cursor, offset);
		int playerCreatorGuidIndex = cursor.getColumnIndexOrThrow("playerCreatorGuid");
		int playerIdIndex = cursor.getColumnIndexOrThrow("playerId");
		this.playerCreatorGuid = DB.getGuidOrNull(cursor, playerCreatorGuidIndex);
		this.playerId = DB.getLongOrNull(cursor, playerIdIndex);
		return offset;
	}
	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		return Player.getByCreatorGuid(db, this.playerCreatorGuid);
	}
	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		// Both description slots return the same causing player, looked up by creator guid.
		return Player.getByCreatorGuid(db, this.playerCreatorGuid);
	}
	@Override
	public String getPlayDescription(GamePreference gamePref, Team homeTeam, Team awayTeam, Player defensivePlayer1,
			Player defensivePlayer2, boolean useJerseyNumber, boolean fullTeamName) {
		// With no second player, only the event type name follows the comma, as ", <type name>".
		// Otherwise the text reads ", <type name> caused by <player>", with the name formatted
		// against the away team.
		if(defensivePlayer2 == null)
			return String.format(Locale.US, ", %s", this.eventType.getName());
		return String.format(Locale.US, ", %s caused by %s",
			this.eventType.getName(),
			getPlayDescriptionName(awayTeam, defensivePlayer2, useJerseyNumber, fullTeamName));
	}
	@Override
	public int fillFromCursorEvent(Cursor cursor, int offset) {
		return this.fillFromCursor(cursor, offset);
	}
	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent footballEvent) {
		FootballFumbleCausedEvent newEvent = (FootballFumbleCausedEvent) footballEvent;
		// The guid is refreshed from the local player table only when the server id differs or no
		// guid is held; an unknown player leaves it null.
		if(newEvent.playerId != null)
			if(!newEvent.playerId.equals(this.playerId) || this.playerCreatorGuid == null) {
				SynchronizedObject p = Player.get(db, newEvent.playerId);
				this.playerCreatorGuid = p == null ? null : p.CreatorGuid;
			}
		// A null id from the server clears the local id but leaves the guid as it was.
		this.playerId = newEvent.playerId;
	}
	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Base foreign keys are resolved before the column values are gathered.
		ensureEventFkSet(db);
		ContentValues values = new ContentValues();
		insertOrUpdate(values);
		// The guid is stored as its string form, or null when unknown.
		values.put("playerCreatorGuid", this.playerCreatorGuid == null ? null : this.playerCreatorGuid.toString());
		values.put("playerId", this.playerId);
		IEventFactory eventFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
		return insertOrUpdate(db, eventFactory, values);
	}
}
