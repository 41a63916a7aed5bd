/*
 * Models one pass play in a football game's event log and moves it between a local SQLite row, a
 * play-by-play sentence and the JSON body sent to the service. Each player on the play, the passer
 * and the receiver, is held twice: as a local creator Guid and as a server id.
 * ensureSportEventFkSet fills missing ids from the Guids, and overwriteFromResponseSpecific fills
 * Guids from the ids returned by the server. insertOrUpdate runs the inherited foreign-key step
 * before building its ContentValues, so that the ids it writes are as complete as they can be.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.football.sync.FootballEventSender;

import com.belsanex.football.enums.PassResult;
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
 * A ball-carrier event whose pass-specific state is the result, the two player references, the
 * spike flag and the first-down flag, all stored in columns of the same names.
 */
@Instrumented
public final class FootballPassEvent extends FootballBallCarrierEvent {
    public static final String TAG = "ds.fb.PassEvent";

    /**
     * Chooses the description branch and decides whether a receiver is required; insertOrUpdate
     * and GetEventJSONString call toString on it, so it must be set before saving or sending.
     */
    public PassResult passResult;

    /**
     * Local identity of the receiver, used for description lookups; receiverId is the server-side
     * counterpart for the same player.
     */
    public Guid receiverCreatorGuid;
    // required for PassResult.Complete
    public Long receiverId;

    public Guid passerCreatorGuid;
    // required for all except spike
    public Long passerId;

    /**
     * Marks a pass thrown only to stop the clock; when true, the passer is not required in the
     * JSON key check.
     */
    public boolean spike;

    public boolean resultedInFirstDown;

    /**
     * Used for empty instances that are later populated by fillFromCursor.
     */
    public FootballPassEvent() {
        super();
    }

    public FootballPassEvent(Guid gameCreatorGuid, Guid creatorGuid, Double clock, long qtr, boolean homeTeam, boolean awayTeam, boolean safety, boolean touchdown) {
        super(gameCreatorGuid, creatorGuid, clock, qtr, homeTeam, awayTeam, safety, touchdown);
    }

    @Override
    public int fillFromCursor(Cursor cursor, int startingIndex) {
        // The base class reads its columns first, and its return value is passed back unchanged;
        // the columns here are found by name, so startingIndex is not used beyond the super call.
        int numberOfRowsFilled = super.fillFromCursor(cursor, startingIndex);

        int fumbleIndex = cursor.getColumnIndexOrThrow("fumble");
        int fumbleWasLostIndex = cursor.getColumnIndexOrThrow("fumbleWasLost");
        int safetyIndex = cursor.getColumnIndexOrThrow("safety");
        int touchdownIndex = cursor.getColumnIndexOrThrow("touchdown");
        int passResultIndex = cursor.getColumnIndexOrThrow("passResult");
        int receiverCreatorGuidIndex = cursor.getColumnIndexOrThrow("receiverCreatorGuid");
        int receiverIdIndex = cursor.getColumnIndexOrThrow("receiverId");
        int passerCreatorGuidIndex = cursor.getColumnIndexOrThrow("passerCreatorGuid");
        int passerIdIndex = cursor.getColumnIndexOrThrow("passerId");
        int spikeIndex = cursor.getColumnIndexOrThrow("spike");
        int resultedInFirstDownindex = cursor.getColumnIndexOrThrow("resultedInFirstDown");

        // fumbleWasLost and resultedInFirstDown fall back to false on a NULL column, while the
        // other flags are read without a default.
        this.fumble = DB.getBoolean(cursor, fumbleIndex);
        this.fumbleWasLost = DB.getBooleanOrDefault(cursor, fumbleWasLostIndex, false);
        this.safety = DB.getBoolean(cursor, safetyIndex);
        this.touchdown = DB.getBoolean(cursor, touchdownIndex);
        // Parses the same string that insertOrUpdate writes with passResult.toString().
        this.passResult = PassResult.getByStringType(DB.getStringOrNull(cursor, passResultIndex));
        this.receiverCreatorGuid = DB.getGuidOrNull(cursor, receiverCreatorGuidIndex);
        this.receiverId = DB.getLongOrNull(cursor, receiverIdIndex);
        this.passerCreatorGuid = DB.getGuidOrNull(cursor, passerCreatorGuidIndex);
        this.passerId = DB.getLongOrNull(cursor, passerIdIndex);
        this.spike =  DB.getBooleanOrNull(cursor, spikeIndex);
        this.resultedInFirstDown = DB.getBooleanOrDefault(cursor, resultedInFirstDownindex, false);

        return numberOfRowsFilled;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int maxColumns) {
        // Forwards maxColumns as the starting index of fillFromCursor.
        return fillFromCursor(cursor, maxColumns);
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db) {
        // Player 1 is the passer, looked up by creator Guid rather than by id, so it resolves even
        // before a server id is known.
        return Player.getByCreatorGuid(db, passerCreatorGuid);
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db) {
        return Player.getByCreatorGuid(db, receiverCreatorGuid);
    }

