/*
 * Turns one recorded game event into the JSON body of a POST to the events/new endpoint and sends
 * it. postEvent first checks the sync state of the team season and game ids. It then writes a
 * shared header into a StringBuilder and dispatches on the class of the event's type enum. Game
 * clock events get fixed field values, while football events get base fields plus type-specific
 * fields after per-player sync checks. The text is wrapped in braces and stored as one string
 * under the key Events in a map, which goes to sendRequestWithListener; its reply goes to a
 * ParseEventListener. fixRunnerlessRun is called by the Run case before its checks and can change
 * the caller's event in place.
 */
package app.football.sync;

import android.util.Log;

import app.helper.AndroidHelper;
import app.helper.TimeZoneUtils;
import app.network.RestMethods;

import com.belsanex.football.data.FootballAdjustEvent;
import com.belsanex.football.data.FootballBallCarrierEvent;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.FootballFieldGoalEvent;
import com.belsanex.football.data.FootballFumbleCausedEvent;
import com.belsanex.football.data.FootballInterceptionEvent;
import com.belsanex.football.data.FootballKickEvent;
import com.belsanex.football.data.FootballLateralEvent;
import com.belsanex.football.data.FootballPassBreakupEvent;
import com.belsanex.football.data.FootballPassEvent;
import com.belsanex.football.data.FootballPenaltyEvent;
import com.belsanex.football.data.FootballPointAfterEvent;
import com.belsanex.football.data.FootballPuntEvent;
import com.belsanex.football.data.FootballRecoveryEvent;
import com.belsanex.football.data.FootballReturnEvent;
import com.belsanex.football.data.FootballRunEvent;
import com.belsanex.football.data.FootballTackleEvent;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.PassResult;
import com.belsanex.shared.App;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.ClockEvent;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.service.ParseEventListener;
import com.belsanex.shared.service.ServiceCallException;
import com.google.gson.Gson;
import com.google.inject.Injector;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * A stateless helper class that sends events to the server.
 */
@Instrumented
public final class FootballEventSender extends RestMethods {

    /**
     * Shared SLF4J logger: postEvent writes trace lines for some subtypes and the full body at
     * debug, and fixRunnerlessRun warns through it when it marks a run as a bad snap.
     */
    public static final Logger LOG = LoggerFactory.getLogger(FootballEventSender.class);

