package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.helper.Flags;
import app.football.sync.FootballEventSender;

import com.belsanex.shared.App;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IServiceResponse;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.InvalidOrMissingGuidException;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import roboguice.RoboGuice;

/**
 * Football Punt play data access class
 * 
 */
@Instrumented
public final class FootballPuntEvent extends FootballEvent {
	public static final String TAG = "ds.fb.PuntEvent";
	
	/**
	 * Whether or not the punt was blocked defensively
	 */
	public boolean blocked;
	
	/**
	 * Whether or not the kicker's punt was returned
	 */
	public boolean returned;
	
	/**
	 * Whether or not the kicker's punt resulted in a safety
	 */
	public boolean safety;
	
	/**
	 * The unique local ID of the player who kicked the ball on a Punt attempt
	 */
	public Long kickerId;
	
	/**
	 * The creator guid of the player who kicked the ball on a Punt attempt
	 */
	public Guid kickerCreatorGuid;
	
	// ################
	// ########## Constructors
	// ################
	public FootballPuntEvent(Guid eventCreatorGuid, Guid gameCreatorGuid, Double distanceFromEndzone, long gameTimeSec) {
		super(eventCreatorGuid, gameCreatorGuid, distanceFromEndzone, gameTimeSec);
	}
	
	public FootballPuntEvent() {
		super();
	}

