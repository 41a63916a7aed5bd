/*
 * Stores, loads and describes a football point-after attempt (kick, run or pass) for the SQLite
 * store and the remote API. insertOrUpdate flattens the fields into ContentValues on top of the
 * shared event columns, and fillFromCursor reads the same column names back. Each player role is
 * held twice: as a local row id and as a creator guid. ensureSportEventFkSet fills missing ids
 * from the guids, and overwriteFromResponseSpecific refills the guids when a server response
 * changes the ids. The kind field decides which roles feed the play description and the FK checks
 * in GetEventJSONString, so it must be set before most methods are called.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.football.sync.FootballEventSender;

import com.belsanex.football.enums.PointAfterKind;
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
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import roboguice.RoboGuice;

/**
 * Football Point After play event data access
 * 
 */
@Instrumented
public final class FootballPointAfterEvent extends FootballEvent {
	/**
	 * Log tag used when GetEventJSONString meets an unhandled kind.
	 */
	public static final String TAG = "ds.fb.PointAfterEvent";
	
	/**
	 * Whether or not the attempt was blocked
	 */
	public boolean blocked;
	
	/**
	 * Whether or not the attempt was good
	 */
	public boolean good;
	
	/**
	 * The type of Point After attempt
	 */
	public PointAfterKind kind;
	
	/**
	 * The unique local ID of the player who kicked the ball on a Kick attempt
	 */
	public Long kickerId;
	
	/**
	 * The creator guid of the player who kicked the ball on a Kick attempt
	 */
	public Guid kickerCreatorGuid;
	
	/**
	 * The unique local ID of the player who ran the ball on a Run attempt
	 */
	public Long runnerId;
	
	/**
	 * The creator guid of the player who ran the ball on a Run attempt
	 */
	public Guid runnerCreatorGuid;
	
	/**
	 * The unique local ID of the player who passed the ball on a Pass attempt
	 */
	public Long passerId;
	
	/**
	 * The creator guid of the player who passed the ball on a Pass attempt
	 */
	public Guid passerCreatorGuid;
	
	/**
	 * The unique local ID of the player who received the pass on a Pass attempt
	 */
	public Long receiverId;
	
	/**
	 * The creator guid of the player who received the pass on a Pass attempt
	 */
	public Guid receiverCreatorGuid;
	
	// ################
	// ########## Constructors
	// ################
	public FootballPointAfterEvent(Guid eventCreatorGuid, Guid gameCreatorGuid, Double distanceFromEndzone, long gameTimeSec) {
		// Hands every argument to FootballEvent; no point-after fields are set, so kind stays null
		// until assigned.
		super(eventCreatorGuid, gameCreatorGuid, distanceFromEndzone, gameTimeSec);
	}
	
	public FootballPointAfterEvent() {
		super();
	}

	// #############
	// ####### DB Access
	// #############
	/**
	 * Inserts or updates this event in the database
	 */
	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// The inherited FK resolution runs before any column value is captured into the row.
		ensureEventFkSet(db);
		
		ContentValues values = new ContentValues();
		// The base overload writes the shared event columns into the same ContentValues, and the
		// point-after columns are added beside them.
		insertOrUpdate(values);
		
