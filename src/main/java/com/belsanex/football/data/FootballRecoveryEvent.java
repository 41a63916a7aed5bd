/*
 * Records which player recovered the ball on a football play, and moves that event between a local
 * SQLite row, a JSON fragment for the sync service, and a server response. Rows are read by
 * fillFromCursor and written by insertOrUpdate, and the superclass handles its own columns first
 * in both directions. The recovering player is kept as two keys, a creator Guid and a numeric id.
 * ensureSportEventFkSet derives the id from the Guid, and overwriteFromResponseSpecific derives
 * the Guid from the id, so either key can fill in the other.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.text.MessageBuilder;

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
final public class FootballRecoveryEvent extends FootballBallCarrierEvent {
    public static final String TAG = "ds.fb.RecoveryEvent";

    /**
     * Read back as false when the column is NULL, unlike the nullable fumble, safety and touchdown
     * flags.
     */
    public boolean touchback;
    public Guid playerCreatorGuid;
    /**
     * Null or -1 both count as unresolved in ensureSportEventFkSet, and a null value is serialized
     * as 0.
     */
    public Long playerId;

    public FootballRecoveryEvent()
    {
    }

    public FootballRecoveryEvent(Guid eventType, Guid game, Double quarter, long quarterClock, boolean isCorrection, boolean isVoid, boolean skipSave, boolean lastState)
    {
        super(eventType, game, quarter, quarterClock, isCorrection, isVoid, skipSave, lastState);
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db) {
        // Looks the player up by creator Guid, so the description works even while playerId is
        // still unresolved.
        return Player.getByCreatorGuid(db, this.playerCreatorGuid);
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db) {
        // A recovery names a single player, so there is no second description player.
        return null;
    }



    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db)
    {
        // The base foreign-key result seeds the flag, so a change found there is reported even if
        // the player id needs no work.
        boolean needsUpdate = super.ensureEventFkSet(db);
        // An existing id is never replaced; a lookup happens only when the id is missing and a
        // Guid is available.
        if((this.playerId == null || this.playerId == -1) && this.playerCreatorGuid != null) {
            this.playerId = Player.getPlayerIdByCreatorGuid(db, this.playerCreatorGuid);
            // A failed lookup leaves playerId null and does not flag an update.
            if(this.playerId != null) needsUpdate = true;
        }
        return needsUpdate;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int index) { return fillFromCursor(cursor, index); }

    @Override
    public int fillFromCursor(Cursor cursor, int index) {
        // The base class reads its columns first, and its returned index is passed through
        // unchanged because this class finds its own columns by name rather than by position.
        index = super.fillFromCursor(cursor, index);
        int fumbleIndex = cursor.getColumnIndexOrThrow("fumble");
        int lostFumbleIndex = cursor.getColumnIndexOrThrow("fumbleWasLost");
        int safetyIndex = cursor.getColumnIndexOrThrow("safety");
        int touchdownIndex = cursor.getColumnIndexOrThrow("touchdown");
        int touchbackIndex = cursor.getColumnIndexOrThrow("touchback");
        int playerCreatorGuidIndex = cursor.getColumnIndexOrThrow("playerCreatorGuid");
        int playeridIndex = cursor.getColumnIndexOrThrow("playerId");

        this.fumble = DB.getBooleanOrNull(cursor, fumbleIndex);
        this.fumbleWasLost = DB.getBooleanOrDefault(cursor, lostFumbleIndex, false);
        this.safety = DB.getBooleanOrNull(cursor, safetyIndex);
        this.touchdown = DB.getBooleanOrNull(cursor, touchdownIndex);
        this.touchback = DB.getBooleanOrDefault(cursor, touchbackIndex, false);
        this.playerCreatorGuid = DB.getGuidOrNull(cursor, playerCreatorGuidIndex);
        this.playerId = DB.getLongOrNull(cursor, playeridIndex);

        return index;
    }

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
        final int maxEventLength = 512;
        // The base event's JSON comes first; each field below starts with a comma and no closing
        // brace is added, so the caller must close the object.
        StringBuilder recoveryEventStringBuilder = MessageBuilder.start(maxEventLength, super.GetEventJSONString(gson));

        checkEventsForApiSpecificFks("playerId", "Player", this.playerId, this.playerCreatorGuid, false);

        recoveryEventStringBuilder.append(",\"Touchback\": ");
        recoveryEventStringBuilder.append(gson.toJson(this.touchback));
        recoveryEventStringBuilder.append(",\"PlayerId\": ");
        {
            Long playerId = this.playerId;
            // An unresolved player is sent as "PlayerId": 0 rather than null.
            if(playerId == null) playerId = (long)0;
            recoveryEventStringBuilder.append(gson.toJson(playerId));
        }

        return recoveryEventStringBuilder.toString();
    }


    @Override
    public String getPlayDescription(GamePreference gamePreference, Team offenseTeam, Team defenseTeam, Player player1, Player player2, boolean sentence, boolean gainedPossession) {
        // A safety is described only by the event type's name; any other recovery yields a
        // fragment with a leading comma, meant to follow earlier text.
        if(this.safety) return eventType.getName();

        String playerName = getPlayDescriptionName(offenseTeam, player1, sentence, gainedPossession);
        return String.format(Locale.US, ", recovered by %s", playerName);
    }


    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        // Foreign keys are resolved before the values are collected, so the resolved ids are the
        // ones written.
        ensureEventFkSet(db);
        ContentValues values = new ContentValues();
        // The base class puts its own columns into the same ContentValues before the
        // recovery-specific columns are added.
        insertOrUpdate(values);
        values.put("fumble", this.fumble);
        values.put("fumbleWasLost", this.fumbleWasLost);
        values.put("safety", this.safety);
        values.put("touchdown", this.touchdown);
        values.put("touchback", this.touchback);
        values.put("playerCreatorGuid", this.playerCreatorGuid == null ? null : this.playerCreatorGuid.toString());
        values.put("playerId", this.playerId);
        // The event factory comes from the RoboGuice injector and goes to the base write, whose
        // row result is returned.
        IEventFactory factory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
        return insertOrUpdate(db, factory, values);
    }

    @Override
    public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent sourceEvent) {
        // The source must be a FootballRecoveryEvent; any other event type throws
        // ClassCastException here.
        FootballRecoveryEvent source = (FootballRecoveryEvent)sourceEvent;
        this.fumble = source.fumble;
        this.fumbleWasLost = source.fumbleWasLost;
        this.safety = source.safety;
        this.touchdown = source.touchdown;
        this.touchback = source.touchback;

        // The Guid is refreshed only when the incoming id is present and differs, or when no Guid
        // is known. For example, with local id 7, incoming 7 and a Guid set there is no lookup,
        // while incoming 9 looks up player 9.
        if (source.playerId != null && (!source.playerId.equals(this.playerId) || this.playerCreatorGuid == null)) {
            SynchronizedObject player = Player.get(db, source.playerId);
            // If the player is not in the local database, the Guid is cleared.
            this.playerCreatorGuid = player == null ? null : player.CreatorGuid;
        }
        // The incoming id is copied even when null, so a null id from the server clears the local
        // id but keeps the old Guid.
        this.playerId = source.playerId;
    }


    /**
     * This is an inner class, so each command needs an enclosing event; execute casts its argument
     * to a recovery event and posts it through FootballEventSender.
     */
    public final class SendEventCommand implements Command {
        @Override public IServiceResponse execute(Object object) throws ServiceCallException {
            return app.football.sync.FootballEventSender.postEvent((FootballRecoveryEvent)object);
        }
    }
}