	// #########################
	// #### DB Access
	// #########################
	/**
	 * Inserts or updates this PuntEvent in the database
	 * @param db The SQLiteDatabase to use to insert or update
	 */
	@Override
	public Long insertOrUpdate(SQLiteDatabase db) {
		// Resolving the kicker id from its guid has to happen before the values are built so that
		// the resolved id gets stored.
		ensureEventFkSet(db);

		ContentValues values = new ContentValues();
		
		// The shared event columns go in first, then the punt columns are added to the same row.
		insertOrUpdate(values);
		
		values.put("blocked", this.blocked);
		values.put("returned", this.returned);
		values.put("safety", this.safety);
		values.put("kickerCreatorGuid", this.kickerCreatorGuid == null ? null : this.kickerCreatorGuid.toString());
		values.put("kickerId", this.kickerId);
		
		return insertOrUpdate(db, 
				RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class), values);
	}
	
	@Override
	public int fillFromCursor(Cursor cursor, int colIndex) {
		int iCurrCol = super.fillFromCursor(cursor, colIndex);
		
		int iBlocked = cursor.getColumnIndexOrThrow("blocked");
		int iReturned = cursor.getColumnIndexOrThrow("returned");
		int iSafety = cursor.getColumnIndexOrThrow("safety");
		int iKickerCreatorGuid = cursor.getColumnIndexOrThrow("kickerCreatorGuid");
		int iKickerId = cursor.getColumnIndexOrThrow("kickerId");

		// Punt flags fall back to false when the column is NULL, while the point-after event reads
		// its flags with plain getBoolean.
		this.blocked = DB.getBooleanOrDefault(cursor, iBlocked, false); 
		this.returned = DB.getBooleanOrDefault(cursor, iReturned, false); 
		this.safety = DB.getBooleanOrDefault(cursor, iSafety, false);
		this.kickerId = DB.getLongOrNull(cursor, iKickerId);
		try 
		{
			// A missing or bad guid is caught and logged; the field keeps its previous value and
			// the row still loads.
			this.kickerCreatorGuid = DB.getGuid(cursor, iKickerCreatorGuid);
		} 
		catch (InvalidOrMissingGuidException e) 
		{
			// Logging happens only when Flags.quiet is false.
			if (!Flags.quiet) {Log.e(TAG, "kickerCreatorGuid must not be null for Punt " + CreatorGuid, e);}
		} 
		catch (BusinessRuleViolationException e) 
		{
			if (!Flags.quiet) {Log.e(TAG, "kickerCreatorGuid must not be null for Punt " + CreatorGuid, e);}
		}
		return iCurrCol;
	}
	
	@Override
	public int fillFromCursorEvent(Cursor c, int startingIndex) {
		return this.fillFromCursor(c, startingIndex);
	}
	
	/**
	 * Ensures that all of this Event's FKs are set
	 * @param db The SQLiteDatabase to use to ensure the FKs are set
	 * @return Whether or not any of the FKs were set
	 */
	@Override
	public boolean ensureSportEventFkSet(SQLiteDatabase db) {
		// The base ensureEventFkSet result is carried forward so the return value covers both the
		// base and kicker lookups.
		boolean result = super.ensureEventFkSet(db);
		
		// Null or -1 both mean the kicker id is unresolved, and the id can only be found through
		// the creator guid.
		if (this.kickerId == null || this.kickerId == -1L) {
			if (this.kickerCreatorGuid != null) {
				this.kickerId = Player.getPlayerIdByCreatorGuid(db, this.kickerCreatorGuid);
				if (this.kickerId != null)
					result = true;
			}
		}

		return result;
	}
	
	@Override
	public Player getDescriptionPlayer2(SQLiteDatabase db) {
		return null;
	}
	
	/**
	 * Gets the first FootballPlayer
	 */
	@Override
	public Player getDescriptionPlayer1(SQLiteDatabase db) {
		// A punt without a kicker guid gives no first player instead of querying with a null guid.
		if (this.kickerCreatorGuid == null) 
		{
			if (!Flags.quiet) {Log.w(TAG, "kickerCreatorGuid must not be null for Punt " + CreatorGuid);}
			return null;
		}
		return Player.getByCreatorGuid(db, this.kickerCreatorGuid);
	}
	
	// #############
	// ####### Descriptions
	// #############
	@Override
	public String getPlayDescription(GamePreference gamePreference, Team teamA, Team teamB, Player player1, Player player2, boolean isTeamAOnOffense, boolean useUnassignedTerm) {
		// The yardage comes from getYardsGained; blocked, returned and safety are not shown in the
		// text.
		return String.format(Locale.US, "Punt by %s for %d yards", getPlayDescriptionName(teamA, player1, isTeamAOnOffense, useUnassignedTerm), this.getYardsGained());
	}
	
	/**
	 * Updates this FootballPuntEvent
	 * @param db The SQLiteDatabase to use to update
	 * @param puntEvent The FootballPuntEvent to use to update this Football event
	 */
	@Override 
	public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent puntEvent) {
		FootballPuntEvent punt = (FootballPuntEvent)puntEvent;
		this.blocked = punt.blocked;
		this.returned = punt.returned;
		this.safety = punt.safety;
		
		//only look the player up again if the id has changed or the creator guid is missing.
		if (punt.kickerId != null
				&& (!punt.kickerId.equals(this.kickerId) || this.kickerCreatorGuid == null))
		{
			// The kicker is looked up again only when the server id changed or the local guid is
			// missing; if no local player is found the guid is cleared.
			SynchronizedObject kicker = Player.get(db, punt.kickerId);
			this.kickerCreatorGuid = kicker == null ? null : kicker.CreatorGuid;
		}
		// Copied unconditionally, so a null kicker id from the response clears the local id.
		this.kickerId = punt.kickerId;
	}
	
	/**
	 * A command that will send a PuntEvent to the API
	 */
	public final class SendEventCommand implements Command {
		@Override
		public IServiceResponse execute(Object param) throws ServiceCallException {
			return FootballEventSender.postEvent((FootballPuntEvent)param);
		}
	}
	
	@Override
	public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
		StringBuilder sb = new StringBuilder(512);
		sb.append(super.GetEventJSONString(gson));
		
		// The kicker is required on every punt, so this check runs before any punt fields are
		// appended.
		checkEventsForApiSpecificFks("kickerId", "Kicker", this.kickerId, this.kickerCreatorGuid, true);
		
		sb.append(",\"Blocked\": "); sb.append( !(gson instanceof Gson) ? gson.toJson(this.blocked) : GsonInstrumentation.toJson(gson, this.blocked));
		sb.append(",\"Returned\": "); sb.append( !(gson instanceof Gson) ? gson.toJson(this.returned) : GsonInstrumentation.toJson(gson, this.returned));
		sb.append(",\"Safety\": "); sb.append( !(gson instanceof Gson) ? gson.toJson(this.safety) : GsonInstrumentation.toJson(gson, this.safety)); 
		// A missing kicker id is sent as 0, not as JSON null.
		sb.append(",\"KickerId\": "); sb.append( !(gson instanceof Gson) ? gson.toJson(this.kickerId == null ? 0 : this.kickerId) : GsonInstrumentation.toJson(gson, this.kickerId == null ? 0 : this.kickerId));

		return sb.toString();
	}
}