    /**
     * Example: a Complete pass from yardline 20 to yardline 35 with zero Points gives "Pass by X
     * to Y for 15 yards"; with Points above zero it adds "for a touchdown", but a zero-yard gain
     * still reads "for no gain".
     */
    @Override
    public String getPlayDescription(GamePreference gamePreference, Team homeTeam, Team awayTeam, Player player1, Player player2, boolean homeUnit, boolean hasPossession) {
        // Checked before names are built, so a spike needs no player.
        if (PassResult.Incomplete.equals(this.passResult) && this.spike) {
            return "Spike by the quarterback";
        }

        String passerName = getPlayDescriptionName(homeTeam,
                player1,
                true,
                false);
        String receiverName = getPlayDescriptionName(homeTeam,
                player2,
                true,
                false);

        if (PassResult.Complete.equals(this.passResult)) {
            // Negative when the play ends behind its start, which prints as a negative yardage.
            int yards = this.yardlineEnd - this.yardlineStart;
            if (yards == 0) {
                return String.format(Locale.US, "Pass by %s to %s for no gain", passerName, receiverName);
            } else if (this.Points > 0) {
                return String.format(Locale.US, "Pass by %s to %s for %d yards for a touchdown", passerName, receiverName, yards);
            } else {
                return String.format(Locale.US, "Pass by %s to %s for %d yards", passerName, receiverName, yards);
            }
        } else if (PassResult.Incomplete.equals(this.passResult)) {
            return String.format(Locale.US, "Incomplete pass by %s", passerName);
        } else if (PassResult.Interception.equals(this.passResult)) {
            return String.format(Locale.US, "Pass by %s", passerName);
        } else if (PassResult.Sack.equals(this.passResult)) {
            return String.format(Locale.US, "Sacked passer %s", passerName);
        }

        // Reached for any result not matched above.
        return String.format(Locale.US, "Invalid passResult %s", this.passResult.toString());
    }

