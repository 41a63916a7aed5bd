/*
 * Models a run play for local SQLite storage and for posting to the service. insertOrUpdate
 * resolves the runner's database id from its creator guid, then writes the run columns on top of
 * the base event's values, and fillFromCursor reads those same columns back. GetEventJSONString
 * extends the base JSON with the runner id and first-down flag, after first marking a run with no
 * runner as a bad snap. overwriteFromResponseSpecific merges a copy returned by the service into
 * this object, re-deriving the runner guid when the returned id changed.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * Describes when the ball carrier runs with the ball.
 */
@Instrumented
final public class FootballRunEvent extends FootballBallCarrierEvent {
    public final static String TAG = "ds.fb.RunEvent";
    /**
     * Warnings from the missing-runner workaround are written through this logger.
     */
    public final static Logger LOG = LoggerFactory.getLogger(FootballEventSender.class);

    /**
     * The runner is identified two ways, by creator guid and by numeric id. A null or -1 id counts
     * as unresolved when ensureSportEventFkSet looks it up from the guid, while 0 is treated as no
     * runner by the workaround and by overwriteFromResponseSpecific.
     */
    public Guid runnerCreatorGuid;
    public Long runnerId;

    /**
     * kneel and badSnap mark runs that need no runner; both start false and are stored as 1 or 0.
     */
    public boolean kneel;
    public boolean badSnap;
    /** true means that the run resulted in a first down */
    public boolean resultedInFirstDown;

