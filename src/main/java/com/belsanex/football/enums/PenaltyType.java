/*
 * Catalogs football penalties, each with a display label, a yardage and flags for the side that
 * can commit it and for its consequences. toString and getByName both use the display label, so a
 * label shown to the user round-trips back to its constant. Three cached lists give all,
 * offense-only and defense-only types. Each list is built once, under a lock on the enum class, on
 * the first call to its getter. After that the same shared, mutable ArrayList is handed to every
 * caller, so a change made by one caller is seen by all later ones.
 */
package com.belsanex.football.enums;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum PenaltyType {

    /**
     * After the label and yards, the arguments follow constructor order: isOffense, isDefense,
     * isAutomaticFirstDown, isLossOfDown, isPersonalFoul, isDeadBallFoul, fromSpotOfFoul.
     * Undefined is flagged for both sides, so it heads both filtered lists, and it is also what
     * getByName returns for an unmatched name.
     */
    Undefined("(Unspecified penalty)",      10, true,  true,  false, false, false, false, false),
    BlockInTheBack("Block in the back",     10, true,  false, false, false, false, false, false),
    BlockingBelowWaist("Blocking below waist", 15, true,  false, false, false, false, false, false),
    ChopBlock("Chop block",                 15, true,  false, false, false, false, false, false),
    Clipping("Clipping",                    15, true,  false, false, false, false, false, false),
    DeadBallPersonalFoul("Dead ball personal foul", 15, true,  true,  false, false, false, false, false),
    DelayOfGame("Delay of game",             5, true,  true,  false, false, false, false, false),
    DisconcertingAct("Disconcerting act",    5, true,  true,  false, false, false, false, false),
    /**
     * Encroachment has isOffense false, so it appears only in the defensive list, as does every
     * row whose first flag is false.
     */
    Encroachment("Encroachment",             5, false, true,  false, false, false, false, false),
    /**
     * FaceMask reads as 15 yards, both sides and dead-ball foul. It is the only row with
     * isDeadBallFoul set.
     */
    FaceMask("Face mask",                   15, true,  true,  false, false, false, true,  false),
    FaceMaskIncidental("Face mask (incidental)", 5, true,  true,  false, false, false, false, false),
    FalseStart("False start",                5, true,  false, false, false, false, false, false),
    FreeKickInfraction("Free-kick infraction", 5, true,  false, false, false, false, false, false),
    FreeKickOutOfBounds("Free-kick out of bounds", 5, true,  false, false, false, false, false, false),
    Holding("Holding",                      10, true,  true,  false, false, false, false, false),
    /**
     * The third flag, isAutomaticFirstDown, is set here and on PersonalFoul, the three Roughing
     * rows, RunningIntoKicker and TargetingWithHelmet.
     */
    HorseCollarTackle("Horse collar tackle", 15, false, true,  true,  false, false, false, false),
    IllegalBlock("Illegal block",            15, false, true,  false, false, false, false, false),
    IllegalBlockingTechnique("Illegal blocking technique", 10, false, true, false, false, false, false, false),
    IllegalBlindsideBlock("Illegal blindside block", 15, false, true, false, false, false, false, false),
    IllegalContact("Illegal contact",        10, false, true,  false, false, false, false, false),
    IllegalFairCatchSignal("Illegal fair-catch signal", 5, true, false, false, false, false, false, false),
    IllegalFormation("Illegal formation",     5, true,  false, false, false, false, false, false),
    IllegalForwardPass("Illegal forward pass", 5, true,  false, false, true,  false, false, false),
    IllegalHandsToFace("Illegal hands to face", 10, true,  true,  false, false, false, false, false),
    IllegalPersonalContact("Illegal personal contact", 15, true, true,  false, false, false, false, false),
    IllegalProcedure("Illegal procedure",    5, true,  false, false, false, false, false, false),
    IllegalMotion("Illegal motion",             5, true, false, false, false, false, false, false),
    IllegalShift("Illegal shift",            5, true, true, false, false, false, false, false),
    IllegalSubstitution("Illegal substitution",            5, true, true, false, false, false, false, false),
    IllegalTouching("Illegal touching",      5, true,  true,  false, true,  false, false, false),
    IneligibleReceiver("Ineligible receiver", 5, true,  false, false, false, false, false, false),
    /**
     * Intentional grounding sets both isLossOfDown and isPersonalFoul. isLossOfDown is otherwise
     * set only on IllegalForwardPass and IllegalTouching.
     */
    IntentionalGrounding("Intentional grounding", 5, true,false,false, true,  true,  false, false),
    KickCatchingInterference("Kick-catching interference", 15, true,  false, false, false, false, false, false),
    Offsides("Offsides",                  5, true,  true,  false, false, false, false, false),
    PassInterference("Pass interference",   15, true,  true,  false, false, false, false, false),
    PersonalFoul("Personal foul",           15, true,  true,  true,  false, true,  false, false),
    RoughingTheKicker("Roughing the kicker", 15, false,true,  true,  false, true,  false, false),
    RoughingThePasser("Roughing the passer", 15, false,true,  true,  false, true,  false, false),
    RoughingTheSnapper("Roughing the snapper", 15, false,true, true,  false, false, false, false),
    RunningIntoKicker("Running into kicker", 5, false, true,  true,  false, false, false, false),
    SidelineInterference("Sideline interference", 5, true, true, false, false, false, false, false),
    SidelineInterferenceThreePlus("Sideline interference (3+)", 15, true, true, false, false, false, false, false),
    SnapInfraction("Snap infraction",         5, true,  true,  false, false, false, false, false),
    TargetingWithHelmet("Targeting with helmet", 15, false,true,  true,  false, false, false, false),
    Tripping("Tripping",                    15, true,  true,  false, false, false, false, false),
    UnfairActs("Unfair acts",               15, true,  true,  false, false, false, false, false),
    UnsportsmanlikeConduct("Unsportsmanlike conduct", 15, true, true, false, false, false, false, false);

    public final String displayName;
    /**
     * penaltyName is assigned the same string as displayName, so the two fields always hold the
     * same value.
     */
    public final String penaltyName;
    public final int yards;
    public final boolean isOffense;
    public final boolean isDefense;
    public final boolean isAutomaticFirstDown;
    public final boolean isLossOfDown;
    public final boolean isPersonalFoul;
    public final boolean isDeadBallFoul;
    /**
     * fromSpotOfFoul is false in every row of the table.
     */
    public final boolean fromSpotOfFoul;

    PenaltyType(String displayName, int yards, boolean isOffense, boolean isDefense, boolean isAutomaticFirstDown, boolean isLossOfDown, boolean isPersonalFoul, boolean isDeadBallFoul, boolean fromSpotOfFoul) {
        this.displayName = displayName;
        this.penaltyName = displayName;
        this.yards = yards;
        this.isOffense = isOffense;
        this.isDefense = isDefense;
        this.isAutomaticFirstDown = isAutomaticFirstDown;
        this.isLossOfDown = isLossOfDown;
        this.isPersonalFoul = isPersonalFoul;
        this.isDeadBallFoul = isDeadBallFoul;
        this.fromSpotOfFoul = fromSpotOfFoul;
    }

    /**
     * The readable label is what string conversion produces, for example "Block in the back". The
     * constant identifier comes from name().
     */
    @NonNull
    @Override
    public String toString() {
        return displayName;
    }

    /**
     * This stays null until getPenaltyTypes first runs. It is public, so a direct read before then
     * sees null.
     */
    public static List<PenaltyType> allPenaltyTypes;

    /**
     * The scan compares display labels exactly. "Holding" gives Holding, while the identifier
     * "BlockInTheBack", null or any unknown text gives Undefined.
     */
    public static PenaltyType getByName(String name) {
        for (PenaltyType i : values()) {
            if (i.displayName.equals(name)) return i;
        }
        return Undefined;
    }

    public static List<PenaltyType> offensivePenaltyTypes;
    public static List<PenaltyType> defensivePenaltyTypes;

    /**
     * The filter keeps isOffense rows in declaration order. For example, FalseStart is kept and
     * Encroachment is skipped.
     */
    public static List<PenaltyType> getOffensivePenaltyTypes() {
        // Holding the class lock for both the null check and the assignment means the list is
        // built once even if several threads call first.
        synchronized(PenaltyType.class) {
            if( offensivePenaltyTypes == null) {
                ArrayList<PenaltyType> arr = new ArrayList<>();
                for (PenaltyType i : values()) {
                    if( i.isOffense ) arr.add(i);
                }
                offensivePenaltyTypes = arr;
            }
        }
        return offensivePenaltyTypes;
    }

    /**
     * This mirrors the offensive getter but filters on isDefense. For example, Encroachment is
     * kept and FalseStart is dropped.
     */
    public static List<PenaltyType> getDefensivePenaltyTypes() {
        synchronized(PenaltyType.class) {
            if( defensivePenaltyTypes == null) {
                ArrayList<PenaltyType> arr = new ArrayList<>();
                for (PenaltyType i : values()) {
                    if( i.isDefense ) arr.add(i);
                }
                defensivePenaltyTypes = arr;
            }
        }
        return defensivePenaltyTypes;
    }

    public static List<PenaltyType> getPenaltyTypes() {
        synchronized(PenaltyType.class) {
            if( allPenaltyTypes== null) {
                // Arrays.asList of values() is copied into a new ArrayList, which gives a
                // resizable list of every constant in declaration order.
                allPenaltyTypes = new ArrayList<>(Arrays.asList(values()));

            }
        }
        return allPenaltyTypes;
    }

}
