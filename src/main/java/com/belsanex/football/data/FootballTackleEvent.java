/*
 * Models a tackle or sack for local SQLite storage and for posting to the service. insertOrUpdate
 * resolves player ids, writes the tackle columns over the base values and stores them, and
 * fillFromCursor reads them back. GetEventJSONString adds the tackle fields to the base JSON, and
 * overwriteFromResponseSpecific merges the copy returned by the service. Two player references,
 * the tackler and an assist, each hold a creator guid and a numeric id, and each pair is resolved
 * independently.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.football.sync.FootballEventSender;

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

/**
 * Describes when the ball carrier gets tackled or the QB gets sacked.
 */
@Instrumented
final public class FootballTackleEvent extends FootballEvent {
    public final static String TAG = "ds.fb.TackleEvent";

    /** if true, this tackle resulted in a loss. */
    public boolean loss;
    /** if true, this was a sack. */
    public boolean sack;
    /** if true, this was a safety */
    public boolean safety;
    /**
     * For both players, a null or -1 id counts as unresolved, and ensureSportEventFkSet fills it
     * from the matching guid when one is known.
     */
    public Guid tacklerCreatorGuid;
    public Long tacklerId;
    public Guid assistCreatorGuid;
    public Long assistId;

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
        String baseStr = super.GetEventJSONString(gson);
        StringBuilder tackleStr = MessageBuilder.start(512, baseStr);
        // The tackler is checked with its last flag set and the assist without it. The run event
        // sets that same flag only for ordinary runs.
        checkEventsForApiSpecificFks("tacklerId", "Tackler", tacklerId, tacklerCreatorGuid, true);
        checkEventsForApiSpecificFks("assistId", "Assist", assistId, assistCreatorGuid, false);
        // Unlike the run event, ids are never left out: a null tackler or assist id is sent as 0,
        // so both keys are always present.
        tackleStr.append(",\"Loss\": ").append(gson.toJson(loss))
                .append(",\"Sack\": ").append(gson.toJson(sack))
                .append(",\"Safety\": ").append(gson.toJson(safety))
                .append(",\"tacklerId\": ").append(gson.toJson(tacklerId != null ? tacklerId : 0L))
                .append(",\"assistId\": ").append(gson.toJson(assistId != null ? assistId : 0L));
        return tackleStr.toString();
    }

    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db) {
        // The base event's keys are resolved first, and a change at any of the three levels is
        // reported.
        boolean topLevelChanged = super.ensureEventFkSet(db);
        boolean tacklerLevelChanged = false;
        // Each player is looked up separately. Example: a tackler found by guid and an assist guid
        // with no stored player still return true, with assistId left null.
        if (tacklerId == null || tacklerId == -1L) {
            if (tacklerCreatorGuid != null) {
                tacklerId = Player.getPlayerIdByCreatorGuid(db, tacklerCreatorGuid);
                if (tacklerId != null) tacklerLevelChanged = true;
            }
        }
        boolean assistLevelChanged = false;
        if (assistId == null || assistId == -1L) {
            if (assistCreatorGuid != null) {
                assistId = Player.getPlayerIdByCreatorGuid(db, assistCreatorGuid);
                if (assistId != null) assistLevelChanged = true;
            }
        }
        return topLevelChanged || tacklerLevelChanged || assistLevelChanged;
    }

    @Override
    public int fillFromCursor(Cursor cursor, int indexBase) {
        // Columns are found by name, so indexBase is returned as the base class left it; a missing
        // column throws IllegalArgumentException.
        indexBase = super.fillFromCursor(cursor, indexBase);

        final int lossIndex                   = cursor.getColumnIndexOrThrow("loss");
        final int sackIndex                   = cursor.getColumnIndexOrThrow("sack");
        final int safetyIndex                 = cursor.getColumnIndexOrThrow("safety");
        final int tacklerCreatorGuidIndex     = cursor.getColumnIndexOrThrow("tacklerCreatorGuid");
        final int tacklerIdIndex              = cursor.getColumnIndexOrThrow("tacklerId");
        final int assistCreatorGuidIndex      = cursor.getColumnIndexOrThrow("assistCreatorGuid");
        final int assistIdIndex               = cursor.getColumnIndexOrThrow("assistId");

        // All three flags fall back to false when their column is null, because the fields are
        // primitive.
        this.loss               = DB.getBooleanOrDefault(cursor, lossIndex, false);
        this.sack               = DB.getBooleanOrDefault(cursor, sackIndex, false);
        this.safety             = DB.getBooleanOrDefault(cursor, safetyIndex, false);
        this.tacklerCreatorGuid = DB.getGuidOrNull(cursor, tacklerCreatorGuidIndex);
        this.tacklerId          = DB.getLongOrNull(cursor, tacklerIdIndex);
        this.assistCreatorGuid  = DB.getGuidOrNull(cursor, assistCreatorGuidIndex);
        this.assistId           = DB.getLongOrNull(cursor, assistIdIndex);

        return indexBase;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int indexBase) {
        return fillFromCursor(cursor, indexBase);
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db) {
        // Only the tackler's guid is looked up here; the assist is never returned as a second
        // player.
        return Player.getByCreatorGuid(db, this.tacklerCreatorGuid);
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db) {
        return null;
    }

    @Override
    public String getPlayDescription(GamePreference gamePreference, Team currentTeam, Team opponent, Player qb, Player tackler, boolean showJerseyNum, boolean showName) {
        String desc;
        // Whether the assist clause appears depends on assistCreatorGuid, not assistId, so an
        // assist known only by id is left out. The text starts with a comma, e.g. ", tackled by
        // <name> and assisted by <name>", with the qb parameter supplying the first name and
        // tackler the second.
        if (assistCreatorGuid == null)
            desc = String.format(Locale.US, ", tackled by %s",
                    getPlayDescriptionName(currentTeam, qb, showJerseyNum, showName));
        else
            desc = String.format(Locale.US, ", tackled by %s and assisted by %s",
                    getPlayDescriptionName(currentTeam, qb, showJerseyNum, showName),
                    getPlayDescriptionName(currentTeam, tackler, showJerseyNum, showName));
        return desc;
    }

    @Override
    public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent toBeOverwritten) {
        // The cast requires a tackle event; the three flags are overwritten unconditionally.
        FootballTackleEvent badA = (FootballTackleEvent) toBeOverwritten;

        loss  = badA.loss;
        sack  = badA.sack;
        safety = badA.safety;

        // The guid follows the same rule as the run's runner but has no special case for 0: an id
        // of 0 is looked up like any other id, giving a null guid if no such player is stored.
        if (badA.tacklerId != null && (
                !badA.tacklerId.equals(this.tacklerId) ||
                        this.tacklerCreatorGuid == null)) {
            SynchronizedObject s = Player.get(db, badA.tacklerId);
            tacklerCreatorGuid = s == null ? null : s.CreatorGuid;
        }
        // The returned id always replaces the local one, even when it is null.
        this.tacklerId = badA.tacklerId;

        // The assist is handled independently by the same rule.
        if (badA.assistId != null && (
                !badA.assistId.equals(this.assistId) ||
                        this.assistCreatorGuid == null)) {
            SynchronizedObject s = Player.get(db, badA.assistId);
            assistCreatorGuid = s != null ? s.CreatorGuid : null;
        }
        assistId = badA.assistId;
    }

    @Override
    public String toString() {
        // Each guid is printed next to its id, so an unresolved id beside a known guid shows up in
        // logs.
        return String.format(Locale.US, "%s { game: %s, teamSeasonId: %d, qtr/sec: %d/%d, play: %s, tackler: %s/%s, assist: %s/%s }",
                eventType.getType(),
                gameCreatorGuid == null ? "null" : gameCreatorGuid.toString(),
                TeamSeasonId,
                QuarterNumber,
                QuarterSecondsRemaining,
                PlayNumberInGame.toString(),
                tacklerCreatorGuid,
                tacklerId,
                assistCreatorGuid,
                assistId);
    }

    /**
     * All three flags start false and both player references start null.
     */
    public FootballTackleEvent() {
        super();
    }

    public FootballTackleEvent(Guid gameCreatorGuid, Guid ballCarrierGuid, Double secondsRemaining, long lastTeamSeasonId) {
        super(gameCreatorGuid, ballCarrierGuid, secondsRemaining, lastTeamSeasonId);
    }

    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        // Do this first to get the field populated by the logic there.
        this.ensureEventFkSet(db);

        ContentValues vals = new ContentValues();
        insertOrUpdate(vals);

        // Make Tackle-specific changes.
        vals.put("loss",            loss);
        vals.put("sack",            sack);
        vals.put("safety",          safety);
        vals.put("tacklerCreatorGuid", this.tacklerCreatorGuid == null ? null : this.tacklerCreatorGuid.toString());
        vals.put("tacklerId",       this.tacklerId);
        vals.put("assistCreatorGuid",  this.assistCreatorGuid == null ? null : this.assistCreatorGuid.toString());
        vals.put("assistId",        this.assistId);

        // The factory from the application injector is passed to the base overload, which writes
        // the row and returns its id.
        IEventFactory factory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);

        return this.insertOrUpdate(db, factory, vals);
    }

    /**
     * execute ignores its enclosing instance and posts the context object, which must be a
     * FootballTackleEvent or the cast throws ClassCastException.
     */
    public final class SendEventCommand implements Command {
        @Override
        public IServiceResponse execute(Object context) throws ServiceCallException {
            return FootballEventSender.postEvent((FootballTackleEvent) context);
        }
    }
}
