/*
 * Screen for entering a try after a touchdown as a kick, run or pass, with a good or no-good
 * result. onCreate binds the two player buttons and registers listeners on the type group, the
 * result group and the blocked toggle. onClick checks the selections in order (type, result, first
 * player, then a receiver for a good pass) before it queues toggle and penalty activities and
 * moves on. recordAction reads the same two radio indexes and clears every player slot on the
 * FootballPointAfterEvent. It then fills only the slots for the chosen kind and awards points from
 * preferences when the try is good.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import app.football.event.ui.PointAfterAttemptBlockedListener;
import app.football.event.ui.PointAfterAttemptCheckListener;
import app.football.event.ui.PointAfterAttemptTypeListener;
import app.helper.AndroidHelper;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballPointAfterEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.football.enums.PointAfterKind;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.Event;

import javax.annotation.Nullable;

import roboguice.inject.InjectView;

public class PointAfterAttempt extends EventEntryBase implements View.OnClickListener
{

    public static final String TAG = "ds.fb.PointAfterAttempt";

    /**
     * These are child positions within pat_type, not view ids, so they follow the order of the
     * radio buttons in the layout: the first child is Kick, the second Run and the third Pass.
     */
    public static final int PAT_TYPE_IDX_KICK = 0;
    public static final int PAT_TYPE_IDX_RUN = 1;
    public static final int PAT_TYPE_IDX_PASS = 2;

    /**
     * Only the first child of pat_result counts as good; any other checked child is treated as no
     * good.
     */
    public static final int PAT_RESULT_IDX_GOOD = 0;

    @Nullable
    @InjectView(2131296426)
    public RadioGroup pat_result;
    @InjectView(2131296581)
    public View pat_receiver_container;
    @Nullable
    @InjectView(R.id.football_patType)
    public RadioGroup pat_type;
    @InjectView(R.id.football_patblocked)
    public ToggleButton kickBlocked;

    @Override
    public void onClick(View view)
    {
        if (view.equals(next))
        {
            GameRosterItem player1_tagged = (GameRosterItem) player1.getTag();
            GameRosterItem player2_tagged = (GameRosterItem) player2.getTag();

            // With nothing checked, getCheckedRadioButtonId gives -1, the lookup finds no view and
            // indexOfChild returns -1, which the checks below reject.
            final int patResultIdxForCheckedRadioButton = pat_type.indexOfChild(pat_type
                    .findViewById(pat_type.getCheckedRadioButtonId()));
            final int validationResultIdxChecked = pat_result.indexOfChild(pat_result
                    .findViewById(pat_result.getCheckedRadioButtonId()));

            if (patResultIdxForCheckedRadioButton < 0)
            {
                // Alert Users to update the result.
                AndroidHelper.showDialog(this, "Specify a player", "You must specify Kick, Run, or Pass.");
                return;
            }
            else if (validationResultIdxChecked < 0)
            {
                // Alert Users to update the result.
                AndroidHelper.showDialog(this, "Specify result", "You must specify Good or No Good.");
                return;
            }

            // The first player fills the kicker, runner or passer role depending on the checked
            // type, so the prompt names the role that matches the index.
            if (player1_tagged == null)
            {
                // Alert Users to update the view to indicate the player.
                if (patResultIdxForCheckedRadioButton == PAT_TYPE_IDX_KICK)
                {
                    AndroidHelper.showDialog(this, "Specify Kicker", "You must specify a kicker.");
                }
                else if (patResultIdxForCheckedRadioButton == PAT_TYPE_IDX_RUN)
                {
                    AndroidHelper.showDialog(this, "Specify Runner", "You must specify a runner.");
                }
                else
                {
                    AndroidHelper.showDialog(this, "Specify Passer", "You must specify a passer.");
                }
                return;
            }
            else if (player2_tagged == null && patResultIdxForCheckedRadioButton == PAT_TYPE_IDX_PASS
                    && validationResultIdxChecked == PAT_RESULT_IDX_GOOD)
            {
                // A good pass needs a receiver.
                AndroidHelper.showDialog(this, "Specify a Receiver", "You must specify a receiver.");
                return;
            }

            // Toggle and penalty activities are queued only after every check passes, so a
            // rejected tap queues nothing.
            this.addActivitiesForToggleButtons();

            this.addActivitiesForPenaltyToggle();

            this.goToNext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.sendScreenViewToMetrics(TAG);
        this.setContentView(R.layout.activity_football_pat);

        this.setupCurrentEvent();

        this.initializeActivity();

        if (player1 != null && player1_label != null)
        {
            // Both buttons use the event's team creator guid; only the first is given the Kicker
            // player type and the true flag.
            setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Kicker, true);
        }

        if (player2 != null && player2_label != null)
        {
            setupPlayerSelectButton(player2, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
        }

        // Listeners are registered after initializeActivity and the button setup, and each one
        // receives this activity.
        pat_type.setOnCheckedChangeListener(new PointAfterAttemptTypeListener(this));
        pat_result.setOnCheckedChangeListener(new PointAfterAttemptBlockedListener(this));
        kickBlocked.setOnCheckedChangeListener(new PointAfterAttemptCheckListener(this));
    }

    @Override
    public Event recordAction()
    {
        // A mismatched event type is logged and handed to the base recordAction without any
        // point-after field being set.
        if (!(currentEvent instanceof FootballPointAfterEvent))
        {
            Log.w(TAG,
                    new StringBuilder().append("Unexpected type instead of PointAfter: ")
                            .append(currentEvent.eventType).toString());
            return super.recordAction();
        }

        FootballPointAfterEvent event = (FootballPointAfterEvent) currentEvent;

        final int patResultIdx = pat_type.indexOfChild(pat_type.findViewById(pat_type.getCheckedRadioButtonId()));
        final int patPendingResultIdx = pat_result.indexOfChild(pat_result.findViewById(pat_result
                .getCheckedRadioButtonId()));

        GameRosterItem tagged = (GameRosterItem) player1.getTag();
        GameRosterItem player2_tagged = (GameRosterItem) player2.getTag();

        // onClick shows a dialog in this case, but here a missing first player throws
        // BusinessRuleViolationException with the type index in the message.
        if (tagged == null)
        {
            throw new BusinessRuleViolationException(
                    new StringBuilder().append("Player not selected for PointAfterAttempt of type (index): ")
                            .append(patResultIdx).toString());
        }

        boolean pat_good = false;
        if (patPendingResultIdx == PAT_RESULT_IDX_GOOD)
        {
            pat_good = true;
        }

        // Re-initialize these values to null.
        event.runnerCreatorGuid = null;
        event.runnerId = null;

        event.kickerCreatorGuid = null;
        event.kickerId = null;

        event.passerCreatorGuid = null;
        event.passerId = null;

        event.receiverCreatorGuid = null;
        event.receiverId = null;

        // Clearing every slot first drops the role from an earlier save when the kind changes: a
        // try saved once as a Kick and again as a Run keeps no kickerId.
        event.yardlineStart = 0;
        event.yardlineEnd = 0;
        event.good = pat_good;
        event.blocked = false;
        event.Points = 0;

        if (patResultIdx == PAT_TYPE_IDX_KICK)
        {
            event.kind = PointAfterKind.Kick;
            event.kickerCreatorGuid = tagged.playerCreatorGuid;
            event.kickerId = tagged.playerId;
            // Blocked is read only for kicks; run and pass tries keep the false set above even
            // when the toggle is checked.
            event.blocked = kickBlocked.isChecked();

            // Points are assigned only when the try is good. A no-good try keeps the zero Points
            // set above.
            if (pat_good)
            {
                event.Points = this.getPreferences().patKickPoints;
            }
        }
        else if (patResultIdx == PAT_TYPE_IDX_RUN)
        {
            event.kind = PointAfterKind.Run;
            event.runnerCreatorGuid = tagged.playerCreatorGuid;
            event.runnerId = tagged.playerId;

            if (pat_good)
            {
                // Run and pass tries share one points preference, patRunPassPoints.
                event.Points = this.getPreferences().patRunPassPoints;
            }
        }
        else if (patResultIdx == PAT_TYPE_IDX_PASS)
        {
            event.kind = PointAfterKind.Pass;
            event.passerCreatorGuid = tagged.playerCreatorGuid;
            event.passerId = tagged.playerId;

            // This repeats the receiver check in onClick; a no-good pass skips it and stores no
            // receiver.
            if (player2_tagged == null && pat_good)
            {
                throw new BusinessRuleViolationException(
                        new StringBuilder().append(
                                "Player #2 not selected for PointAfterAttempt of pass: ")
                                .append(patResultIdx).toString());
            }

            if (pat_good)
            {
                event.Points = this.getPreferences().patRunPassPoints;
                event.receiverCreatorGuid = player2_tagged.playerCreatorGuid;
                event.receiverId = player2_tagged.playerId;
            }
        }
        else
        {
            // Reached when no type is checked, because the index is then negative; onClick rejects
            // that case before goToNext.
            throw new UnsupportedOperationException(new StringBuilder().append(
                    "Unexpected PointAfterKind index: ").append(patResultIdx).toString());
        }
        return super.recordAction();
    }
}
