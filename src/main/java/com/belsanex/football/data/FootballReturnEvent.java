/*
 * Records a kick or punt return: the runner, the return kind, and the fair-catch and touchback
 * flags. It moves that event between a SQLite row, a JSON fragment for the sync service, and a
 * server response. fillFromCursor and insertOrUpdate each let the superclass handle its own
 * columns before adding the return columns. The runner is kept as a creator Guid plus a numeric
 * id, and each key is resolved from the other through Player lookups. getPlayDescription turns the
 * yardlines, fair-catch flag and points into a text fragment with a leading comma.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.text.MessageBuilder;

import com.belsanex.football.enums.Kind;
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
final public class FootballReturnEvent extends FootballBallCarrierEvent {
    public static final String TAG = "ds.fb.ReturnEvent";

    /**
     * Read back as false when the column is NULL; when set, it takes priority over every other
     * description.
     */
    public boolean fairCatch;
    public boolean touchback;
    /**
     * Stored and serialized through toString, and rebuilt from the stored string by
     * Kind.getByStringType.
     */
    public Kind returnType;
    public Guid runnerCreatorGuid;
    /**
     * Null or -1 both mean unresolved in ensureSportEventFkSet, and null is serialized as 0.
     */
    public Long runnerId;

    public FootballReturnEvent()
    {
    }

    public FootballReturnEvent(Guid eventType, Guid game, Double quarter, long quarterClock, boolean isCorrection, boolean isVoid, boolean skipSave, boolean lastState)
    {
        super(eventType, game, quarter, quarterClock, isCorrection, isVoid, skipSave, lastState);
    }

    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db)
    {
        // The base foreign-key result seeds the flag, so changes found there are still reported.
        boolean needsUpdate = super.ensureEventFkSet(db);
        // Only a missing runner id is filled from the Guid; an id that is already set is never
        // replaced.
        if((this.runnerId == null || this.runnerId == -1) && this.runnerCreatorGuid != null) {
            this.runnerId = Player.getPlayerIdByCreatorGuid(db, this.runnerCreatorGuid);
            if(this.runnerId != null) needsUpdate = true;
        }
        return needsUpdate;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int index) { return fillFromCursor(cursor, index); }

    @Override
    public int fillFromCursor(Cursor cursor, int index) {
        // The base columns are read first, and the returned index passes through unchanged because
        // the return columns are found by name.
        index = super.fillFromCursor(cursor, index);
        int fumbleIndex = cursor.getColumnIndexOrThrow("fumble");
        int lostFumbleIndex = cursor.getColumnIndexOrThrow("fumbleWasLost");
        int safetyIndex = cursor.getColumnIndexOrThrow("safety");
        int touchdownIndex = cursor.getColumnIndexOrThrow("touchdown");
        int touchbackIndex = cursor.getColumnIndexOrThrow("touchback");
        int fairCatchIndex = cursor.getColumnIndexOrThrow("fairCatch");
        int returnTypeIndex = cursor.getColumnIndexOrThrow("returnType");
        int runnerCreatorGuidIndex = cursor.getColumnIndexOrThrow("runnerCreatorGuid");
        int runnerIdIndex = cursor.getColumnIndexOrThrow("runnerId");

        this.fumble = DB.getBooleanOrNull(cursor, fumbleIndex);
        this.fumbleWasLost = DB.getBooleanOrDefault(cursor, lostFumbleIndex, false);
        this.safety = DB.getBooleanOrNull(cursor, safetyIndex);
        this.touchdown = DB.getBooleanOrNull(cursor, touchdownIndex);
        this.fairCatch = DB.getBooleanOrDefault(cursor, fairCatchIndex, false);
        this.touchback = DB.getBooleanOrDefault(cursor, touchbackIndex, false);
        // The return kind comes from the stored string column, the same form insertOrUpdate
        // writes.
        this.returnType = Kind.getByStringType(DB.getStringOrNull(cursor, returnTypeIndex));
        this.runnerCreatorGuid = DB.getGuidOrNull(cursor, runnerCreatorGuidIndex);
        this.runnerId = DB.getLongOrNull(cursor, runnerIdIndex);

        return index;
    }

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
        final int maxEventLength = 512;
        // The base event's JSON leads; the fields below are appended with leading commas and the
        // object is left unclosed for the caller.
        StringBuilder returnEventStringBuilder = MessageBuilder.start(maxEventLength, super.GetEventJSONString(gson));

        checkEventsForApiSpecificFks("runnerId", "Runner", this.runnerId, this.runnerCreatorGuid, false);

        returnEventStringBuilder.append(",\"FairCatch\": ");
        returnEventStringBuilder.append(gson.toJson(this.fairCatch));
        returnEventStringBuilder.append(",\"ReturnType\": ");
        // The return kind is sent as its toString form, quoted as a JSON string.
        returnEventStringBuilder.append(gson.toJson(this.returnType.toString()));
        returnEventStringBuilder.append(",\"Touchback\": ");
        returnEventStringBuilder.append(gson.toJson(this.touchback));
        returnEventStringBuilder.append(",\"RunnerId\": ");
        {
            Long runnerId = this.runnerId;
            // A runner that never resolved is sent as "RunnerId": 0.
            if(runnerId == null) runnerId = (long)0;
            returnEventStringBuilder.append(gson.toJson(runnerId));
        }

        return returnEventStringBuilder.toString();
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db) {
        // The runner is looked up by creator Guid, so the description does not depend on runnerId
        // being resolved.
        return Player.getByCreatorGuid(db, this.runnerCreatorGuid);
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db) {
        return null;
    }


    @Override
    public String getPlayDescription(GamePreference gamePreference,  Team offenseTeam, Team defenseTeam, Player player1, Player player2, boolean sentence, boolean gainedPossession) {
        // Without a runner the text is ", no return", whatever the yardlines or flags say.
        if(player1 == null) return ", no return";

        // The start yardline is normalized through the game preference, which must be a
        // FootballGamePreference or the cast throws.
        int startYardline = GameState.normalizedYardline((FootballGamePreference)gamePreference, this.yardlineStart);
        // Fixed arguments true and false are passed here, so the sentence and gainedPossession
        // parameters do not affect the runner's name.
        String playerName = getPlayDescriptionName(offenseTeam, player1, true, false);
        // Yards are computed from the raw yardlines, while the printed start is the normalized
        // one. For example, raw 20 to 45 gives 25 yards.
        int yards = this.yardlineEnd - this.yardlineStart;

        // The checks run in order: fair catch, then zero yards, then points. A touchdown with 0
        // yards, for example, still reads "for no gain".
        if(fairCatch) return String.format(Locale.US, ", received at %d for a fair catch by %s", startYardline, playerName);
        if(yards == 0) return String.format(Locale.US, ", return from %d for no gain by %s", startYardline, playerName);
        else if(Points > 0) return String.format(Locale.US, ", return from %d for %d yards by %s for a touchdown", startYardline, yards, playerName);
        else return String.format(Locale.US, ", return from %d for %d yards by %s", startYardline, yards, playerName);
    }


    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        // Foreign keys are resolved first, so the runner id written below is the resolved one.
        ensureEventFkSet(db);

        ContentValues values = new ContentValues();
        insertOrUpdate(values);
        values.put("fumble", this.fumble);
        values.put("fumbleWasLost", this.fumbleWasLost);
        values.put("safety", this.safety);
        values.put("touchdown", this.touchdown);
        values.put("fairCatch", this.fairCatch);
        values.put("touchback", this.touchback);
        // The return kind is stored as its toString form, which fillFromCursor parses back.
        values.put("returnType", this.returnType.toString());
        values.put("runnerCreatorGuid", this.runnerCreatorGuid == null ? null : this.runnerCreatorGuid.toString());
        values.put("runnerId", this.runnerId);
        // The factory is injected through RoboGuice and handed to the base write, whose result is
        // returned.
        IEventFactory factory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
        return insertOrUpdate(db, factory, values);
    }

    @Override
    public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent sourceEvent) {
        // Casting requires the source to be a FootballReturnEvent; any other event type throws
        // ClassCastException.
        FootballReturnEvent source = (FootballReturnEvent)sourceEvent;
        this.fumble = source.fumble;
        this.fumbleWasLost = source.fumbleWasLost;
        this.safety = source.safety;
        this.touchdown = source.touchdown;
        this.fairCatch = source.fairCatch;
        this.touchback = source.touchback;
        this.returnType = source.returnType;

        // The Guid is refreshed only when the incoming runner id is present and either differs
        // from the local one or no Guid is known yet.
        if (source.runnerId != null && (!source.runnerId.equals(this.runnerId) || this.runnerCreatorGuid == null)) {
            SynchronizedObject player = Player.get(db, source.runnerId);
            // A runner id that is not in the local database clears the Guid.
            this.runnerCreatorGuid = player == null ? null : player.CreatorGuid;
        }
        // Copied even when null, which clears the local id while leaving the Guid as it was.
        this.runnerId = source.runnerId;
    }


    /**
     * Each inner command belongs to an enclosing event; execute casts its argument to a return
     * event and posts it through FootballEventSender.
     */
    public final class SendEventCommand implements Command {
        @Override public IServiceResponse execute(Object object) throws ServiceCallException {
            return app.football.sync.FootballEventSender.postEvent((FootballReturnEvent)object);
        }
    }
}