		values.put("blocked", this.blocked);
		values.put("good", this.good);
		// kind must be non-null here, or toString throws a NullPointerException. The stored text
		// is what fillFromCursor later turns back into a kind through
		// PointAfterKind.getByStringType.
		values.put("kind", this.kind.toString());
		// Guids are stored as strings, or SQL NULL when unset. Ids are written as they are, so a
		// null or -1 id is saved unchanged.
		values.put("kickerCreatorGuid", this.kickerCreatorGuid == null ? null : this.kickerCreatorGuid.toString());
		values.put("kickerId", this.kickerId);
		values.put("passerCreatorGuid", this.passerCreatorGuid == null ? null : this.passerCreatorGuid.toString());
		values.put("passerId", this.passerId);
		values.put("receiverCreatorGuid", this.receiverCreatorGuid == null ? null : this.receiverCreatorGuid.toString());
		values.put("receiverId", this.receiverId);
		values.put("runnerCreatorGuid", this.runnerCreatorGuid == null ? null : this.runnerCreatorGuid.toString());
		values.put("runnerId", this.runnerId);
		
		
		// The IEventFactory comes from the RoboGuice injector bound to App.mContext, and the base
		// method's Long result is returned unchanged.
		return insertOrUpdate(db, 
			RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class), values);
	}
	
	@Override
	public int fillFromCursor(Cursor cursor, int colIndex) {
		// The base reads the shared columns first. Its returned index is passed back untouched,
		// because the columns here are found by name rather than by position.
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
		// cursor's projection.
		int iCurrCol = super.fillFromCursor(cursor, colIndex);
		
		int iBlocked = cursor.getColumnIndexOrThrow("blocked");
		int iGood = cursor.getColumnIndexOrThrow("good");
		int iKind = cursor.getColumnIndexOrThrow("kind");
		int iKickerCreatorGuid = cursor.getColumnIndexOrThrow("kickerCreatorGuid");
		int iPasserId = cursor.getColumnIndexOrThrow("passerId");
		int iPasserCreatorGuid = cursor.getColumnIndexOrThrow("passerCreatorGuid");
		int iKickerId = cursor.getColumnIndexOrThrow("kickerId");
		int iReceiverCreatorGuid = cursor.getColumnIndexOrThrow("receiverCreatorGuid");
		int iReceiverId = cursor.getColumnIndexOrThrow("receiverId");
		int iRunnerCreatorGuid = cursor.getColumnIndexOrThrow("runnerCreatorGuid");
		int iRunnerId = cursor.getColumnIndexOrThrow("runnerId");
		
		
		
		this.blocked = DB.getBoolean(cursor, iBlocked);
		this.good = DB.getBoolean(cursor, iGood);
		// Turns the stored kind text back into the enum, reading SQL NULL as a null string.
		this.kind = PointAfterKind.getByStringType(DB.getStringOrNull(cursor, iKind));
		
		this.kickerCreatorGuid = DB.getGuidOrNull(cursor, iKickerCreatorGuid);
		this.kickerId = DB.getLongOrNull(cursor, iKickerId);
		this.passerCreatorGuid = DB.getGuidOrNull(cursor, iPasserCreatorGuid);
		this.passerId = DB.getLongOrNull(cursor, iPasserId);
		this.receiverCreatorGuid = DB.getGuidOrNull(cursor, iReceiverCreatorGuid);
		this.receiverId = DB.getLongOrNull(cursor, iReceiverId);
		this.runnerCreatorGuid = DB.getGuidOrNull(cursor, iRunnerCreatorGuid);
		this.runnerId = DB.getLongOrNull(cursor, iRunnerId);
		return iCurrCol;
	}

	@Override
	public int fillFromCursorEvent(Cursor c, int startingIndex) {
		// Event-level loading and plain cursor loading share one path.
		return this.fillFromCursor(c, startingIndex);
	}

	/**
	 * Ensures that all of this Event's FKs are set
	 * @param db The SQLiteDatabase to use to ensure the FKs are set
	 * @return Whether or not any of the FKs were set
	 */
	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		// Starts from the base FK result. For each role, an id that is null or -1 counts as
		// unresolved and is looked up by its creator guid. For example, with kickerId -1, a guid
		// set and a lookup that finds row 42, kickerId becomes 42 and the result turns true. If
		// the lookup finds nothing, the id becomes null instead of staying -1.
		boolean result = super.ensureEventFkSet(db);
		
		if (this.kickerId == null || this.kickerId == -1L) {
			if (this.kickerCreatorGuid != null) {
				this.kickerId = Player.getPlayerIdByCreatorGuid(db, this.kickerCreatorGuid);
				if (this.kickerId != null)
					result = true;
			}
		}
		
		if (this.passerId == null || this.passerId == -1L) {
			if (this.passerCreatorGuid != null) {
				this.passerId = Player.getPlayerIdByCreatorGuid(db, this.passerCreatorGuid);
				if (this.passerId != null)
					result = true;
			}
		}
		
		if (this.receiverId == null || this.receiverId == -1L) {
			if (this.receiverCreatorGuid != null) {
				this.receiverId = Player.getPlayerIdByCreatorGuid(db, this.receiverCreatorGuid);
				if (this.receiverId != null)
					result = true;
			}
		}
		
		if (this.runnerId == null || this.runnerId == -1L) {
			if (this.runnerCreatorGuid != null) {
				this.runnerId = Player.getPlayerIdByCreatorGuid(db, this.runnerCreatorGuid);
				if (this.runnerId != null)
					result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the first FootballPlayer
	 */
	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		// Player 1 depends on kind: the kicker for Kick, the runner for Run, the passer for Pass,
		// otherwise null. It is looked up by creator guid, not by local id. A null kind throws
		// here.
		if (this.kind.equals(PointAfterKind.Kick)) {
			return Player.getByCreatorGuid(db, this.kickerCreatorGuid);
		} else if (this.kind.equals(PointAfterKind.Run)) {
			return Player.getByCreatorGuid(db, this.runnerCreatorGuid);
		} else if (this.kind.equals(PointAfterKind.Pass)) {
			return Player.getByCreatorGuid(db, this.passerCreatorGuid);
		}
		return null;
	}
	
	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		// Only a Pass attempt has a second player, the receiver.
		if (this.kind.equals(PointAfterKind.Pass)) {
			return Player.getByCreatorGuid(db, this.receiverCreatorGuid);
		}
		return null;
	}
	
	// #############
	// ####### Specific API Helpers
	// #############
	/**
	 * Updates this FootballEvent
	 * @param db The SQLiteDatabase to use to update
	 * @param footballGameEvent The FootballEvent to use to update
	 */
	@Override
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent footballGameEvent) {
		// The argument must be a FootballPointAfterEvent, or the cast throws ClassCastException.
		FootballPointAfterEvent footballPointAfter = (FootballPointAfterEvent)footballGameEvent;
		this.blocked = footballPointAfter.blocked;
		this.good = footballPointAfter.good;
		this.kind = footballPointAfter.kind;
		
		//only look the player up again if the id has changed or the creator guid is missing.
		if (footballPointAfter.kickerId != null
				&& (!footballPointAfter.kickerId.equals(this.kickerId) || this.kickerCreatorGuid == null))
		{
			// The new id is looked up as a local player row. For example, a response kickerId of 7
			// against a local 5 loads player 7 and takes its CreatorGuid. A missing row clears the
			// guid. When the response id is null, the guid is kept, but the id is still
			// overwritten with null below.
			SynchronizedObject kicker = Player.get(db, footballPointAfter.kickerId);
			this.kickerCreatorGuid = kicker == null ? null : kicker.CreatorGuid;
		}
		// The id is always taken from the response, null included, whether or not a lookup ran.
		this.kickerId = footballPointAfter.kickerId;
		if (footballPointAfter.passerId != null
				&& (!footballPointAfter.passerId.equals(this.passerId) || this.passerCreatorGuid == null))
		{
			SynchronizedObject passer = Player.get(db, footballPointAfter.passerId);
			this.passerCreatorGuid = passer == null ? null : passer.CreatorGuid;
		}
		this.passerId = footballPointAfter.passerId;
		if (footballPointAfter.receiverId != null
				&& (!footballPointAfter.receiverId.equals(this.receiverId) || this.receiverCreatorGuid == null))
		{
			SynchronizedObject receiver = Player.get(db, footballPointAfter.receiverId);
			this.receiverCreatorGuid = receiver == null ? null : receiver.CreatorGuid;
		}
		this.receiverId = footballPointAfter.receiverId;
		if (footballPointAfter.runnerId != null
				&& (!footballPointAfter.runnerId.equals(this.runnerId) || this.runnerCreatorGuid == null))
		{
			SynchronizedObject runner = Player.get(db, footballPointAfter.runnerId);
			this.runnerCreatorGuid = runner == null ? null : runner.CreatorGuid;
		}
		this.runnerId = footballPointAfter.runnerId;
	}

	// #############
	// ####### Descriptions
	// #############
	@Override
	public String getPlayDescription(GamePreference gamePreference, Team teamA, Team teamB, Player player1, Player player2, boolean isTeamAOnOffense, boolean useUnassignedTerm) {
		// For a kick, "attempt" is added when the kick is not good or is blocked, and blocked wins
		// over the good flag. For example, good=true with blocked=true reads "Point after kick
		// attempt by X is blocked".
		if (this.kind.equals(PointAfterKind.Kick)) {
			return String.format(Locale.US, "Point after kick %s by %s is %s", !this.good || this.blocked ? "attempt" : "", getPlayDescriptionName(teamA, player1, isTeamAOnOffense, useUnassignedTerm), this.blocked ? "blocked" : !this.good ? "no good" : "good");
		} else if (this.kind.equals(PointAfterKind.Run)) {
			// Run outcomes look only at good; blocked is ignored.
			return String.format(Locale.US, "Point after run %s by %s is %s", !this.good ? "attempt" : "", getPlayDescriptionName(teamA, player1, isTeamAOnOffense, useUnassignedTerm), !this.good ? "no good" : "good");
		} else if (this.kind.equals(PointAfterKind.Pass)) {
			// A pass with a receiver guid names both players. Without one, only a failed pass gets
			// a sentence, so a good pass with no receiver falls through to null.
			if (this.receiverCreatorGuid != null)
				return String.format(Locale.US, "Point after pass %s by %s to %s is %s", !this.good ? "attempt" : "", getPlayDescriptionName(teamA, player1, isTeamAOnOffense, useUnassignedTerm), getPlayDescriptionName(teamA, player2, isTeamAOnOffense, useUnassignedTerm), !this.good ? "no good" : "good");
			else if (!this.good)
				return String.format(Locale.US, "Point after pass attempt by %s is no good", getPlayDescriptionName(teamA, player1, isTeamAOnOffense, useUnassignedTerm));
		}
		// Any kind other than the three handled also yields null.
		return null;
	}
	
	/**
	 * A command that will send a PointAfterEvent to the API
	 */
	public final class SendEventCommand implements Command {

		@Override
		public IServiceResponse execute(Object param) throws ServiceCallException {
			// The command's parameter must be a FootballPointAfterEvent. The cast fails for
			// anything else.
			return FootballEventSender.postEvent((FootballPointAfterEvent)param);
		}
	}

	@Override
	public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
		// Each field below begins with a comma, so it continues the JSON text returned by the base
		// method.
		StringBuilder sb = new StringBuilder(512);
		sb.append(super.GetEventJSONString(gson));
		
		// Checks only the foreign keys the attempt's kind needs. The receiver check passes false
		// where the others pass true. A null kind throws NullPointerException at the switch. A
		// non-null kind outside the three cases is logged and raised as ServiceCallException.
		switch(this.kind) { 
			case Kick: 
				checkEventsForApiSpecificFks("kickerId", "Kicker", this.kickerId, this.kickerCreatorGuid, true);
				break; 
			case Run: 
				checkEventsForApiSpecificFks("runnerId", "Runner", this.runnerId, this.runnerCreatorGuid, true);
				break; 
			case Pass: 
				checkEventsForApiSpecificFks("passerId", "Passer", this.passerId, this.passerCreatorGuid, true);
				checkEventsForApiSpecificFks("receiverId", "Receiver", this.receiverId, this.receiverCreatorGuid, false);
				break; 
			default: 
				String msg = "Invalid PointAfter.Kind value: " + this.kind;
				Log.e(TAG, msg);
				throw new ServiceCallException(msg);
		}
		
		// gson is declared as Gson, so the instanceof test holds for any non-null argument, and
		// each value goes through GsonInstrumentation.toJson.
		sb.append(",\"Blocked\": "); sb.append(!(gson instanceof Gson) ? gson.toJson(this.blocked) : GsonInstrumentation.toJson(gson, this.blocked)); 
		sb.append(",\"Good\": "); sb.append( !(gson instanceof Gson) ? gson.toJson(this.good) : GsonInstrumentation.toJson(gson, this.good));
		sb.append(",\"Kind\": "); sb.append( !(gson instanceof Gson) ? gson.toJson(this.kind.toString()) : GsonInstrumentation.toJson(gson, this.kind.toString()));
		// All four role ids are sent whatever the kind, with null sent as 0. For example, a Kick
		// with no passer emits "PasserId": 0.
		sb.append(",\"KickerId\": "); sb.append(!(gson instanceof Gson) ? gson.toJson(this.kickerId == null ? 0 : this.kickerId) : GsonInstrumentation.toJson(gson, this.kickerId == null ? 0 : this.kickerId));
		sb.append(",\"PasserId\": "); sb.append(!(gson instanceof Gson) ? gson.toJson(this.passerId == null ? 0 : this.passerId) : GsonInstrumentation.toJson(gson, this.passerId == null ? 0 : this.passerId));
		sb.append(",\"ReceiverId\": "); sb.append(!(gson instanceof Gson) ? gson.toJson(this.receiverId == null ? 0 : this.receiverId) : GsonInstrumentation.toJson(gson, this.receiverId == null ? 0 : this.receiverId));
		sb.append(",\"RunnerId\": "); sb.append(!(gson instanceof Gson) ? gson.toJson(this.runnerId == null ? 0 : this.runnerId) : GsonInstrumentation.toJson(gson, this.runnerId == null ? 0 : this.runnerId));
		return sb.toString();
	}
}
