package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import app.football.event.ui.PassClearListener;
import app.football.event.ui.PassPlayer1DialogListener;
import app.football.event.ui.PassPlayer2DialogListener;
import app.football.event.ui.PassYardlineRadioListener;
import app.helper.AndroidHelper;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.controls.YardlineSelector;
import com.belsanex.football.data.FootballGamePreference;
import com.belsanex.football.data.FootballPassEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.football.enums.PassResult;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.Event;

/**
* A UI controller that enables the user to enter a football pass event.
*/
public class Pass extends EventEntryBase implements View.OnClickListener
{
	/**
	 * Returns the PassResult enum value for the radio button that is currently selected
	 */
	private PassResult getPassResult() {
		// With no radio group on the layout the id stays 0, which matches no case and yields
		// Undefined.
		int result_id = 0;
		if (null != pass_result) {
			result_id = pass_result.getCheckedRadioButtonId();
		}
		switch(result_id) {
			case R.id.result_complete:
				return PassResult.Complete;
			case R.id.result_incomplete:
				return PassResult.Incomplete;
			case R.id.result_interception:
				return PassResult.Interception;
			case R.id.result_sack:
				return PassResult.Sack;
			default:
				return PassResult.Undefined;
		}
	}

	@Override
	public void onClick(View view) {
		FootballGamePreference prefs = getPreferences();

		// Only the next button is handled; any other view routed here is ignored.
		if (view.equals(next)) {
			if (null != player1 && null != player2 && null != prefs) {
				GameRosterItem passer = (GameRosterItem) player1.getTag();
				GameRosterItem receiver = (GameRosterItem) player2.getTag();
				// A spiked pass needs no passer, so the passer prompt is skipped when spike is
				// checked.
				if (null == passer && (null == spike || !spike.isChecked())) {
					AndroidHelper.showIconDialog(this, null, null, getString(R.string.select_player_dialog_title_passer), new PassPlayer1DialogListener(this));
				} else {
					FootballPassEvent pass = (FootballPassEvent) currentEvent;
					// The result is read before validation so the Undefined check below sees the
					// current radio choice.
					pass.passResult = getPassResult();
					
					//Force the user to check one of the pass result checkboxes
					if(PassResult.Undefined.equals(pass.passResult)){
						AndroidHelper.showDialog(this, getString(R.string.cannot_continue), getString(R.string.must_select_pass_result));
						return;
					}
										
					// Only a completed pass requires a receiver; other results may continue with
					// none selected.
					if (null == receiver && PassResult.Complete.equals(pass.passResult)) {
						AndroidHelper.showIconDialog(this, null, getString(R.string.select_player_charged_dialog_id), getString(R.string.select_player_dialog_title_recipient), new PassPlayer2DialogListener(this));
					} else {
						// Toggle-driven activities are queued before the result-specific follow-up
						// events are created below.
						addActivitiesForToggleButtons();

						//An incomplete pass clears the outcome toggles and keeps the ball at the starting yardline
						if(PassResult.Incomplete.equals(pass.passResult)){
							if(null != touchdown) {touchdown.setChecked(false);}
							if(null != fumble) {fumble.setChecked(false);}
							if(null != safety) {safety.setChecked(false);}
							if(null != lateral) {lateral.setChecked(false);}

							if (null != yardlineSelector) {
								// recordAction copies the selector's end, so it goes back to the start too.
								yardlineSelector.setEndYardline(pass.yardlineStart);
							}
							pass.yardlineEnd = pass.yardlineStart;
						}
						
						switch (pass.passResult){
							case Undefined:
								//This should never happen because the enum is checked immediately above
								throw new IllegalArgumentException("Somehow got to recordAction() with a PassResult.Undefined. Epic hyperbole FAIL.");
							case Sack:
							case Complete:
								//Unless the play scored, record who made the tackle
								if (null != touchdown && !touchdown.isChecked()) {
									if (prefs.trackTackles) {
										createEvent(FootballEventType.Tackle, Tackle.class);
									}
								}
								break;
							case Interception:
								//Unless the interception was returned for a touchdown, record the interception
								if (null != touchdown && !touchdown.isChecked()) {
									createEvent(FootballEventType.Interception, Interception.class);
								}
								break;
							case Incomplete:
								//Unless the pass was spiked, record the defender who broke up the pass
								if (prefs.trackTackles) {
									if (null != spike && !spike.isChecked()) {
										createEvent(FootballEventType.PassBreakup, PassBreakup.class);
									}
								}
								break;	
							default:
								break;
						}
						
						//Record any penalty, then move on
						addActivitiesForPenaltyToggle();
						goToNext();
					}
				}
			} 
			//The player buttons weren't on the view, so I don't know who to file this against
		}
	}
	
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		sendScreenViewToMetrics(TAG);
		setContentView(R.layout.fb_event_pass);
		
