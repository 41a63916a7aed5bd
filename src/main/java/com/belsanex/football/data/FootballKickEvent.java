/*
 * Stores a kickoff play for a football game. fillFromCursor reads its columns after the base event
 * columns, insertOrUpdate writes them back, GetEventJSONString extends the base JSON for posting,
 * and getPlayDescription renders a one-line summary. The kicker is held twice, as a local creator
 * Guid and as a long id. overwriteFromResponseSpecific derives the Guid from a response's id,
 * while ensureSportEventFkSet derives the id from the Guid, so either can fill in the other.
 * SendEventCommand posts an instance through FootballEventSender.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.belsanex.shared.App;
import com.belsanex.shared.BusinessRuleViolationException;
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

import app.football.sync.FootballEventSender;
import roboguice.RoboGuice;

@Instrumented
public final class FootballKickEvent extends FootballEvent {

	public static final String TAG = "ds.fb.KickEvent";

	/**
	 * Picks the out-of-bounds sentence in getPlayDescription; it is stored and sent as
	 * OutOfBounds.
	 */
	public boolean outOfBounds;
	public boolean returned;
	public boolean touchback;

	/**
	 * Local identity of the kicking player, or null when unknown; it is used for the description
	 * lookup and to resolve kickerId.
	 */
	public Guid kickerCreatorGuid;
	/**
	 * Long id of the kicker as carried in event responses; ensureSportEventFkSet treats null or -1
	 * as unresolved.
	 */
	public Long kickerId;

	public FootballKickEvent() {
		super();
	}

	public FootballKickEvent(Guid shortId, Guid gameShortId, Double gameTime, long durationSeconds) {
		super(shortId, gameShortId, gameTime, durationSeconds);
	}

	@Override
	public int fillFromCursorEvent(Cursor cursor, int index) {
		return fillFromCursor(cursor, index);
	}

	//region DB methods

	@Override
	public int fillFromCursor(Cursor cursor, int currentIndex) {
		// The base reads its own columns first and returns the index, which is handed back
		// unchanged. getColumnIndexOrThrow throws if the cursor's query lacks any kick column.
		currentIndex = super.fillFromCursor(cursor, currentIndex);

		int kickOutOfBoundsIdx = cursor.getColumnIndexOrThrow("outOfBounds");
		int kickReturnedIdx = cursor.getColumnIndexOrThrow("returned");
		int kickTouchbackIdx = cursor.getColumnIndexOrThrow("touchback");
		int kickKickerShortIdIdx = cursor.getColumnIndexOrThrow("kickerCreatorGuid");
		int kickKickerIdx = cursor.getColumnIndexOrThrow("kickerId");

		// Null booleans in the row become false, while the Guid and id stay null.
		outOfBounds = DB.getBooleanOrDefault(cursor, kickOutOfBoundsIdx, false);
		returned = DB.getBooleanOrDefault(cursor, kickReturnedIdx, false);
		touchback = DB.getBooleanOrDefault(cursor, kickTouchbackIdx, false);
		kickerCreatorGuid = DB.getGuidOrNull(cursor, kickKickerShortIdIdx);
		kickerId = DB.getLongOrNull(cursor, kickKickerIdx);

		return currentIndex;
	}

	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		return Player.getByCreatorGuid(db, kickerCreatorGuid);
	}

	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		return null;
	}

	@Override
	public String getPlayDescription(GamePreference gamePreference, Team scoringTeam, Team opposingTeam, Player player1, Player player2, boolean isReceiverOnOffense, boolean opposingSecondaryTeamInDescription) {
		// Three checks run before formatting: a preference must be given, it must be a
		// FootballGamePreference (the yardline cast below needs this), and the scoring team must
		// be present, since its acronym leads the sentence.
		if (gamePreference == null) {
			throw new BusinessRuleViolationException("Missing game preferences in kick description.");
		} else if (!(gamePreference instanceof FootballGamePreference)) {
			throw new BusinessRuleViolationException(new StringBuilder("Non-football game preferences in kick description. TeamCreatorGuid: ").append(teamCreatorGuid).toString());
		}
		if (scoringTeam == null) {
			throw new BusinessRuleViolationException(new StringBuilder("Missing team in kick description. TeamCreatorGuid: ").append(teamCreatorGuid).toString());
		}

		// Signed distance of the kick, e.g. start 35 and end 60 gives 25.
		int yards = yardlineEnd - yardlineStart;

		if (outOfBounds) {
			return String.format(Locale.US, "%s kickoff by %s went out of bounds and was spotted at the %d yardline.",
					scoringTeam.teamAcronym,
					getPlayDescriptionName(scoringTeam, player1, true, false),
					GameState.normalizedYardline((FootballGamePreference) gamePreference, yardlineEnd));
		} else {
			return String.format(Locale.US, "%s kickoff by %s for %d yards",
					scoringTeam.teamAcronym,
					getPlayDescriptionName(scoringTeam, player1, true, false),
					yards);
		}
	}

	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent eventResponse) {
		FootballKickEvent kickEventResponse = (FootballKickEvent) eventResponse;

		// Kick-specific fields.
		outOfBounds = kickEventResponse.outOfBounds;
		returned = kickEventResponse.returned;
		touchback = kickEventResponse.touchback;

		// Set CreatorGuid with returned long Id.
		if (kickEventResponse.kickerId != null && (!kickEventResponse.kickerId.equals(kickerId) || kickerCreatorGuid == null)) {
			SynchronizedObject o = Player.get(db, kickEventResponse.kickerId);
			kickerCreatorGuid = o == null ? null : o.CreatorGuid;
		}

		// Set Id.
		kickerId = kickEventResponse.kickerId;
	}

	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Resolves the base foreign keys before the base fields are copied into values, then adds
		// the kick columns and saves the whole row with an injected IEventFactory.
		ensureEventFkSet(db);
		ContentValues values = new ContentValues();

		insertOrUpdate(values);

		values.put("outOfBounds", outOfBounds);
		values.put("returned", returned);
		values.put("touchback", touchback);
		values.put("kickerCreatorGuid", kickerCreatorGuid == null ? null : kickerCreatorGuid.toString());
		values.put("kickerId", kickerId);

		IEventFactory eventFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);

		return insertOrUpdate(db, eventFactory, values);
	}

	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		final boolean isEventUpdated = super.ensureEventFkSet(db);

		// Returns true when a missing kicker id is found from the Guid; otherwise the base flag
		// passes through.
		if (kickerId == null || kickerId == -1) {
			if (kickerCreatorGuid != null) {
				kickerId = Player.getPlayerIdByCreatorGuid(db, kickerCreatorGuid);
				if (kickerId != null) {
					return true;
				}
			}
		}

		return isEventUpdated;
	}

	//endregion

	//region API methods
	@Override
	public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
		StringBuilder sb = new StringBuilder(512).append(super.GetEventJSONString(gson));

		// Validates the kicker reference before appending. Each field follows a comma, extending
		// the base JSON fragment, and a null kickerId is sent as 0.
		checkEventsForApiSpecificFks("kickerId", "Kicker", kickerId, kickerCreatorGuid, true);

		sb.append(",").append("\"OutOfBounds\": ").append(gson.toJson(outOfBounds)).
				append(",").append("\"Returned\": ").append(gson.toJson(returned)).
				append(",").append("\"KickerId\": ").append(gson.toJson(kickerId == null ? 0L : kickerId));

		return sb.toString();
	}

	//endregion

	//region Async helper classes
	public final class SendEventCommand implements Command {
		/**
		 * Casts the request to this event type, so any other object throws ClassCastException.
		 */
		@Override
		public IServiceResponse execute(Object request) throws ServiceCallException {
			return FootballEventSender.postEvent((FootballKickEvent) request);
		}
	}
	//endregion
}
