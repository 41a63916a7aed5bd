/*
 * Holds one football penalty play, with separate offensive and defensive penalty details, and
 * converts it between a SQLite row (fillFromCursor, insertOrUpdate), a JSON fragment for the
 * service (GetEventJSONString) and a readable play sentence (getPlayDescription). Each side's team
 * season is known by a local numeric id and by a creator Guid. ensureSportEventFkSet fills
 * whichever of the two is missing from the TeamSeason table, and overwriteFromResponseSpecific
 * looks up the Guid again when a service response changes the id. Serializing needs at least one
 * side's id. SendEventCommand passes an event of this class to FootballEventSender.postEvent.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.helper.LogUtils;
import app.text.MessageBuilder;

import com.belsanex.football.enums.PenaltyEffect;
import com.belsanex.shared.App;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IServiceResponse;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.football.sync.FootballEventSender;

import java.util.Locale;

import roboguice.RoboGuice;

/**
 * A penalty event.
 */
@Instrumented
public final class FootballPenaltyEvent extends FootballEvent
{
    public static final String TAG = "ds.fb.PenaltyEvent";

    /**
     * How the penalty applies to the play. It is always written to JSON, stored as its toString
     * form and read back through PenaltyEffect.getByStringType, and getPlayDescription uses it to
     * choose the closing sentence, so it must be non-null whenever those run.
     */
    public PenaltyEffect effect;
    /**
     * Stored as 1 or 0, and a null column reads back as false.
     */
    public boolean resultedInFirstDown;

    /**
     * Offensive-side details. The JSON includes them only when offensiveTeamSeasonId is non-null.
     */
    public boolean offensiveLossOfDown;
    public Integer offensiveDistance;
    public String offensivePenalty;
    /**
     * Raw yardline of the foul. Descriptions pass it through GameState.normalizedYardline before
     * printing it.
     */
    public Integer offensiveSpotOfFoul;
    public boolean offensiveFromSpotOfFoul;
    /**
     * Local id paired with offensiveTeamCreatorGuid. ensureSportEventFkSet derives either one from
     * the other through TeamSeason.
     */
    public Long offensiveTeamSeasonId;
    public Guid offensiveTeamCreatorGuid;

    /**
     * Defensive-side details, handled the same way as the offensive group, keyed on
     * defensiveTeamSeasonId.
     */
    public boolean defensiveLossOfDown;
    public Integer defensiveDistance;
    public String defensivePenalty;
    public Integer defensiveSpotOfFoul;
    public boolean defensiveFromSpotOfFoul;
    public Long defensiveTeamSeasonId;
    public Guid defensiveTeamCreatorGuid;

    /**
     * Leaves every field at its default, so fillFromCursor or overwriteFromResponseSpecific can
     * populate it afterwards.
     */
    public FootballPenaltyEvent() { }

    public FootballPenaltyEvent(Guid creatorGuid, Guid gameCreatorGuid, Double playNumberInGame, long estimatedTimeTicks)
    {
        super(creatorGuid, gameCreatorGuid, playNumberInGame, estimatedTimeTicks);
    }