		// The current event must exist before initializeActivity and the listeners below read it.
		setupCurrentEvent();
		initializeActivity();
		
		if (null != pass_result && null != yardlineSelector) {
			pass_result.setOnCheckedChangeListener(new PassYardlineRadioListener(this));
		} else {
			if (!Flags.quiet) Log.e(TAG, "pass_result and/or yardlineSelector should not be NULL");
		}
		
		if (null != player1 && null != player1_label) {
			// The passer button is set up with true and the receiver button with false.
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Passer, true);
		}
		
		if (null != player2 && null != player2_label) {
			setupPlayerSelectButton(player2, currentEvent.teamCreatorGuid, FootballPlayerType.Receiver, false);
		}
		
		if (null != spike) {
			spike.setOnClickListener(new PassClearListener(this));
		}
	}

	@Override
	public Event recordAction() {
		// Any other event type is left unchanged apart from the warning, and the base class still
		// records it.
		if (currentEvent instanceof FootballPassEvent) {
			FootballPassEvent pass = (FootballPassEvent) currentEvent;

			// Passer fields are cleared first so a spike always records no passer.
			pass.passerId = null;
			pass.passerCreatorGuid = null;

			if (null != spike && !spike.isChecked()) {
				GameRosterItem passer = null;
				if (null != player1) {
					passer = (GameRosterItem) player1.getTag();
				}
				if (null == passer) {
					// This guards data that onClick already enforces, for callers that record
					// without going through it.
					throw new BusinessRuleViolationException("Passer not selected for a non-spike Pass");
				}

				pass.passerId = passer.playerId;
				pass.passerCreatorGuid = passer.playerCreatorGuid;
			}

			GameRosterItem receiver = null;
			if (null != player2) {
				receiver = (GameRosterItem) player2.getTag();
			}

			if (null == receiver) {
				pass.receiverId = null;
				pass.receiverCreatorGuid = null;
			} else {
				pass.receiverId = receiver.playerId;
				pass.receiverCreatorGuid = receiver.playerCreatorGuid;
			}

			// The result is re-read from the radio group rather than taken from onClick's earlier
			// assignment.
			pass.passResult = getPassResult();
			pass.safety = (null != safety && safety.isChecked());
			// Unlike the other toggles this is not null-checked, so the layout must include the
			// spike button.
			pass.spike = spike.isChecked();
		} else if (Log.isLoggable(TAG, Log.WARN)) {
			String msg = new StringBuilder().append("Unexpected type instead of Pass: ").append(currentEvent.eventType).toString();
			if (!Flags.quiet) Log.w(TAG, msg);
		}
		
		return super.recordAction();
	}	
	
	//On an interception, undo a touchdown or safety toggle that conflicts with the end yardline
	@Override
	public void updateGainPointsToggleButton() {
		super.updateGainPointsToggleButton();
		
		if(PassResult.Interception.equals(getPassResult())){
			// An interception ending at the field length cannot stand as a touchdown here; the
			// toggle is cleared and the end moved to fieldLength - 1, e.g. 99 on a 100-yard field.
			if(null != touchdown
				&& touchdown.isChecked()
				&& null != yardlineSelector
				&& yardlineSelector.isEndAtFieldSize()){
					touchdown.setChecked(false);
					yardlineSelector.setEndYardline(getPreferences().fieldLength - 1);
			} else if(null != safety 
					&& null != yardlineSelector 
					&& safety.isChecked() 
					&& yardlineSelector.isEndAtZero()){
						safety.setChecked(false);
						yardlineSelector.setEndYardline(1);
			}
		}
	}

	public static final String TAG = "ds.fb.event.Pass";
}