    @Override
    public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent responseEvent) {
        // The response must be a pass event, or the cast throws ClassCastException.
        FootballPassEvent passEvent = (FootballPassEvent)responseEvent;

        this.fumble = passEvent.fumble;
        this.fumbleWasLost = passEvent.fumbleWasLost;
        this.safety = passEvent.safety;
        this.touchdown = passEvent.touchdown;
        this.passResult = passEvent.passResult;
        this.spike = passEvent.spike;
        this.resultedInFirstDown = passEvent.resultedInFirstDown;

        // The passer Guid is recomputed only when the response carries an id that differs from the
        // local one, or when no Guid is held yet. An id of 0 clears the Guid, and an id with no
        // local player row also yields null. For example, local id 7 with Guid G and a response id
        // of 7 keeps G.
        if (passEvent.passerId != null && (!passEvent.passerId.equals(this.passerId) || passerCreatorGuid == null)) {
            if (passEvent.passerId == 0) {
                passerCreatorGuid = null;
            } else {
                SynchronizedObject respObj = Player.get(db, passEvent.passerId);
                passerCreatorGuid = respObj == null ? null : respObj.CreatorGuid;
            }
        }
        // Copied even when the response id is null, which clears the local id but leaves the Guid.
        this.passerId = passEvent.passerId;

        // Same rule as for the passer, applied to the receiver.
        if (passEvent.receiverId != null && (!passEvent.receiverId.equals(this.receiverId) || receiverCreatorGuid == null)) {
            if (passEvent.receiverId == 0) {
                receiverCreatorGuid = null;
            } else {
                SynchronizedObject respObj = Player.get(db, passEvent.receiverId);
                receiverCreatorGuid = respObj == null ? null : respObj.CreatorGuid;

                new StringBuilder()
                        .append("FootballPassEvent::overwriteFromResponseSpecific() setting receiverCreatorGuid to ")
                        .append(respObj == null ? "null" : respObj.CreatorGuid.toString())
                        .toString();
            }
        }
        this.receiverId = passEvent.receiverId;
    }

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
        StringBuilder eventJsonBuilder = new StringBuilder(512);
        // Each pass field below is appended with a leading comma onto the base event's JSON text.
        eventJsonBuilder.append(super.GetEventJSONString(gson));

        // The passer key counts as required unless the play is a spike, and the receiver key only
        // for a Complete result.
        checkEventsForApiSpecificFks("passerId", "Passer", this.passerId, this.passerCreatorGuid, !this.spike);
        checkEventsForApiSpecificFks("receiverId", "Receiver", this.receiverId, this.receiverCreatorGuid, PassResult.Complete.equals(passResult));

        eventJsonBuilder.append(",\"PassResult\": ");
        String passResultString = this.passResult.toString();
        eventJsonBuilder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, passResultString) : gson.toJson(passResultString));

        eventJsonBuilder.append(",\"PasserId\": ");
        // A missing passer is sent as 0, the same value that overwriteFromResponseSpecific treats
        // as no player.
        Long localPasserId = this.passerId == null ? 0L : this.passerId;
        eventJsonBuilder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, localPasserId) : gson.toJson(localPasserId));

        // Unlike PasserId, ReceiverId is left out entirely when null instead of being sent as 0.
        if (this.receiverId != null) {
            eventJsonBuilder.append(",\"ReceiverId\": ");
            eventJsonBuilder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, this.receiverId) : gson.toJson(this.receiverId));
        }

        eventJsonBuilder.append(",\"ResultedInFirstDown\": ");
        Boolean localResultedInFirstDown = this.resultedInFirstDown;
        eventJsonBuilder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, localResultedInFirstDown) : gson.toJson(localResultedInFirstDown));

        return eventJsonBuilder.toString();
    }

    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db) {
        // Starts from the base result and turns true when a player id is newly resolved from its
        // Guid.
        boolean toUpdateOrNotToUpdate = super.ensureEventFkSet(db);

        // -1 counts as unset, the same as null; a failed lookup leaves the id null and the flag
        // unchanged.
        if (this.receiverId == null || this.receiverId == -1) {
            if (this.receiverCreatorGuid != null) {
                this.receiverId = Player.getPlayerIdByCreatorGuid(db, this.receiverCreatorGuid);
                if (this.receiverId != null) {
                    toUpdateOrNotToUpdate = true;
                }
            }
        }

        if (this.passerId == null || this.passerId == -1) {
            if (this.passerCreatorGuid != null) {
                this.passerId = Player.getPlayerIdByCreatorGuid(db, this.passerCreatorGuid);
                if (this.passerId != null) {
                    toUpdateOrNotToUpdate = true;
                }
            }
        }

        return toUpdateOrNotToUpdate;
    }

    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        // Resolves foreign keys before the values are copied, so resolved ids reach the row.
        this.ensureEventFkSet(db);

        ContentValues cv = new ContentValues();
        // Base columns go into the same ContentValues before the pass columns are added.
        this.insertOrUpdate(cv);

        cv.put("fumble", this.fumble);
        cv.put("fumbleWasLost", this.fumbleWasLost);
        cv.put("safety", this.safety);
        cv.put("touchdown", this.touchdown);
        cv.put("passResult", this.passResult.toString());
        cv.put("receiverCreatorGuid", this.receiverCreatorGuid == null ? null : this.receiverCreatorGuid.toString());
        cv.put("receiverId", this.receiverId);
        cv.put("passerCreatorGuid", this.passerCreatorGuid == null ? null : this.passerCreatorGuid.toString());
        cv.put("passerId", this.passerId);
        // Written explicitly as 1 or 0; the flags above are put as Boolean values.
        cv.put("spike", this.spike ? 1 : 0);
        cv.put("resultedInFirstDown", this.resultedInFirstDown ? 1 : 0);

        // The event factory comes from the RoboGuice injector bound to the application context.
        return this.insertOrUpdate(db, RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class), cv);
    }

    /**
     * Command that posts the given object through FootballEventSender; the argument must be a
     * FootballPassEvent.
     */
    public final class SendEventCommand implements Command {
        @Override
        public IServiceResponse execute(Object event) throws ServiceCallException {
            return FootballEventSender.postEvent((FootballPassEvent) event);
        }
    }
}
