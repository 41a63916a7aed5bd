/*
 * Stores the defender who broke up a pass; the event has no play fields of its own beyond that
 * player. It reads and writes the defender Guid and id through the cursor and ContentValues, and
 * resolves each from the other when a response arrives or before saving. GetEventJSONString adds
 * DefenderId to the base JSON, and getPlayDescription returns a fragment starting with a comma,
 * appended to a longer play sentence.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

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

import app.football.sync.FootballEventSender;
import roboguice.RoboGuice;

@Instrumented
public final class FootballPassBreakupEvent extends FootballEvent {

	public static final String TAG = "ds.fb.PassBreakupEvent";

	/**
	 * Local identity of the defender, used for the description player lookup and to resolve
	 * defenderId.
	 */
	public Guid defenderCreatorGuid;
	/**
	 * Long id of the defender from responses; null or -1 counts as unresolved.
	 */
	public Long defenderId;

	public FootballPassBreakupEvent() {
		super();
	}

	public FootballPassBreakupEvent(Guid shortId, Guid gameShortId, Double gameTime, long durationSeconds) {
		super(shortId, gameShortId, gameTime, durationSeconds);
	}

	@Override
	public int fillFromCursorEvent(Cursor cursor, int index) {
		return fillFromCursor(cursor, index);
	}

	//region DB methods

	@Override
	public int fillFromCursor(Cursor cursor, int currentIndex) {
		// Only the two defender columns follow the base ones, and both stay null when the row
		// holds null.
		currentIndex = super.fillFromCursor(cursor, currentIndex);

		int passBreakupDefenderShortIdIdx = cursor.getColumnIndexOrThrow("defenderCreatorGuid");
		int passBreakupDefenderIdx = cursor.getColumnIndexOrThrow("defenderId");

		defenderCreatorGuid = DB.getGuidOrNull(cursor, passBreakupDefenderShortIdIdx);
		defenderId = DB.getLongOrNull(cursor, passBreakupDefenderIdx);

		return currentIndex;
	}

	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		return Player.getByCreatorGuid(db, defenderCreatorGuid);
	}

	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		return null;
	}

	@Override
	public String getPlayDescription(GamePreference gamePreference, Team scoringTeam, Team opposingTeam, Player player1, Player player2, boolean isReceiverOnOffense, boolean opposingSecondaryTeamInDescription) {
		// The team and side flags pass unchanged to getPlayDescriptionName; the preference and
		// player2 are not used.
		return String.format(Locale.US, ", broken up by %s", getPlayDescriptionName(scoringTeam, player1, isReceiverOnOffense, opposingSecondaryTeamInDescription));
	}

	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent eventResponse) {
		// Casting requires the response to be a pass breakup; any other event type throws
		// ClassCastException.
		FootballPassBreakupEvent passBreakupEventResponse = (FootballPassBreakupEvent) eventResponse;

		// PassBreakup-specific fields.
		// None here.

		// Set CreatorGuid with returned long Id.
		if (passBreakupEventResponse.defenderId != null && (!passBreakupEventResponse.defenderId.equals(defenderId) || defenderCreatorGuid == null)) {
			SynchronizedObject o = Player.get(db, passBreakupEventResponse.defenderId);
			defenderCreatorGuid = o == null ? null : o.CreatorGuid;
		}

		// Set Id.
		defenderId = passBreakupEventResponse.defenderId;
	}

	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Resolves the base foreign keys first, then adds the defender Guid as a string, or null,
		// along with its id.
		ensureEventFkSet(db);
		ContentValues values = new ContentValues();

		insertOrUpdate(values);

		values.put("defenderCreatorGuid", defenderCreatorGuid == null ? null : defenderCreatorGuid.toString());
		values.put("defenderId", defenderId);

		IEventFactory eventFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);

		return insertOrUpdate(db, eventFactory, values);
	}

	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		final boolean isEventUpdated = super.ensureEventFkSet(db);

		// Returns true only when a missing id is found from the Guid; otherwise returns the base
		// flag.
		if (defenderId == null || defenderId == -1) {
			if (defenderCreatorGuid != null) {
				defenderId = Player.getPlayerIdByCreatorGuid(db, defenderCreatorGuid);
				if (defenderId != null) {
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

		// The final argument is false here, unlike the kicker and runner checks. A null id is
		// still sent as 0 and is then logged as an error.
		checkEventsForApiSpecificFks("defenderId", "Defender", defenderId, defenderCreatorGuid, false);

		sb.append(",").append("\"DefenderId\": ").append(gson.toJson(defenderId == null ? 0L : defenderId));

		if (defenderId == null) {
			Log.e(TAG, new StringBuilder("PassBreakup CreatorGuid ").append(CreatorGuid).append(" has a null DefenderId.").toString());
		}

		return sb.toString();
	}

	//endregion

	//region Async helper classes
	public final class SendEventCommand implements Command {
		@Override
		public IServiceResponse execute(Object request) throws ServiceCallException {
			// Casts the request to a pass breakup event before posting it.
			return FootballEventSender.postEvent((FootballPassBreakupEvent) request);
		}
	}
	//endregion
}
