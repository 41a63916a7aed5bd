/*
 * Deprecated catalog of football play types. Each type has an identifier equal to its constant
 * name, a display label, a short code and flags for offense, defense and special teams. A play can
 * carry several flags, as Tackle is in all three groups, or none, as CustomTeamStat. Three getters
 * each build a filtered list in declaration order on first call, cache it in a public static field
 * and return that same list on every later call. Unlike the penalty lists, these getters take no
 * lock.
 */
package com.belsanex.football.enums;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public enum PlayType {

    /**
     * Unspecified sets all three flags, so it is the first entry of every filtered list.
     */
    Unspecified("Unspecified", "Unspecified", "unspecified", true, true, true),

    // Offense
    RushingAttempt("RushingAttempt", "Rushing Attempt", "rush", true, false, false),
    RushingAttemptLateral("RushingAttemptLateral", "Rushing Attempt Lateral", "lateral", true, false, false),
    PassAttempt("PassAttempt", "Pass Attempt", "passattempt", true, false, false),
    PassIncomplete("PassIncomplete", "Pass Incomplete", "passinc", true, false, false),
    PassComplete("PassComplete", "Pass Complete", "passcomp", true, false, false),
    PassInterception("PassInterception", "Pass Interception", "passint", true, false, false),
    PasserSacked("PasserSacked", "Passer Sacked", "passsacked", true, false, false),
    Reception("Reception", "Reception", "recpt", true, false, false),
    ReceptionLateral("ReceptionLateral", "Reception Lateral", "recptlateral", true, false, false),
    PATRun("PATRun", "PAT Run", "patrush", true, false, false),
    PATPass("PATPass", "PAT Pass", "patpassatt", true, false, false),
    PATReception("PATReception", "PAT Reception", "patpassrecpt", true, false, false),
    Fumble("Fumble", "Fumble", "fumble", true, false, false),
    FumbleLost("FumbleLost", "Fumble Lost", "fumblelost", true, false, false),

    // Defense
    Interception("Interception", "Interception", "intret", false, true, false),
    InterceptionReturnLateral("InterceptionReturnLateral", "Interception Return Lateral", "intreclateral", false, true, false),
    FumbleRecovery("FumbleRecovery", "Fumble Recovery", "fumblerec", false, true, false),
    FumbleRecoveryLateral("FumbleRecoveryLateral", "Fumble Recovery Lateral", "fumblereclateral", false, true, false),
    FumbleCaused("FumbleCaused", "Fumble Caused", "fumblecaused", false, true, false),
    Sack("Sack", "Sack", "sack", false, true, false),
    HalfSack("HalfSack", "Half Sack", "halfsack", false, true, false),
    PassBrokenUp("PassBrokenUp", "Pass Broken Up", "passbrokenup", false, true, false),

    // Shared
    Tackle("Tackle", "Tackle", "tackle", true, true, true),
    SoloTackle("SoloTackle", "Solo Tackle", "solotackle", true, true, true),
    AssistedTackle("AssistedTackle", "Assisted Tackle", "asstdtackle", true, true, true),
    /**
     * TackleForLoss and HalfTackleForLoss count only as defense, unlike the plain tackle rows
     * above them.
     */
    TackleForLoss("TackleForLoss", "Tackle For Loss", "tackleforloss", false, true, false),
    HalfTackleForLoss("HalfTackleForLoss", "Half Tackle For Loss", "halftackleforloss", false, true, false),
    /**
     * PATKick, Safety and FieldGoalAttempt are offense plus special teams, but not defense.
     */
    PATKick("PATKick", "PAT Kick", "patkickatt", true, false, true),
    Safety("Safety", "Safety", "safety_d", true, false, true),

    // Special Teams
    Punt("Punt", "Punt", "punt", false, false, true),
    PuntWasBlocked("PuntWasBlocked", "Punt Was Blocked", "puntblock_o", false, false, true),
    PuntBlock("PuntBlock", "Punt Block", "puntblock_d", false, false, true),
    PuntReturn("PuntReturn", "Punt Return", "puntret", false, false, true),
    PuntReturnLateral("PuntReturnLateral", "Punt Return Lateral", "puntretlateral", false, false, true),
    Kickoff("Kickoff", "Kickoff", "kickoff", false, false, true),
    KickoffReturn("KickoffReturn", "Kickoff Return", "kickret", false, false, true),
    KickoffReturnLateral("KickoffReturnLateral", "Kickoff Return Lateral", "kickretlateral", false, false, true),
    FieldGoalAttempt("FieldGoalAttempt", "Field Goal Attempt", "fgatt", true, false, true),
    /**
     * FieldGoalBlock is the one special-teams row also flagged as defense.
     */
    FieldGoalBlock("FieldGoalBlock", "Field Goal Block", "fgblock_d", false, true, true),

    // Shared
    PenaltyOffensive("PenaltyOffensive", "Penalty Offensive", "penalty_o", true, false, false),
    PenaltyDefensive("PenaltyDefensive", "Penalty Defensive", "penalty_d", false, true, false),

    // Custom
    CustomOffense("CustomOffense", "Custom Offense", "custom_o", true, false, false),
    CustomDefense("CustomDefense", "Custom Defense", "custom_d", false, true, false),
    /**
     * With every flag false, CustomTeamStat is in none of the filtered lists. Its short code
     * "custom_d" is the same as CustomDefense's.
     */
    CustomTeamStat("CustomTeamStat", "Custom TeamStat", "custom_d", false, false, false);

    /**
     * In every row playName holds the same text as the constant's name().
     */
    public final String playName;
    public final String displayName;
    public final String shortCode;
    public final boolean isOffense;
    public final boolean isDefense;
    public final boolean isSpecialTeams;

    PlayType(String playName, String displayName, String shortCode, boolean isOffense, boolean isDefense, boolean isSpecialTeams) {
        this.playName = playName;
        this.displayName = displayName;
        this.shortCode = shortCode;
        this.isOffense = isOffense;
        this.isDefense = isDefense;
        this.isSpecialTeams = isSpecialTeams;
    }

    /**
     * The display label, such as "Pass Attempt", is what string conversion yields. The identifier
     * comes from playName or name().
     */
    @Override
    public String toString() {
        return displayName;
    }

    /**
     * These fields stay null until their getter first runs. Because they are public, they can also
     * be read or replaced directly.
     */
    public static List<PlayType> offensivePlayTypes;
    public static List<PlayType> defensivePlayTypes;
    public static List<PlayType> specialTeamsPlayTypes;

    /**
     * The empty list is stored in the field before the loop fills it. The result holds 23 entries,
     * from Unspecified and the rushing and passing rows through PenaltyOffensive and
     * CustomOffense.
     */
    public static List<PlayType> getOffensivePlayTypes() {
        if (offensivePlayTypes == null) {
            offensivePlayTypes = new ArrayList<>();
            for (PlayType i : values()) {
                if (i.isOffense) {
                    offensivePlayTypes.add(i);
                }
            }
        }
        return offensivePlayTypes;
    }

    /**
     * This yields 17 entries: Unspecified, the eight defense rows, the five tackle rows,
     * FieldGoalBlock, PenaltyDefensive and CustomDefense.
     */
    public static List<PlayType> getDefensivePlayTypes() {
        if (defensivePlayTypes == null) {
            defensivePlayTypes = new ArrayList<>();
            for (PlayType i : values()) {
                if (i.isDefense) {
                    defensivePlayTypes.add(i);
                }
            }
        }
        return defensivePlayTypes;
    }

    /**
     * This yields 16 entries: Unspecified, the three shared tackle rows, PATKick, Safety and the
     * ten rows from Punt to FieldGoalBlock.
     */
    public static List<PlayType> getSpecialTeamsPlayTypes() {
        if (specialTeamsPlayTypes == null) {
            specialTeamsPlayTypes = new ArrayList<>();
            for (PlayType i : values()) {
                if (i.isSpecialTeams) {
                    specialTeamsPlayTypes.add(i);
                }
            }
        }
        return specialTeamsPlayTypes;
    }

}