    /**
     * A run may have no runner. When both the runner creator guid and the runner id are missing
     * and the run is neither a kneel nor a bad snap, mark it as a bad snap.
     */
    public static void checkAndFixMissingRunnerWorkaround(FootballRunEvent e) {
        // A runner id of 0 counts as missing, just like null. Example: runnerId 0, no guid, kneel
        // and badSnap false gives true, so badSnap is set; the same values with kneel true leave
        // the event unchanged.
        boolean isNonKneelRunWithoutARunner =
                (e.runnerId == null || e.runnerId == 0) && e.runnerCreatorGuid == null
                        && !e.kneel
                        && !e.badSnap;
        if (isNonKneelRunWithoutARunner) {
            // fake it
            e.badSnap = true;
            // The event itself is modified, so the changed badSnap is also what a later
            // insertOrUpdate stores.
            LOG.warn(MessageBuilder.concat("FAKING team Run event for a Run without a player: ", e));
        }
    }

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
        String baseStr = super.GetEventJSONString(gson);
        StringBuilder runStr = new StringBuilder(512);
        runStr.append(baseStr);
        // This runs before the flag below is computed, so a run patched into a bad snap passes
        // false to the foreign-key check instead of true.
        checkAndFixMissingRunnerWorkaround(this);
        boolean isNonKneelNonBadSnapRun = !kneel && !badSnap;
        checkEventsForApiSpecificFks("runnerId", "Runner", runnerId, runnerCreatorGuid, isNonKneelNonBadSnapRun);
        // A null id leaves the RunnerId key out entirely, while 0 is still written as "RunnerId":
        // 0; ResultedInFirstDown is always written.
        if (runnerId != null) {
            runStr.append(",\"RunnerId\": ").append(gson.toJson(runnerId));
        }
        runStr.append(",\"ResultedInFirstDown\": ").append(gson.toJson(resultedInFirstDown));
        return runStr.toString();
    }

    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db) {
        // The base event's keys are resolved first and the result kept, so the method reports a
        // change made at either level.
        boolean topLevelChanged = super.ensureEventFkSet(db);
        boolean sportLevelChanged = false;
        // Only an unresolved id (null or -1) with a known guid triggers a lookup; a lookup that
        // finds no player leaves runnerId null and reports no change.
        if (runnerId == null || runnerId == -1L) {
            if (runnerCreatorGuid != null) {
                runnerId = Player.getPlayerIdByCreatorGuid(db, runnerCreatorGuid);
                if (runnerId != null) sportLevelChanged = true;
            }
        }
        return topLevelChanged || sportLevelChanged;
    }

    @Override
    public int fillFromCursor(Cursor cursor, int indexBase) {
        // Columns are found by name rather than by position, so indexBase is returned exactly as
        // the base class left it; a missing column makes getColumnIndexOrThrow throw
        // IllegalArgumentException.
        indexBase = super.fillFromCursor(cursor, indexBase);

        final int fumbleIndex                 = cursor.getColumnIndexOrThrow("fumble");
        final int fumbleWasLostIndex          = cursor.getColumnIndexOrThrow("fumbleWasLost");
        final int safetyIndex                 = cursor.getColumnIndexOrThrow("safety");
        final int touchdownIndex              = cursor.getColumnIndexOrThrow("touchdown");
        final int runnerCreatorGuidIndex      = cursor.getColumnIndexOrThrow("runnerCreatorGuid");
        final int runnerIdIndex               = cursor.getColumnIndexOrThrow("runnerId");
        final int kneelIndex                  = cursor.getColumnIndexOrThrow("kneel");
        final int badSnapIndex                = cursor.getColumnIndexOrThrow("badSnap");
        final int resultedInFirstDownIndex    = cursor.getColumnIndexOrThrow("resultedInFirstDown");

        // fumble, safety and touchdown are read as nullable, while fumbleWasLost, kneel, badSnap
        // and resultedInFirstDown default to false. Assigning a null to a primitive boolean field
        // would throw on unboxing.
        fumble               = DB.getBooleanOrNull(cursor, fumbleIndex);
        fumbleWasLost        = DB.getBooleanOrDefault(cursor, fumbleWasLostIndex, false);
        safety               = DB.getBooleanOrNull(cursor, safetyIndex);
        touchdown            = DB.getBooleanOrNull(cursor, touchdownIndex);
        runnerCreatorGuid    = DB.getGuidOrNull(cursor, runnerCreatorGuidIndex);
        runnerId             = DB.getLongOrNull(cursor, runnerIdIndex);
        kneel                = DB.getBooleanOrDefault(cursor, kneelIndex, false);
        badSnap              = DB.getBooleanOrDefault(cursor, badSnapIndex, false);
        resultedInFirstDown  = DB.getBooleanOrDefault(cursor, resultedInFirstDownIndex, false);

        return indexBase;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int indexBase) {
        // Both cursor entry points share the same reading logic.
        return fillFromCursor(cursor, indexBase);
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db) {
        // Only the runner is described, since a run has no second player.
        return Player.getByCreatorGuid(db, this.runnerCreatorGuid);
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db) {
        return null;
    }

    @Override
    public String getPlayDescription(
            GamePreference gamePreference,
            Team currentTeam,
            Team opponent,
            Player runner,
            Player tackler,
            boolean showJerseyNum,
            boolean showName) {
        String yds;
        // A safety returns just the event type's name, with no yardage.
        if (safety)
            return eventType.getName();
        else if (getYardsGained() == 0)
            yds = String.format(Locale.US,
                    "%s run by %s for no gain",
                    currentTeam.getTeamAcronymOrName(),
                    getPlayDescriptionName(currentTeam, runner, showJerseyNum, showName));
        else
            yds = String.format(Locale.US,
                    "%s run by %s for %d yards%s",
                    currentTeam.getTeamAcronymOrName(),
                    getPlayDescriptionName(currentTeam, runner, showJerseyNum, showName),
                    getYardsGained(),
                    (this.Points == 2 ? " for a safety" : (this.Points == 6 ? " for a touchdown" : "")));
        return yds;
    }

    @Override
    public void overwriteFromResponseSpecific(
            SQLiteDatabase db, FootballEvent toBeOverwritten) {
        // The argument is the copy returned by the service, and the cast requires it to be a run
        // event. All flags are overwritten unconditionally.
        FootballRunEvent badA = (FootballRunEvent) toBeOverwritten;

        fumble            = badA.fumble;
        fumbleWasLost     = badA.fumbleWasLost;
        safety            = badA.safety;
        touchdown         = badA.touchdown;
        kneel             = badA.kneel;
        badSnap           = badA.badSnap;
        resultedInFirstDown = badA.resultedInFirstDown;

        // The guid is re-derived only when the returned id is non-null and either differs from the
        // local id or no local guid is known. Example: a local id 5 with guid G and a returned id
        // 5 keeps G; a returned id 9 takes the guid of player 9, or null if that player is not
        // stored locally.
        if (badA.runnerId != null && (
                !badA.runnerId.equals(this.runnerId) ||
                        this.runnerCreatorGuid == null)) {
            // An id of 0 means no runner, so the guid is cleared without a lookup.
            if (badA.runnerId == 0) {
                runnerCreatorGuid = null;
            } else {
                SynchronizedObject s = Player.get(db, badA.runnerId);
                runnerCreatorGuid = s != null ? s.CreatorGuid : null;
            }
        }
        // The returned id always replaces the local one, even when it is null; in that case the
        // guid is left as it was.
        runnerId = badA.runnerId;
    }

    @Override
    public String toString() {
        // Locale.US keeps the formatted numbers independent of the device locale.
        return String.format(Locale.US, "%s { game: %s, teamSeasonId: %d, qtr/sec: %d/%d, play: %s, kneel: %s, badSnap: %s }",
                eventType.getType(),
                gameCreatorGuid == null ? "null" : gameCreatorGuid.toString(),
                TeamSeasonId,
                QuarterNumber,
                QuarterSecondsRemaining,
                PlayNumberInGame.toString(),
                Boolean.toString(kneel),
                Boolean.toString(badSnap));
    }

    public FootballRunEvent() {
        super();
    }

    /**
     * The runner fields stay null, and kneel, badSnap and resultedInFirstDown stay false, until
     * the caller sets them.
     */
    public FootballRunEvent(Guid gameCreatorGuid, Guid playCreatorGuid, Double secondsRemaining,
                            long lastTeamSeasonId,
                            boolean fumble,
                            boolean fumbleWasLost,
                            boolean safety,
                            boolean touchdown) {
        super(gameCreatorGuid, playCreatorGuid, secondsRemaining, lastTeamSeasonId, fumble, fumbleWasLost, safety, touchdown);
    }

    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        // Do this first to get the field populated by the logic there.
        this.ensureEventFkSet(db);

        // The base columns are put into vals first, so a run column of the same name put below
        // replaces the base value.
        ContentValues vals = new ContentValues();
        insertOrUpdate(vals);

        // Make Run-specific changes.
        vals.put("fumble",              fumble);
        // A null guid is stored as a null column rather than the text "null". kneel, badSnap and
        // resultedInFirstDown are written as 1 or 0.
        vals.put("fumbleWasLost",       fumbleWasLost);
        vals.put("safety",              safety);
        vals.put("touchdown",           touchdown);
        vals.put("runnerCreatorGuid",   this.runnerCreatorGuid == null ? null : this.runnerCreatorGuid.toString());
        vals.put("runnerId",            this.runnerId);
        vals.put("kneel",               kneel ? 1 : 0);
        vals.put("badSnap",             badSnap ? 1 : 0);
        vals.put("resultedInFirstDown",      resultedInFirstDown ? 1 : 0);

        // The event factory comes from the injector bound to the application context. It is handed
        // to the base overload, which performs the write and returns the row's id.
        IEventFactory factory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);

        return this.insertOrUpdate(db, factory, vals);
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing event. However, execute
     * posts whatever object is passed as context, and anything other than a FootballRunEvent makes
     * the cast throw ClassCastException.
     */
    public final class SendEventCommand implements Command {
        @Override
        public IServiceResponse execute(Object context) throws ServiceCallException {
            return FootballEventSender.postEvent((FootballRunEvent) context);
        }
    }
}