    @Override
    public String GetEventJSONString(@NonNull final Gson gson) throws ServiceCallException {
        // Each appended member starts with a comma and continues the base event's output, and no
        // closing brace is added here.
        StringBuilder builder = MessageBuilder.start(512, super.GetEventJSONString(gson));
        // Runs the shared foreign-key check on each side's team season id and Guid before the null
        // test below looks at the ids.
        checkEventsForApiSpecificFks("DefensiveTeamSeasonId", "DefensiveTeamSeasonId", defensiveTeamSeasonId, defensiveTeamCreatorGuid, false);
        checkEventsForApiSpecificFks("OffensiveTeamSeasonId", "OffensiveTeamSeasonId", offensiveTeamSeasonId, offensiveTeamCreatorGuid, false);

        // A penalty must name at least one side. With both ids null the call throws, and the
        // message includes toString() so the event can be identified.
        if (offensiveTeamSeasonId == null && defensiveTeamSeasonId == null)
            throw new ServiceCallException(MessageBuilder.start("Penalty could not be sent since there is no offensive or defensive teamSeasonId set yet. ").append(toString()).toString());

        // always output Effect and ResultedInFirstDown
        builder.append(",\"Effect\": ");
        // The same toString form that insertOrUpdate stores in the effect column.
        String effectStr = this.effect.toString();
        // Every value goes through GsonInstrumentation.toJson, so the New Relic agent wraps the
        // Gson call. Gson quotes strings and writes a null value as null.
        builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, effectStr) : gson.toJson(effectStr));
        builder.append(",\"ResultedInFirstDown\": ");
        // Primitive booleans are boxed so toJson receives an object.
        Boolean resultedInFirstDownBool = this.resultedInFirstDown;
        builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, resultedInFirstDownBool) : gson.toJson(resultedInFirstDownBool));

        // only output if an offensive team season is set
        if (offensiveTeamSeasonId != null)
        {
            // Example: with offensiveTeamSeasonId 12 and defensiveTeamSeasonId null, the output
            // gains Effect, ResultedInFirstDown and the six Offensive members, and no Defensive
            // member. A null distance, penalty or spot here is written as JSON null.
            builder.append(",\"OffensiveDistance\": ");
            Integer offensiveDistanceInt = this.offensiveDistance;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, offensiveDistanceInt) : gson.toJson(offensiveDistanceInt));

            builder.append(",\"OffensiveFromSpotOfFoul\": ");
            Boolean offensiveFromSpotOfFoulBool = this.offensiveFromSpotOfFoul;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, offensiveFromSpotOfFoulBool) : gson.toJson(offensiveFromSpotOfFoulBool));

            builder.append(",\"OffensiveLossOfDown\": ");
            Boolean offensiveLossOfDownBool = this.offensiveLossOfDown;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, offensiveLossOfDownBool) : gson.toJson(offensiveLossOfDownBool));

            builder.append(",\"OffensivePenalty\": ");
            String penalty = this.offensivePenalty;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, penalty) : gson.toJson(penalty));

            builder.append(",\"OffensiveSpotOfFoul\": ");
            Integer offensiveSpotOfFoulInt = offensiveSpotOfFoul;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, offensiveSpotOfFoulInt) : gson.toJson(offensiveSpotOfFoulInt));

            builder.append(",\"OffensiveTeamSeasonId\": ");
            Long offensiveTeamSeasonIdLong = this.offensiveTeamSeasonId;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, offensiveTeamSeasonIdLong) : gson.toJson(offensiveTeamSeasonIdLong));
        }

        // only output if a defensive team season is set
        if (defensiveTeamSeasonId != null)
        {
            // Mirrors the offensive block. When both ids are set, both sets of six members are
            // written, offensive first.
            builder.append(",\"DefensiveDistance\": ");
            Integer defensiveDistanceInt = this.defensiveDistance;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, defensiveDistanceInt) : gson.toJson(defensiveDistanceInt));

            builder.append(",\"DefensiveFromSpotOfFoul\": ");
            Boolean defensiveFromSpotOfFoulBool = this.defensiveFromSpotOfFoul;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, defensiveFromSpotOfFoulBool) : gson.toJson(defensiveFromSpotOfFoulBool));

            builder.append(",\"DefensiveLossOfDown\": ");
            Boolean defensiveLossOfDownBool = this.defensiveLossOfDown;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, defensiveLossOfDownBool) : gson.toJson(defensiveLossOfDownBool));

            builder.append(",\"DefensivePenalty\": ");
            String penalty = defensivePenalty;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, penalty) : gson.toJson(penalty));

            builder.append(",\"DefensiveSpotOfFoul\": ");
            Integer defensiveSpotOfFoulInt = this.defensiveSpotOfFoul;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, defensiveSpotOfFoulInt) : gson.toJson(defensiveSpotOfFoulInt));

            builder.append(",\"DefensiveTeamSeasonId\": ");
            Long defensiveTeamSeasonIdLong = this.defensiveTeamSeasonId;
            builder.append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, defensiveTeamSeasonIdLong) : gson.toJson(defensiveTeamSeasonIdLong));
        }

        return builder.toString();
    }

    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db) {
        // Starts from the base event's foreign-key result, so the method returns true when the
        // base or either side changed a field.
        boolean changed = super.ensureEventFkSet(db);
        // When the id is missing or below 1 but a Guid is known, the id is taken from the
        // TeamSeason found by that Guid. Example: id 0 and Guid G map to id 34 if G's team season
        // has id 34. If no row matches, both stay unchanged.
        if ((this.defensiveTeamSeasonId == null || this.defensiveTeamSeasonId < 1) && this.defensiveTeamCreatorGuid != null) {
            TeamSeason tm = TeamSeason.getByCreatorGuid(db, this.defensiveTeamCreatorGuid);
            if (tm != null) {
                this.defensiveTeamSeasonId = tm.teamSeasonId;
                changed = true;
            }
        } else if (this.defensiveTeamSeasonId != null) {
            // Reached when the id is 1 or more, or below 1 with no Guid. The stored team season's
            // CreatorGuid replaces a local Guid that differs or is null.
            SynchronizedObject defensiveTeam = TeamSeason.get(db, this.defensiveTeamSeasonId);
            if (defensiveTeam != null && !defensiveTeam.CreatorGuid.equals(this.defensiveTeamCreatorGuid)) {
                this.defensiveTeamCreatorGuid = defensiveTeam.CreatorGuid;
                changed = true;
            }
        }

        // Same resolution as the defensive side, applied to the offensive id and Guid.
        if ((this.offensiveTeamSeasonId == null || this.offensiveTeamSeasonId < 1) && this.offensiveTeamCreatorGuid != null) {
            TeamSeason tm = TeamSeason.getByCreatorGuid(db, this.offensiveTeamCreatorGuid);
            if (tm != null) {
                this.offensiveTeamSeasonId = tm.teamSeasonId;
                changed = true;
            }
        } else if (this.offensiveTeamSeasonId != null) {
            SynchronizedObject offensiveTeam = TeamSeason.get(db, this.offensiveTeamSeasonId);
            if (offensiveTeam != null && !offensiveTeam.CreatorGuid.equals(this.offensiveTeamCreatorGuid)) {
                this.offensiveTeamCreatorGuid = offensiveTeam.CreatorGuid;
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public String toString() {
        // Used in the exception message above. Locale.US keeps the number format fixed, and a null
        // Long id prints as "null".
        return String.format(Locale.US, "%s { game: %s, teamSeasonId: %d, qtr/sec: %d/%d, play: %s, offensiveType/team: %s/%s, defensiveType/team: %s/%s }",
                eventType.getType(), this.gameCreatorGuid == null ? "null" : this.gameCreatorGuid.toString(), TeamSeasonId, QuarterNumber, QuarterSecondsRemaining, PlayNumberInGame.toString(),
                offensivePenalty, offensiveTeamSeasonId,
                defensivePenalty, defensiveTeamSeasonId);
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db) {
        // A penalty has no description player. getPlayDescription names the side through
        // getPlayDescriptionName instead.
        return null;
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db) {
        return null;
    }

    @Override
    public int fillFromCursor(Cursor cursor, int pos) {
        // The base class reads its columns first. Penalty columns are found by name, so their
        // position does not matter, and getColumnIndexOrThrow throws IllegalArgumentException if
        // one is absent. The base's returned index is passed back unchanged.
        int curIdx = super.fillFromCursor(cursor, pos);
        int defensiveDistanceCol = cursor.getColumnIndexOrThrow("defensiveDistance");
        int defensiveFromSpotOfFoulCol = cursor.getColumnIndexOrThrow("defensiveFromSpotOfFoul");
        int defensiveLossOfDownCol = cursor.getColumnIndexOrThrow("defensiveLossOfDown");
        int defensivePenaltyCol = cursor.getColumnIndexOrThrow("defensivePenalty");
        int defensiveSpotOfFoulCol = cursor.getColumnIndexOrThrow("defensiveSpotOfFoul");
        int defensiveTeamCreatorGuidCol = cursor.getColumnIndexOrThrow("defensiveTeamCreatorGuid");
        int defensiveTeamSeasonIdCol = cursor.getColumnIndexOrThrow("defensiveTeamSeasonId");
        int effectCol = cursor.getColumnIndexOrThrow("effect");
        int offensiveDistanceCol = cursor.getColumnIndexOrThrow("offensiveDistance");
        int offensiveFromSpotOfFoulCol = cursor.getColumnIndexOrThrow("offensiveFromSpotOfFoul");
        int offensiveLossOfDownCol = cursor.getColumnIndexOrThrow("offensiveLossOfDown");
        int offensivePenaltyCol = cursor.getColumnIndexOrThrow("offensivePenalty");
        int offensiveSpotOfFoulCol = cursor.getColumnIndexOrThrow("offensiveSpotOfFoul");
        int offensiveTeamCreatorGuidCol = cursor.getColumnIndexOrThrow("offensiveTeamCreatorGuid");
        int offensiveTeamSeasonIdCol = cursor.getColumnIndexOrThrow("offensiveTeamSeasonId");
        int resultedInFirstDownCol = cursor.getColumnIndexOrThrow("resultedInFirstDown");

        defensiveDistance = DB.getIntegerOrNull(cursor, defensiveDistanceCol);
        defensiveFromSpotOfFoul = DB.getBooleanOrNull(cursor, defensiveFromSpotOfFoulCol);
        defensiveLossOfDown = DB.getBooleanOrNull(cursor, defensiveLossOfDownCol);
        defensivePenalty = DB.getStringOrNull(cursor, defensivePenaltyCol);
        defensiveSpotOfFoul = DB.getIntegerOrNull(cursor, defensiveSpotOfFoulCol);
        defensiveTeamCreatorGuid = DB.getGuidOrNull(cursor, defensiveTeamCreatorGuidCol);
        defensiveTeamSeasonId = DB.getLongOrNull(cursor, defensiveTeamSeasonIdCol);
        // The inverse of the effect.toString() written by insertOrUpdate.
        effect = PenaltyEffect.getByStringType(DB.getString(cursor, effectCol));
        offensiveDistance = DB.getIntegerOrNull(cursor, offensiveDistanceCol);
        offensiveFromSpotOfFoul = DB.getBooleanOrNull(cursor, offensiveFromSpotOfFoulCol);
        offensiveLossOfDown = DB.getBooleanOrNull(cursor, offensiveLossOfDownCol);
        offensivePenalty = DB.getStringOrNull(cursor, offensivePenaltyCol);
        offensiveSpotOfFoul = DB.getIntegerOrNull(cursor, offensiveSpotOfFoulCol);
        offensiveTeamCreatorGuid = DB.getGuidOrNull(cursor, offensiveTeamCreatorGuidCol);
        offensiveTeamSeasonId = DB.getLongOrNull(cursor, offensiveTeamSeasonIdCol);
        // An old or null value reads as false instead of null.
        resultedInFirstDown = DB.getBooleanOrDefault(cursor, resultedInFirstDownCol, false);

        return curIdx;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int pos) {
        // A row read for an event needs no separate handling from a normal cursor read.
        return this.fillFromCursor(cursor, pos);
    }

    @Override
    public Long insertOrUpdate(@NonNull SQLiteDatabase db) {
        // Resolves the base event's foreign keys before the row is built.
        ensureEventFkSet(db);
        ContentValues values = new ContentValues();

        // Puts the base event columns into the same ContentValues, so one insert or update writes
        // both the base and penalty data.
        this.insertOrUpdate(values);

        values.put("defensiveDistance", defensiveDistance);
        values.put("defensiveFromSpotOfFoul", defensiveFromSpotOfFoul);
        values.put("defensiveLossOfDown", defensiveLossOfDown);
        values.put("defensivePenalty", defensivePenalty);
        values.put("defensiveSpotOfFoul", defensiveSpotOfFoul);
        // Guids are stored as strings and null stays null, which matches DB.getGuidOrNull on read.
        values.put("defensiveTeamCreatorGuid", this.defensiveTeamCreatorGuid == null ? null : this.defensiveTeamCreatorGuid.toString());
        values.put("defensiveTeamSeasonId", this.defensiveTeamSeasonId);
        values.put("effect", effect.toString());
        values.put("offensiveDistance", offensiveDistance);
        values.put("offensiveFromSpotOfFoul", offensiveFromSpotOfFoul);
        values.put("offensiveLossOfDown", offensiveLossOfDown);
        values.put("offensivePenalty", offensivePenalty);
        values.put("offensiveSpotOfFoul", offensiveSpotOfFoul);
        values.put("offensiveTeamCreatorGuid", this.offensiveTeamCreatorGuid != null ? this.offensiveTeamCreatorGuid.toString(): null);
        values.put("offensiveTeamSeasonId", this.offensiveTeamSeasonId);
        // Stored as an integer flag to match the getBooleanOrDefault read.
        values.put("resultedInFirstDown", resultedInFirstDown ? 1: 0);

        // The event factory comes from the RoboGuice injector built on App.mContext, so that
        // context must be set before saving.
        return this.insertOrUpdate(db, RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class), values);
    }

    @Override
    public String getPlayDescription(GamePreference preference, Team homeTeam, Team awayTeam, Player player, Player player1, boolean addOpponentTeamInfoAndVerticals, boolean includeTeamSeasonId) {
        // Sentences are added in a fixed order: offensive penalty, offensive spot, defensive
        // penalty, defensive spot, effect. Example: offensivePenalty "Holding", 10 yards gained,
        // no spot flags and effect Declined give "Offensive penalty: Holding against <name> for 10
        // yards. " followed by "Penalty is declined."
        String description = "";

        if (!LogUtils.isEmpty(offensivePenalty)) {
            description = String.format(Locale.US, "Offensive penalty: %s against %s for %d yards. ",
                    offensivePenalty,
                    getPlayDescriptionName(homeTeam, player, addOpponentTeamInfoAndVerticals, includeTeamSeasonId),
                    this.getYardsGained());
        }

        // Added whenever the flag is set, even with no offensive penalty text. The preference must
        // be a FootballGamePreference, or the cast throws ClassCastException.
        if (this.offensiveFromSpotOfFoul) {
            description = MessageBuilder.start(description).append(String.format(Locale.US, "Penalty is from the spot of the foul at the %d yardline. ",
                        GameState.normalizedYardline((FootballGamePreference) preference, this.offensiveSpotOfFoul))).toString();
        }

        if (!LogUtils.isEmpty(defensivePenalty)) {
            // Uses the same name and yardage as the offensive sentence, because both come from the
            // same parameters and getYardsGained().
            description = MessageBuilder.concat(description, String.format(Locale.US, "Defensive penalty: %s against %s for %d yards. ",
                    defensivePenalty,
                    getPlayDescriptionName(homeTeam, player, addOpponentTeamInfoAndVerticals, includeTeamSeasonId),
                    this.getYardsGained()));
        }

        if (this.defensiveFromSpotOfFoul) {
            description = MessageBuilder.start(description).append(String.format(Locale.US, "Penalty is from the spot of the foul at the %d yardline. ",
                    GameState.normalizedYardline((FootballGamePreference) preference, this.defensiveSpotOfFoul))).toString();
        }

        // Any effect other than these four adds no closing sentence.
        if (this.effect.equals(PenaltyEffect.Override)) {
            description = MessageBuilder.concat(description, "Penalty is added in place of the play.");
        } else if (this.effect.equals(PenaltyEffect.Added)) {
            description = MessageBuilder.concat(description, "Penalty is added to the end of the play.");
        } else if (this.effect.equals(PenaltyEffect.Declined)) {
            description = MessageBuilder.concat(description, "Penalty is declined.");
        } else if (this.effect.equals(PenaltyEffect.Offsetting)) {
            description = MessageBuilder.concat(description, "Penalties cancel each other out.");
        }

        return description;
    }

    /* ************** Response overwriting ************** */
    @Override
    public void overwriteFromResponseSpecific(final SQLiteDatabase db, final FootballEvent responseEvent) {
        // The response must be a FootballPenaltyEvent, or the cast throws ClassCastException.
        // Every penalty field is copied across, but each side's Guid is looked up again only when
        // the response carries a non-null id that differs from the local one, or when the local
        // Guid is null. Otherwise the local Guid is kept.
        FootballPenaltyEvent resultEvent = ((FootballPenaltyEvent)responseEvent);
        this.defensiveDistance = resultEvent.defensiveDistance;
        this.defensiveFromSpotOfFoul = resultEvent.defensiveFromSpotOfFoul;
        this.defensiveLossOfDown = resultEvent.defensiveLossOfDown;
        this.defensivePenalty = resultEvent.defensivePenalty;
        this.defensiveSpotOfFoul = resultEvent.defensiveSpotOfFoul;

        // Example: local id 5 with Guid G5 and response id 7 gives a lookup of 7, and the Guid
        // becomes null if no team season has that id. A response id of 5 keeps G5 without a
        // lookup. A null response id keeps the Guid.
        if (resultEvent.defensiveTeamSeasonId != null &&
                (!resultEvent.defensiveTeamSeasonId.equals(this.defensiveTeamSeasonId) || this.defensiveTeamCreatorGuid == null)) {
            SynchronizedObject defensiveTeam = TeamSeason.getByTeamSeasonId(db, resultEvent.defensiveTeamSeasonId);
            this.defensiveTeamCreatorGuid = (defensiveTeam == null ? null : defensiveTeam.CreatorGuid);
        }
        // Assigned only after the comparison above, which needs the old local id.
        this.defensiveTeamSeasonId = resultEvent.defensiveTeamSeasonId;
        this.effect = resultEvent.effect;

        this.offensiveDistance = resultEvent.offensiveDistance;
        this.offensiveFromSpotOfFoul = resultEvent.offensiveFromSpotOfFoul;
        this.offensiveLossOfDown = resultEvent.offensiveLossOfDown;
        this.offensivePenalty = resultEvent.offensivePenalty;
        this.offensiveSpotOfFoul = resultEvent.offensiveSpotOfFoul;
        if (resultEvent.offensiveTeamSeasonId != null &&
                (!resultEvent.offensiveTeamSeasonId.equals(this.offensiveTeamSeasonId) || this.offensiveTeamCreatorGuid == null)) {
            // Same rule as the defensive side, applied to the offensive id and Guid.
            SynchronizedObject offensiveTeam = TeamSeason.getByTeamSeasonId(db, resultEvent.offensiveTeamSeasonId);
            this.offensiveTeamCreatorGuid = (offensiveTeam == null ? null : offensiveTeam.CreatorGuid);
        }
        this.offensiveTeamSeasonId = resultEvent.offensiveTeamSeasonId;
        this.resultedInFirstDown = resultEvent.resultedInFirstDown;
    }

    /**
     * The command posts the event given as its argument, not the enclosing instance. The argument
     * must be a FootballPenaltyEvent, or the cast throws ClassCastException, and the sender's
     * response or ServiceCallException reaches the caller.
     */
    public final class SendEventCommand implements Command {
        @Override
        public IServiceResponse execute(Object object) throws ServiceCallException {
            return FootballEventSender.postEvent((FootballPenaltyEvent) object);
        }
    }
}
