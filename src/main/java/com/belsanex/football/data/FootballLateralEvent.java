/*
 * Stores a lateral within a ball-carrier play: the runner, the yardage, and the fumble, safety and
 * touchdown flags inherited from FootballBallCarrierEvent. fillFromCursor and insertOrUpdate move
 * these between a database row and the object, and GetEventJSONString adds RunnerId to the base
 * JSON. getPlayDescription returns a fragment starting with a comma, for appending to a longer
 * play sentence. The runner is held as a creator Guid and a long id; overwriteFromResponseSpecific
 * fills the Guid from the id, and ensureSportEventFkSet fills the id from the Guid.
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
public final class FootballLateralEvent extends FootballBallCarrierEvent {

	public static final String TAG = "ds.fb.LateralEvent";

	/**
	 * Local identity of the runner, used for the description player and to resolve runnerId.
	 */
	public Guid runnerCreatorGuid;
	/**
	 * Long id of the runner from responses; null or -1 counts as unresolved.
	 */
	public Long runnerId;

	public FootballLateralEvent() {
		super();
	}

	public FootballLateralEvent(Guid shortId, Guid gameId, Double gameTime, long durationSeconds, boolean isFumble, boolean fumbleLost, boolean isSafety, boolean isTouchdown) {
		super(shortId, gameId, gameTime, durationSeconds, isFumble, fumbleLost, isSafety, isTouchdown);
	}

	@Override
	public int fillFromCursorEvent(Cursor cursor, int index) {
		return fillFromCursor(cursor, index);
	}

	//region DB methods

	@Override
	public int fillFromCursor(Cursor cursor, int currentIndex) {
		// The base columns are read first; getColumnIndexOrThrow throws if a lateral column is
		// absent from the cursor.
		currentIndex = super.fillFromCursor(cursor, currentIndex);

		int lateralFumbleIdx = cursor.getColumnIndexOrThrow("fumble");
		int lateralFumbleLostIdx = cursor.getColumnIndexOrThrow("fumbleWasLost");
		int lateralSafetyIdx = cursor.getColumnIndexOrThrow("safety");
		int lateralTdIdx = cursor.getColumnIndexOrThrow("touchdown");
		int lateralRunnerShortIdIdx = cursor.getColumnIndexOrThrow("runnerCreatorGuid");
		int lateralRunnerIdx = cursor.getColumnIndexOrThrow("runnerId");

		// fumble, safety and touchdown keep null from the row, while a null fumbleWasLost becomes
		// false.
		fumble = DB.getBooleanOrNull(cursor, lateralFumbleIdx);
		fumbleWasLost = DB.getBooleanOrDefault(cursor, lateralFumbleLostIdx, false);
		safety = DB.getBooleanOrNull(cursor, lateralSafetyIdx);
		touchdown = DB.getBooleanOrNull(cursor, lateralTdIdx);
		runnerCreatorGuid = DB.getGuidOrNull(cursor, lateralRunnerShortIdIdx);
		runnerId = DB.getLongOrNull(cursor, lateralRunnerIdx);

		return currentIndex;
	}

	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		return Player.getByCreatorGuid(db, runnerCreatorGuid);
	}

	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		return null;
	}

	@Override
	public String getPlayDescription(GamePreference gamePreference, Team scoringTeam, Team opposingTeam, Player player1, Player player2, boolean isReceiverOnOffense, boolean opposingSecondaryTeamInDescription) {
		// gamePreference is cast without a check, so a non-football preference throws
		// ClassCastException in either branch.
		if (yardlineStart == yardlineEnd) { // no yards gained
			return String.format(Locale.US, ", %s at %s for no gain by %s",
					eventType.getName(),
					GameState.normalizedYardline((FootballGamePreference) gamePreference, yardlineEnd),
					getPlayDescriptionName(scoringTeam, player1, isReceiverOnOffense, opposingSecondaryTeamInDescription));
		} else {
			// Yards come from getYardsGained. Any positive Points adds the touchdown phrase;
			// otherwise the sentence ends with a space and an empty suffix.
			return String.format(Locale.US, ", %s at %s for %d yards by %s %s",
					eventType.getName(),
					GameState.normalizedYardline((FootballGamePreference) gamePreference, yardlineEnd),
					getYardsGained(),
					getPlayDescriptionName(scoringTeam, player1, isReceiverOnOffense, opposingSecondaryTeamInDescription),
					Points > 0 ? "for a touchdown" : "");
		}
	}

	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent eventResponse) {
		// Casting requires the response to be a lateral; any other event type throws
		// ClassCastException.
		FootballLateralEvent lateralEventResponse = (FootballLateralEvent) eventResponse;

		// Lateral-specific fields.
		fumble = lateralEventResponse.fumble;
		fumbleWasLost = lateralEventResponse.fumbleWasLost;
		safety = lateralEventResponse.safety;
		touchdown = lateralEventResponse.touchdown;

		// Set CreatorGuid with returned long Id.
		if (lateralEventResponse.runnerId != null && (!lateralEventResponse.runnerId.equals(runnerId) || runnerCreatorGuid == null)) {
			SynchronizedObject o = Player.get(db, lateralEventResponse.runnerId);
			runnerCreatorGuid = o == null ? null : o.CreatorGuid;
		}

		// Set Id.
		runnerId = lateralEventResponse.runnerId;
	}

	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Resolves the base foreign keys first; fumble, safety and touchdown may be written as
		// null.
		ensureEventFkSet(db);
		ContentValues values = new ContentValues();

		insertOrUpdate(values);

		values.put("fumble", fumble);
		values.put("fumbleWasLost", fumbleWasLost);
		values.put("safety", safety);
		values.put("touchdown", touchdown);
		values.put("runnerCreatorGuid", runnerCreatorGuid == null ? null : runnerCreatorGuid.toString());
		values.put("runnerId", runnerId);

		IEventFactory eventFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);

		return insertOrUpdate(db, eventFactory, values);
	}

	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		final boolean isEventUpdated = super.ensureEventFkSet(db);

		// Fills a null or -1 runnerId from the Guid and returns true if found; otherwise returns
		// the base flag.
		if (runnerId == null || runnerId == -1) {
			if (runnerCreatorGuid != null) {
				runnerId = Player.getPlayerIdByCreatorGuid(db, runnerCreatorGuid);
				if (runnerId != null) {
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

		// Validates the runner reference before appending; a null runnerId is sent as 0.
		checkEventsForApiSpecificFks("runnerId", "Runner", runnerId, runnerCreatorGuid, true);

		sb.append(",").append("\"RunnerId\": ").append(gson.toJson(runnerId == null ? 0L : runnerId));

		return sb.toString();
	}

	//endregion

	//region Async helper classes
	public final class SendEventCommand implements Command {
		@Override
		public IServiceResponse execute(Object request) throws ServiceCallException {
			// Casts the request to a lateral event before posting it.
			return FootballEventSender.postEvent((FootballLateralEvent) request);
		}
	}
	//endregion
}