    /**
     * Method to post any type of event
     *
     */
    public static EventsResponse<Event> postEvent(Event event) throws ServiceCallException {
        // Both checks run before any JSON is built, so a failing check stops the event before a
        // request is made. Both pass the event's own CreatorGuid and true as the last argument,
        // the flag that the Pass case's comment ties to whether an id is required.
        validateSyncState("TeamSeasonId", "Team", event.TeamSeasonId, event.CreatorGuid, true);
        validateSyncState("GameId", "Game", event.GameId, event.CreatorGuid, true);

        // The endpoint comes from buildUrl with the relative path events/new, and every supported
        // event type posts to this same URL.
        String endpoint = buildUrl("events/new");

        // get a common instance of Gson
        Injector inj = RoboGuice.getInjector(App.getContext());
        // Gson comes from the RoboGuice injector of the app context, so values use the app-wide
        // Gson setup. Each GsonInstrumentation.toJson call below turns one value into a JSON
        // literal, quoting and escaping strings, before it is pasted after its key.
        Gson gson = inj.getInstance(Gson.class);

        // prepare common header of event
        StringBuilder sb = new StringBuilder(512).append("\"DeviceId\": ").append(event.deviceId == null ? GsonInstrumentation.toJson(gson, AndroidHelper.getDeviceId()) : GsonInstrumentation.toJson(gson, event.deviceId.toString()));
        if (event.DeletedOn != null) {
            // DeletedOn is written only when set: the date is formatted with the ISO format from
            // TimeZoneUtils, passed through stripMinutes, then quoted by Gson.
            sb.append(",\"DeletedOn\": ").append(GsonInstrumentation.toJson(gson, TimeZoneUtils.stripMinutes(TimeZoneUtils.getIsoDateFormat().format(event.DeletedOn))));
        }

        // Sport is read from the app context, not from the event itself.
        sb.append(",\"Sport\": ").append(GsonInstrumentation.toJson(gson, App.getContext().getSport()));

        // EventType is sent as eventType.getType() and CreatorGuid through toString(), so both
        // must be non-null here. A null OnBehalfOfTeamSeasonId is sent as 0 instead of being left
        // out; the other header values go through Gson as they are.
        sb.append(",\"EventType\": ").append(GsonInstrumentation.toJson(gson, event.eventType.getType())).
                append(",\"CreatorGuid\": ").append(GsonInstrumentation.toJson(gson, event.CreatorGuid.toString())).
                append(",\"TeamSeasonId\": ").append(GsonInstrumentation.toJson(gson, event.TeamSeasonId)).
                append(",\"PlayNumberInGame\": ").append(GsonInstrumentation.toJson(gson, event.PlayNumberInGame)).
                append(",\"EventNumberInPlay\": ").append(GsonInstrumentation.toJson(gson, event.EventNumberInPlay)).
                append(",\"GameId\": ").append(GsonInstrumentation.toJson(gson, event.GameId)).
                append(",\"Points\": ").append(GsonInstrumentation.toJson(gson, event.Points)).
                append(",\"OnBehalfOfTeamSeasonId\": ").append(GsonInstrumentation.toJson(gson, event.OnBehalfOfTeamSeasonId == null ? 0L : event.OnBehalfOfTeamSeasonId)).
                append(",\"QuarterNumber\": ").append(GsonInstrumentation.toJson(gson, event.QuarterNumber)).
                append(",\"QuarterSecondsRemaining\": ").append(GsonInstrumentation.toJson(gson, event.QuarterSecondsRemaining));

        // Holds the request payload. Each supported case puts the finished body, wrapped in braces
        // by String.format, as one string under the key Events; a new case must do the same put or
        // the map goes out empty.
        Map<String, String> eventContainer = new HashMap<>();

        // Dispatch goes by the runtime class of eventType: the shared EventType enum or
        // FootballEventType. Each branch casts the event to the data class matching its type, so
        // an event whose object class does not match its type enum fails with ClassCastException.
        if (event.eventType instanceof EventType) {
            // non-football events always send these flags as false
            sb.append(",\"IsScoringPlay\": ").append(false);
            sb.append(",\"HasPossession\": ").append(false);
            sb.append(",\"IsOffense\": ").append(false);

            // Only GameClock is handled among the shared types; every other constant falls to
            // default and throws, so nothing is posted.
            switch ((EventType) event.eventType) {
                case GameClock: {
                    // gameClockEventType is sent by its toString(), so it must be non-null on
                    // every clock event.
                    ClockEvent clockEvent = (ClockEvent) event;
                    sb.append(",\"GameClockEventType\": ").append(GsonInstrumentation.toJson(gson, clockEvent.gameClockEventType.toString()));

                    // Clock events carry no field position of their own, so the same constants are
                    // sent every time: Down 1, YardsToGo 10 and both yardlines 40, whatever the
                    // game state.
                    sb.append(",\"Down\": ").append(GsonInstrumentation.toJson(gson, 1)).
                            append(",\"YardsToGo\": ").append(GsonInstrumentation.toJson(gson, 10)).
                            append(",\"YardlineEnd\": ").append(GsonInstrumentation.toJson(gson, 40)).
                            append(",\"YardlineStart\": ").append(GsonInstrumentation.toJson(gson, 40));

                    // String.format adds the outer braces the builder leaves out; the stored text
                    // reads as {"DeviceId": ..., ... ,"YardlineStart": 40}.
                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                default:
                    // the first constant marks an invalid type
                    if (((EventType) event.eventType).ordinal() == 0) {
                        // Following the comment above, ordinal 0 gets its own message. For
                        // example, a constant at ordinal 0 reports Invalid event type, while one
                        // at ordinal 3 reports Unsupported event type. Both throw
                        // BusinessRuleViolationException carrying the creator guid.
                        throw new BusinessRuleViolationException(String.format("Invalid event type %s for eventCreatorGuid %s",
                                event.eventType, event.CreatorGuid));
                    }
                    throw new BusinessRuleViolationException(String.format("Unsupported event type %s for pushing to API. EventCreatorGuid: %s",
                            event.eventType, event.CreatorGuid));
            }
        } else if (event.eventType instanceof FootballEventType) {
            // The FootballEvent cast gives access to the base fields shared by all football types;
            // as in the shared branch, the object class must agree with its type enum.
            FootballEvent fe = (FootballEvent) event;

            // base fields
            sb.append(",\"Down\": ").append(GsonInstrumentation.toJson(gson, fe.down)).
                    append(",\"YardsToGo\": ").append(GsonInstrumentation.toJson(gson, fe.yardsToGo)).
                    append(",\"YardlineEnd\": ").append(GsonInstrumentation.toJson(gson, fe.yardlineEnd)).
                    append(",\"YardlineStart\": ").append(GsonInstrumentation.toJson(gson, fe.yardlineStart)).
                    append(",\"HasPossession\": ").append(GsonInstrumentation.toJson(gson, fe.hasPossession)).
                    append(",\"IsNegated\": ").append(GsonInstrumentation.toJson(gson, fe.isNegated)).
                    append(",\"IsOffense\": ").append(GsonInstrumentation.toJson(gson, fe.isOffense)).
                    append(",\"IsScoringPlay\": ").append(GsonInstrumentation.toJson(gson, fe.isScoringPlay));

            // Ball-carrier flags are appended for any FootballBallCarrierEvent before the type
            // switch, so they come ahead of whatever the matching case adds.
            if (event instanceof FootballBallCarrierEvent) {
                LOG.trace("sendEvent() Adding fields for a FootballBallCarrierEvent.");
                FootballBallCarrierEvent fbe = (FootballBallCarrierEvent) event;

                sb.append(",\"Fumble\": ").append(GsonInstrumentation.toJson(gson, fbe.fumble)).
                        append(",\"FumbleWasLost\": ").append(GsonInstrumentation.toJson(gson, fbe.fumbleWasLost)).
                        append(",\"Safety\": ").append(GsonInstrumentation.toJson(gson, fbe.safety)).
                        append(",\"Touchdown\": ").append(GsonInstrumentation.toJson(gson, fbe.touchdown));
            }
            // Each case checks the player ids it refers to, appends its own fields and stores the
            // body. Null player ids are mostly sent as 0; the Pass receiver and the Run runner are
            // left out instead.
            switch ((FootballEventType) event.eventType) {
                case FieldGoal: {
                    LOG.trace("sendEvent() Adding fields for a FootballFieldGoalEvent.");
                    FootballFieldGoalEvent fgEvent = (FootballFieldGoalEvent) event;

                    // The kicker is required for a field goal; a null kickerId that gets past the
                    // check is still written as KickerId 0.
                    validateSyncState("kickerId", "Kicker", fgEvent.kickerId, fgEvent.kickerCreatorGuid, true);
                    sb.append(",\"Blocked\": ").append(GsonInstrumentation.toJson(gson, fgEvent.blocked)).
                            append(",\"Good\": ").append(GsonInstrumentation.toJson(gson, fgEvent.good)).
                            append(",\"KickerId\": ").append(GsonInstrumentation.toJson(gson, fgEvent.kickerId == null ? 0L : fgEvent.kickerId));

                    // The body is stored only at the end of each case, after every check in that
                    // case has passed.
                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Penalty: {
                    FootballPenaltyEvent peEvent = (FootballPenaltyEvent) event;

                    // Each side is checked with false, so either team may be missing, but the test
                    // below rejects a penalty with neither side set. It throws
                    // ServiceCallException before anything is sent.
                    validateSyncState("DefensiveTeamSeasonId", "DefensiveTeamSeasonId", peEvent.defensiveTeamSeasonId, peEvent.defensiveTeamCreatorGuid, false);
                    validateSyncState("OffensiveTeamSeasonId", "OffensiveTeamSeasonId", peEvent.offensiveTeamSeasonId, peEvent.offensiveTeamCreatorGuid, false);
                    // validate that atlease one of them exists - else, throw exception, saying that this penalty cannot be sent yet since the offensive/defensive teamseasonid is not known yet
                    if (peEvent.offensiveTeamSeasonId == null && peEvent.defensiveTeamSeasonId == null) {
                        throw new ServiceCallException("Penalty could not be sent since there is no offensive or defensive teamSeasonId set yet. " + peEvent);
                    }

                    // effect is sent by toString() and must be non-null. Side fields are added
                    // only for a side whose team season id is set: with offensiveTeamSeasonId 12
                    // and no defensive id, the six Offensive keys are written and no Defensive
                    // keys.
                    sb.append(",\"Effect\": ").append(GsonInstrumentation.toJson(gson, peEvent.effect.toString())).
                            append(",\"ResultedInFirstDown\": ").append(GsonInstrumentation.toJson(gson, peEvent.resultedInFirstDown));

                    if (peEvent.offensiveTeamSeasonId != null) {
                        sb.append(",\"OffensiveDistance\": ").append(GsonInstrumentation.toJson(gson, peEvent.offensiveDistance)).
                                append(",\"OffensiveFromSpotOfFoul\": ").append(GsonInstrumentation.toJson(gson, peEvent.offensiveFromSpotOfFoul)).
                                append(",\"OffensiveLossOfDown\": ").append(GsonInstrumentation.toJson(gson, peEvent.offensiveLossOfDown)).
                                append(",\"OffensivePenalty\": ").append(GsonInstrumentation.toJson(gson, peEvent.offensivePenalty)).
                                append(",\"OffensiveSpotOfFoul\": ").append(GsonInstrumentation.toJson(gson, peEvent.offensiveSpotOfFoul)).
                                append(",\"OffensiveTeamSeasonId\": ").append(GsonInstrumentation.toJson(gson, peEvent.offensiveTeamSeasonId));
                    }
                    if (peEvent.defensiveTeamSeasonId != null) {
                        sb.append(",\"DefensiveDistance\": ").append(GsonInstrumentation.toJson(gson, peEvent.defensiveDistance)).
                                append(",\"DefensiveFromSpotOfFoul\": ").append(GsonInstrumentation.toJson(gson, peEvent.defensiveFromSpotOfFoul)).
                                append(",\"DefensiveLossOfDown\": ").append(GsonInstrumentation.toJson(gson, peEvent.defensiveLossOfDown)).
                                append(",\"DefensivePenalty\": ").append(GsonInstrumentation.toJson(gson, peEvent.defensivePenalty)).
                                append(",\"DefensiveSpotOfFoul\": ").append(GsonInstrumentation.toJson(gson, peEvent.defensiveSpotOfFoul)).
                                append(",\"DefensiveTeamSeasonId\": ").append(GsonInstrumentation.toJson(gson, peEvent.defensiveTeamSeasonId));
                    }

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Kick: {
                    FootballKickEvent kickEvent = (FootballKickEvent) event;

                    // The kicker is required on a kick, as on a field goal and a punt; OutOfBounds
                    // and Returned are copied as they are.
                    validateSyncState("kickerId", "Kicker", kickEvent.kickerId, kickEvent.kickerCreatorGuid, true);
                    sb.append(",\"OutOfBounds\": ").append(GsonInstrumentation.toJson(gson, kickEvent.outOfBounds)).
                            append(",\"Returned\": ").append(GsonInstrumentation.toJson(gson, kickEvent.returned)).
                            append(",\"KickerId\": ").append(GsonInstrumentation.toJson(gson, kickEvent.kickerId == null ? 0L : kickEvent.kickerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Pass: {
                    FootballPassEvent passEvent = (FootballPassEvent) event;

                    // the passer is optional on a spike, the receiver is required only on a completion
                    validateSyncState("passerId", "Passer", passEvent.passerId, passEvent.passerCreatorGuid, !passEvent.spike);
                    // PassResult.Complete.equals(...) leaves the flag false when passResult is
                    // null, but the toString() on the next line still needs a non-null passResult.
                    validateSyncState("receiverId", "Receiver", passEvent.receiverId, passEvent.receiverCreatorGuid, PassResult.Complete.equals(passEvent.passResult));
                    // PasserId falls back to 0, which covers a spike sent without a passer.
                    sb.append(",\"PassResult\": ").append(GsonInstrumentation.toJson(gson, passEvent.passResult.toString())).
                            append(",\"PasserId\": ").append(GsonInstrumentation.toJson(gson, passEvent.passerId == null ? 0L : passEvent.passerId));
                    // ReceiverId is left out when null rather than sent as 0, so a pass with no
                    // receiver carries no ReceiverId key.
                    if (passEvent.receiverId != null) {
                        sb.append(",\"ReceiverId\": ").append(GsonInstrumentation.toJson(gson, passEvent.receiverId));
                    }
                    sb.append(",\"ResultedInFirstDown\": ").append(GsonInstrumentation.toJson(gson, passEvent.resultedInFirstDown));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case PassBreakup: {
                    FootballPassBreakupEvent passBreakupEvent = (FootballPassBreakupEvent) event;

                    // The defender is optional here, and a missing one is posted as DefenderId 0.
                    validateSyncState("defenderId", "Defender", passBreakupEvent.defenderId, passBreakupEvent.defenderCreatorGuid, false);
                    sb.append(",\"DefenderId\": ").append(GsonInstrumentation.toJson(gson, passBreakupEvent.defenderId == null ? 0L : passBreakupEvent.defenderId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case FumbleCaused: {
                    FootballFumbleCausedEvent fumbleCausedEvent = (FootballFumbleCausedEvent) event;

                    // The player who caused the fumble is optional and is sent as PlayerId 0 when
                    // null.
                    validateSyncState("playerId", "Player", fumbleCausedEvent.playerId, fumbleCausedEvent.playerCreatorGuid, false);
                    sb.append(",\"PlayerId\": ").append(GsonInstrumentation.toJson(gson, fumbleCausedEvent.playerId == null ? 0L : fumbleCausedEvent.playerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Return: {
                    FootballReturnEvent returnEvent = (FootballReturnEvent) event;

                    // The runner is optional on a return and goes out as RunnerId 0 when null.
                    // returnType must be non-null because toString() is called on it.
                    validateSyncState("runnerId", "Runner", returnEvent.runnerId, returnEvent.runnerCreatorGuid, false);
                    sb.append(",\"FairCatch\": ").append(GsonInstrumentation.toJson(gson, returnEvent.fairCatch)).
                            append(",\"ReturnType\": ").append(GsonInstrumentation.toJson(gson, returnEvent.returnType.toString())).
                            append(",\"Touchback\": ").append(GsonInstrumentation.toJson(gson, returnEvent.touchback)).
                            append(",\"RunnerId\": ").append(GsonInstrumentation.toJson(gson, returnEvent.runnerId == null ? 0L : returnEvent.runnerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Recovery: {
                    FootballRecoveryEvent recoveryEvent = (FootballRecoveryEvent) event;

                    // The recovering player is optional; Touchback is copied and a null playerId
                    // becomes 0.
                    validateSyncState("playerId", "Player", recoveryEvent.playerId, recoveryEvent.playerCreatorGuid, false);
                    sb.append(",\"Touchback\": ").append(GsonInstrumentation.toJson(gson, recoveryEvent.touchback)).
                            append(",\"PlayerId\": ").append(GsonInstrumentation.toJson(gson, recoveryEvent.playerId == null ? 0L : recoveryEvent.playerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Run: {
                    FootballRunEvent runEvent = (FootballRunEvent) event;
                    // fixRunnerlessRun must run before runnerIdRequired is computed, because it
                    // may set badSnap and turn the requirement off. Example: runnerId null,
                    // runnerCreatorGuid null, kneel and badSnap false becomes badSnap true, so the
                    // flag is false and the run posts with no RunnerId key.
                    fixRunnerlessRun(runEvent);
                    // A kneel or a bad snap needs no runner; any other run requires one.
                    boolean runnerIdRequired = !runEvent.kneel && !runEvent.badSnap;

                    validateSyncState("runnerId", "Runner", runEvent.runnerId, runEvent.runnerCreatorGuid, runnerIdRequired);
                    // RunnerId is written only when non-null, so a runnerId of 0 that was marked
                    // as a bad snap is still sent as RunnerId 0.
                    if (runEvent.runnerId != null) {
                        sb.append(",\"RunnerId\": ").append(GsonInstrumentation.toJson(gson, runEvent.runnerId));
                    }
                    sb.append(",\"ResultedInFirstDown\": ").append(GsonInstrumentation.toJson(gson, runEvent.resultedInFirstDown));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Adjust: {
                    FootballAdjustEvent adjustEvent = (FootballAdjustEvent) event;
                    // Adjust events carry only a Reason and no player, so this case has no sync
                    // check.
                    sb.append(",\"Reason\": ").append(GsonInstrumentation.toJson(gson, adjustEvent.reason));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Punt: {
                    FootballPuntEvent puntEvent = (FootballPuntEvent) event;

                    // The kicker is required on a punt; Blocked, Returned and Safety are copied as
                    // they are.
                    validateSyncState("kickerId", "Kicker", puntEvent.kickerId, puntEvent.kickerCreatorGuid, true);
                    sb.append(",\"Blocked\": ").append(GsonInstrumentation.toJson(gson, puntEvent.blocked)).
                            append(",\"Returned\": ").append(GsonInstrumentation.toJson(gson, puntEvent.returned)).
                            append(",\"Safety\": ").append(GsonInstrumentation.toJson(gson, puntEvent.safety)).
                            append(",\"KickerId\": ").append(GsonInstrumentation.toJson(gson, puntEvent.kickerId == null ? 0L : puntEvent.kickerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Interception: {
                    FootballInterceptionEvent intEvent = (FootballInterceptionEvent) event;

                    // The interceptor is optional, and a null one is sent as InterceptorId 0 next
                    // to the Touchback flag.
                    validateSyncState("interceptorId", "Interceptor", intEvent.interceptorId, intEvent.interceptorCreatorGuid, false);
                    sb.append(",\"Touchback\": ").append(GsonInstrumentation.toJson(gson, intEvent.touchback)).
                            append(",\"InterceptorId\": ").append(GsonInstrumentation.toJson(gson, intEvent.interceptorId == null ? 0L : intEvent.interceptorId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Tackle: {
                    FootballTackleEvent tackleEvent = (FootballTackleEvent) event;

                    // The tackler is required and the assist optional. Both keys in this case are
                    // written with a lowercase first letter, exactly as spelled, and both go out
                    // as 0 when null.
                    validateSyncState("tacklerId", "Tackler", tackleEvent.tacklerId, tackleEvent.tacklerCreatorGuid, true);
                    validateSyncState("assistId", "Assist", tackleEvent.assistId, tackleEvent.assistCreatorGuid, false);
                    sb.append(",\"Loss\": ").append(GsonInstrumentation.toJson(gson, tackleEvent.loss)).
                            append(",\"Sack\": ").append(GsonInstrumentation.toJson(gson, tackleEvent.sack)).
                            append(",\"Safety\": ").append(GsonInstrumentation.toJson(gson, tackleEvent.safety)).
                            append(",\"tacklerId\": ").append(GsonInstrumentation.toJson(gson, tackleEvent.tacklerId == null ? 0L : tackleEvent.tacklerId)).
                            append(",\"assistId\": ").append(GsonInstrumentation.toJson(gson, tackleEvent.assistId == null ? 0L : tackleEvent.assistId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case Lateral: {
                    FootballLateralEvent lateralEvent = (FootballLateralEvent) event;

                    // A lateral requires its runner; RunnerId still falls back to 0 if a null id
                    // gets past the check.
                    validateSyncState("runnerId", "Runner", lateralEvent.runnerId, lateralEvent.runnerCreatorGuid, true);
                    sb.append(",\"RunnerId\": ").append(GsonInstrumentation.toJson(gson, lateralEvent.runnerId == null ? 0L : lateralEvent.runnerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                case PointAfter: {
                    FootballPointAfterEvent paEvent = (FootballPointAfterEvent) event;

                    // kind picks the required player: the kicker for Kick, the passer for Pass
                    // (with an optional receiver), and the runner for Run.
                    switch (paEvent.kind) {
                        case Kick:
                            validateSyncState("kickerId", "Kicker", paEvent.kickerId, paEvent.kickerCreatorGuid, true);
                            break;
                        case Pass:
                            validateSyncState("passerId", "Passer", paEvent.passerId, paEvent.passerCreatorGuid, true);
                            validateSyncState("receiverId", "Receiver", paEvent.receiverId, paEvent.receiverCreatorGuid, false);
                            break;
                        case Run:
                            validateSyncState("runnerId", "Runner", paEvent.runnerId, paEvent.runnerCreatorGuid, true);
                            break;
                        default:
                            // Any other kind is logged through Android Log and thrown as
                            // ServiceCallException, not the BusinessRuleViolationException used
                            // for unsupported types.
                            String m = new StringBuilder("Invalid PointAfter.Kind value: ").append(paEvent.kind).toString();
                            Log.e("ds.fb.FbRestMethods", m);
                            throw new ServiceCallException(m);
                    }

                    // All four player ids are sent whatever the kind, with unused ones as 0. For
                    // example, Kind Kick with kickerId 7 sends KickerId 7 and PasserId, ReceiverId
                    // and RunnerId 0.
                    sb.append(",\"Blocked\": ").append(GsonInstrumentation.toJson(gson, paEvent.blocked)).
                            append(",\"Good\": ").append(GsonInstrumentation.toJson(gson, paEvent.good)).
                            append(",\"Kind\": ").append(GsonInstrumentation.toJson(gson, paEvent.kind.toString())).
                            append(",\"KickerId\": ").append(GsonInstrumentation.toJson(gson, paEvent.kickerId == null ? 0L : paEvent.kickerId)).
                            append(",\"PasserId\": ").append(GsonInstrumentation.toJson(gson, paEvent.passerId == null ? 0L : paEvent.passerId)).
                            append(",\"ReceiverId\": ").append(GsonInstrumentation.toJson(gson, paEvent.receiverId == null ? 0L : paEvent.receiverId)).
                            append(",\"RunnerId\": ").append(GsonInstrumentation.toJson(gson, paEvent.runnerId == null ? 0L : paEvent.runnerId));

                    eventContainer.put("Events", String.format("{%s}", sb.toString()));
                    break;
                }
                default:
                    // the first constant marks an invalid type
                    if (((FootballEventType) event.eventType).ordinal() == 0) {
                        // This is the same ordinal-0 rule as for shared types: the first
                        // FootballEventType constant gets the Invalid message, and any other
                        // unhandled constant gets the Unsupported one.
                        throw new BusinessRuleViolationException(String.format("Invalid event type %s for eventCreatorGuid %s",
                                event.eventType, event.CreatorGuid));
                    }
                    throw new BusinessRuleViolationException(String.format("Unsupported event type %s for pushing to API. EventCreatorGuid: %s",
                            event.eventType, event.CreatorGuid));
            }
        }

        // Logs the body without its outer braces. The concatenation is built even when debug
        // logging is off.
        LOG.debug("Sending event: " + sb);

        // The map is posted with the fixed flags, EventsResponse as the reply class and the
        // ParseEventListener for the app context. The throws clause passes any
        // ServiceCallException to the caller.
        return sendRequestWithListener(endpoint, "POST", eventContainer, true, true, false, EventsResponse.class, ParseEventListener.getInstanceParseEventListener(App.getContext()), null);
    }

    /**
     * Marks a run with no player as a bad snap so it can be posted without a runner. This applies
     * when runnerId is null or 0, runnerCreatorGuid is null, and neither kneel nor badSnap is
     * already set. The event is changed in place and a warning is logged; runs with a runner, a
     * creator guid or either flag are left as they are.
     */
    public static void fixRunnerlessRun(FootballRunEvent runEvent) {
        // The null test comes first, so the == 0L unboxing is never reached with a null Long.
        // Example: runnerId 0 with a null guid and both flags false is rewritten, but runnerId 0
        // with a non-null guid is not, so its runner stays required.
        if ((runEvent.runnerId == null || runEvent.runnerId == 0L) && runEvent.runnerCreatorGuid == null && !runEvent.kneel && !runEvent.badSnap) {
            runEvent.badSnap = true;
            LOG.warn("FAKING team Run event for a Run without a player: " + runEvent);
        }
    }
}
