/*
 * Shows a dialog where the user picks a game period (quarter, half or overtime) and the time left
 * in it, checks the entry and hands it to a listener. setArguments packs the start values into the
 * fragment's Bundle. The fragment lifecycle runs onCreateView first, which inflates the layout and
 * wires the buttons. onActivityCreated then reads the Bundle, loads the contest, team season and
 * preferences, records the starting elapsed time and draws the labels. The keypad listener and
 * onClick change the shared fields mQuarter, mMinutes, mSeconds and mFirstClick and redraw after
 * each press. On OK, a valid entry goes to the target fragment or the activity through
 * callOnTimeSelectedListeners.
 */
package com.belsanex.shared.dialogs;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.webview.BaseDialogFragment;
import app.helper.AndroidHelper;
import app.helper.Flags;

import app.text.MessageBuilder;

import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.service.IGameTimeService;
import com.belsanex.shared.util.Guid;
import com.google.inject.Injector;

import java.util.Locale;

public class TimePickerDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "ds.TimePickerDialog";
    /**
     * setArguments writes these keys as string literals, so a constant and its literal must be
     * changed together or onActivityCreated reads defaults.
     */
    public static final String BUNDLE_QUARTER = "quarter";
    public static final String BUNDLE_MINUTES = "minutes";
    public static final String BUNDLE_SECONDS = "seconds";
    public static final String BUNDLE_CONFIRM = "confirm";
    public static final String BUNDLE_GAME = "gameCreatorGuid";

    /**
     * Receives the chosen period number and the minutes and seconds left, from
     * callOnTimeSelectedListeners.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(long quarter, long minutes, long seconds);
    }

    public TextView mQuarterText;
    public TextView mMinutesText;
    public TextView mSecondsText;
    public long mQuarter;
    public long mMinutes;
    public long mSeconds;
    /**
     * Elapsed game seconds at the time the dialog was opened, compared on OK with the new entry's
     * elapsed seconds.
     */
    public long mOriginalTime;
    /**
     * While true, the next keypad digit starts from "0000" instead of the shown time; OK and both
     * quarter buttons set it back to true.
     */
    public boolean mFirstClick;
    public GamePreference mPrefs;
    public IGameTimeService mGameTimeSvc;
    /**
     * Comes from the "confirm" argument; true skips the confirmation asked for large forward moves
     * of the clock.
     */
    public boolean mSkipConfirmation;
    public Guid mGameCreatorGuid;

    public TimePickerDialogFragment() {
        super();
    }

    /**
     * Must be called before the dialog is shown, because onActivityCreated reads every value from
     * this Bundle; the guid is stored as text and parsed back with Guid.fromString.
     */
    public void setArguments(final long quarter, final long minutes, final long seconds, @NonNull final Guid gameCreatorGuid, final boolean confirm) {
        Bundle args = new Bundle();
        args.putLong("quarter", quarter);
        args.putLong("minutes", minutes);
        args.putLong("seconds", seconds);
        args.putString("gameCreatorGuid", gameCreatorGuid.toString());
        args.putBoolean("confirm", confirm);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The database is needed for the contest and team-season lookups below, so a missing one
        // fails here with a clear message.
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            throw new NullPointerException("getDatabase() can not be null");
        }

        Bundle args = getArguments();

        mFirstClick = true;
        mQuarter = args.getLong(BUNDLE_QUARTER);
        mMinutes = args.getLong(BUNDLE_MINUTES);
        mSeconds = args.getLong(BUNDLE_SECONDS);
        mSkipConfirmation = args.getBoolean(BUNDLE_CONFIRM);
        mGameCreatorGuid = Guid.fromString(args.getString(BUNDLE_GAME));

        // The contest found by the game's creator guid names its team season, and both supply the
        // keys that GamePreference.getOrCreate looks up or creates.
        Contest contest = Contest.getByCreatorGuid(db, mGameCreatorGuid);
        TeamSeason teamSeason = TeamSeason.getByTeamSeasonId(db, contest.onBehalfOfTeamSeasonId);

        Injector injector = getInjector();
        // Without an injector the method returns before the preferences, the time service, the
        // original time and the labels are set up.
        if (injector == null) {
            if (!Flags.quiet) {
                Log.e(TAG, "Could not initialize parent activity injector");
            }
            return;
        }
        else {
            IGamePreferenceFactory preferenceFactory = injector.getInstance(IGamePreferenceFactory.class);
            mGameTimeSvc = injector.getInstance(IGameTimeService.class);
            mPrefs = GamePreference.getOrCreate(
                    preferenceFactory,
                    getDatabase(),
                    mGameCreatorGuid,
                    teamSeason.CreatorGuid,
                    contest.gameId,
                    teamSeason.teamSeasonId);
        }

        // Minutes and seconds left become one count, for example 12:30 gives 750, and the service
        // combines that with the quarter and the preferences into elapsed seconds.
        mOriginalTime = FootballGameTimeService.getElapsedSeconds(mQuarter, (mMinutes * 60) + mSeconds, mPrefs);

        if (Log.isLoggable(TAG, Log.INFO)) {
            String message = MessageBuilder.start("setTime() ")
                    .append(String.format(Locale.US, "quarter: %d, minutes: %d, seconds: %d", mQuarter, mMinutes, mSeconds))
                    .toString();
            if (!Flags.quiet) {
                Log.i(TAG, message);
            }
        }

        redrawLabels();
    }

    /**
     * Regulation has 2 periods with halves, else 4; any higher period shows as overtime numbered
     * from 1. With quarters, period 5 shows "OT1"; with halves, period 2 shows "H2". Minutes and
     * seconds are zero-padded, so 7 shows "07".
     */
    private void redrawLabels() {
        int quarters = mPrefs.useHalves ? 2 : 4;
        String quarterPrefix = mPrefs.useHalves ? "H" : "Q";

        if (mQuarter > quarters) {
            quarterPrefix = "OT";
        }

        mQuarterText.setText(String.format("%s%s",
                quarterPrefix,
                (mQuarter > quarters) ? (mQuarter - quarters) : mQuarter));
        mMinutesText.setText(String.format(Locale.US, "%02d", mMinutes));
        mSecondsText.setText(String.format(Locale.US, "%02d", mSeconds));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.time_picker, container, false);
        getDialog().setTitle("Quarter and Time Left");

        Button cancel = (Button) rootView.findViewById(R.id.cancel);
        Button ok = (Button) rootView.findViewById(R.id.ok);
        mQuarterText = (TextView) rootView.findViewById(R.id.quarter);
        mMinutesText = (TextView) rootView.findViewById(R.id.minutes);
        mSecondsText = (TextView) rootView.findViewById(R.id.seconds);

        // These two labels reach onClick, which matches none of its ids for them and only redraws.
        mMinutesText.setOnClickListener(this);
        mSecondsText.setOnClickListener(this);

        Button n0 = (Button) rootView.findViewById(R.id.n0);
        Button n1 = (Button) rootView.findViewById(R.id.n1);
        Button n2 = (Button) rootView.findViewById(R.id.n2);
        Button n3 = (Button) rootView.findViewById(R.id.n3);
        Button n4 = (Button) rootView.findViewById(R.id.n4);
        Button n5 = (Button) rootView.findViewById(R.id.n5);
        Button n6 = (Button) rootView.findViewById(R.id.n6);
        Button n7 = (Button) rootView.findViewById(R.id.n7);
        Button n8 = (Button) rootView.findViewById(R.id.n8);
        Button n9 = (Button) rootView.findViewById(R.id.n9);

        Button nplus = (Button) rootView.findViewById(R.id.nplus);
        Button nminus = (Button) rootView.findViewById(R.id.nminus);

        Button qplus = (Button) rootView.findViewById(R.id.qplus);
        Button qminus = (Button) rootView.findViewById(R.id.qminus);

        // One listener serves the ten digits and the one-second plus and minus keys; the quarter,
        // cancel and OK buttons go to this fragment's onClick.
        NumberPadClickListener numberPadClickListener = new NumberPadClickListener();
        n0.setOnClickListener(numberPadClickListener);
        n1.setOnClickListener(numberPadClickListener);
        n2.setOnClickListener(numberPadClickListener);
        n3.setOnClickListener(numberPadClickListener);
        n4.setOnClickListener(numberPadClickListener);
        n5.setOnClickListener(numberPadClickListener);
        n6.setOnClickListener(numberPadClickListener);
        n7.setOnClickListener(numberPadClickListener);
        n8.setOnClickListener(numberPadClickListener);
        n9.setOnClickListener(numberPadClickListener);

        nplus.setOnClickListener(numberPadClickListener);
        nminus.setOnClickListener(numberPadClickListener);

        qplus.setOnClickListener(this);
        qminus.setOnClickListener(this);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Cancel closes without calling any listener. OK runs three checks in order: length of the
        // period, the time service, then the large-advance confirmation.
        if (view.getId() == R.id.cancel) {
            dismissAllowingStateLoss();
            return;
        }
        else if (view.getId() == R.id.ok) {
            mFirstClick = true;

            boolean isValid = true;
            // Time left in seconds, for example 4:05 gives 245.
            long seconds = (mMinutes * 60) + mSeconds;
            long newTime = FootballGameTimeService.getElapsedSeconds(mQuarter, seconds, mPrefs);

            int quarters = mPrefs.useHalves ? 2 : 4;
            // The period's length in seconds: with periodLength 12 the limit is 720, so 12:00
            // passes and 12:01 is refused.
            int gameSeconds = mQuarter > quarters ? (mPrefs.overtimeLength * 60) : (mPrefs.periodLength * 60);

            if (seconds > gameSeconds) {
                mFirstClick = true;
                AndroidHelper.showDialog(getActivity(), "Invalid time entered", "The time entered is invalid for the current quarter and period length preferences.");
                isValid = false;
            }

            // The service deletes the clock events in the span it cuts, so it is asked only about
            // an entry that fits the period.
            if (isValid && !mGameTimeSvc.isValidComparedToCurrentGameTime(newTime, mOriginalTime, mGameCreatorGuid)) {
                AndroidHelper.showDialog(getActivity(),
                        getString(R.string.hdr_error),
                        getString(R.string.dlg_confirm_advance_time));

                isValid = false;
            }

            // If the entry moves the clock more than 120 elapsed seconds past where it started,
            // and the caller did not pass confirm=true, the user must approve. This dialog appears
            // only when the earlier checks passed. Only its positive button delivers the
            // time and dismisses the picker.
            if (isValid && newTime - mOriginalTime > 120 && !mSkipConfirmation) {
                // Builds the same label as redrawLabels: the overtime number after regulation,
                // else H or Q.
                String quarterPrefix = "Q";
                long quarter = mQuarter;

                if (mQuarter > quarters) {
                    quarterPrefix = "OT";
                    quarter = (quarter - quarters);
                }
                else if (mPrefs.useHalves) {
                    quarterPrefix = "H";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The seconds count is split back into minutes and seconds for the message, for
                // example 245 gives 4 and 5.
                builder.setMessage(getResources().getString(R.string.dlg_confirm_big_advance_time,
                        quarterPrefix,
                        quarter,
                        seconds / 60,
                        seconds % 60))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, id1) -> {
                            callOnTimeSelectedListeners();
                            dismiss();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, id1) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
                // Clearing the flag stops the final block from delivering too; with confirmation,
                // only the Yes handler delivers.
                isValid = false;
            }

            if (isValid) {
                callOnTimeSelectedListeners();
                dismissAllowingStateLoss();
            }
        }
        else if (view.getId() == R.id.qplus) {
            mFirstClick = true;
            // Moving to the next period resets the clock to that period's full length. With 4
            // quarters and overtimeLength 5, going from Q4 to period 5 sets 5:00.
            mQuarter++;

            int quarters = mPrefs.useHalves ? 2 : 4;
            int preset = mQuarter > quarters ? mPrefs.overtimeLength : mPrefs.periodLength;
            // Since preset is whole minutes, this gives preset minutes and 0 seconds.
            mMinutes = (preset * 60) / 60;
            mSeconds = (preset * 60) % 60;
        }
        else if (view.getId() == R.id.qminus) {
            mFirstClick = true;
            // The period never drops below 1, and going back leaves the time left unchanged.
            if (mQuarter > 1) {
                mQuarter--;
            }
        }
        // Every branch except cancel, which returns early, ends by redrawing the labels.
        redrawLabels();
    }

    private void callOnTimeSelectedListeners() {
        // A target fragment that implements the listener comes first, then the activity; if
        // neither implements it, this throws.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof OnTimeSelectedListener) {
            ((OnTimeSelectedListener)targetFragment).onTimeSelected(mQuarter, mMinutes, mSeconds);
        }
        else if (getActivity() instanceof OnTimeSelectedListener) {
            OnTimeSelectedListener listener = (OnTimeSelectedListener)getActivity();
            listener.onTimeSelected(mQuarter, mMinutes, mSeconds);
        }
        else {
            throw new RuntimeException("Either the calling Activity needs to implement OnTimeSelectedListener, " +
                    "or the calling Fragment must AND the fragment must use setTargetFragment(this) before showing the dialog.");
        }
    }

    /**
     * Sorts a keypad press into a digit or a one-second step up or down.
     */
    private enum PadButton {
        Number,
        Plus,
        Minus
    }

    /**
     * Digits shift into a four-character "mmss" string; plus and minus step the time by one second
     * inside the period's length.
     */
    private class NumberPadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String time;
            // On the first press after opening, OK or a quarter change, the new digit replaces the
            // shown time instead of adding to it.
            if (mFirstClick) {
                time = "0000";
            }
            else {
                // Joins the zero-padded labels, for example "12" and "30" give "1230".
                time = mMinutesText.getText() + mSecondsText.getText().toString();
            }
            mFirstClick = false;

            PadButton type = PadButton.Number;
            int val = 0;
            if (view.getId() == R.id.n0) {
                val = 0;
            }
            else if (view.getId() == R.id.n1) {
                val = 1;
            }
            else if (view.getId() == R.id.n2) {
                val = 2;
            }
            else if (view.getId() == R.id.n3) {
                val = 3;
            }
            else if (view.getId() == R.id.n4) {
                val = 4;
            }
            else if (view.getId() == R.id.n5) {
                val = 5;
            }
            else if (view.getId() == R.id.n6) {
                val = 6;
            }
            else if (view.getId() == R.id.n7) {
                val = 7;
            }
            else if (view.getId() == R.id.n8) {
                val = 8;
            }
            else if (view.getId() == R.id.n9) {
                val = 9;
            }
            else if (view.getId() == R.id.nplus) {
                type = PadButton.Plus;
            }
            else if (view.getId() == R.id.nminus) {
                type = PadButton.Minus;
            }
            else {
                if (!Flags.quiet) {
                    Log.e(TAG, "NumberPadClickListener::onClick() Unexpected button press");
                }
            }

            if (type == PadButton.Number) {
                // Shift the new digit in from the right, dropping the leftmost one
                time += val;
                time = time.substring(1);


                // For example "1230" with 5 becomes "12305", then "2305", giving 23 minutes and 5
                // seconds. Digit entry does not clamp either part; the length check on OK tests
                // the total.
                final String selectedTime1 = time.substring(0, 2);
                final String selectedTime2 = time.substring(2, 4);

                mMinutes = Integer.parseInt(selectedTime1, 10);
                mSeconds = Integer.parseInt(selectedTime2, 10);
            }
            else {
                // A step borrows from or carries into the minutes, so 3:00 minus gives 2:59 and
                // 2:59 plus gives 3:00.
                int offset = type == PadButton.Minus ? -1 : 1;

                mSeconds = mSeconds + offset;

                if (mSeconds < 0) {
                    mSeconds = 59;
                    mMinutes--;
                }
                else if (mSeconds > 59) {
                    mSeconds = 0;
                    mMinutes++;
                }

                int quarters = mPrefs.useHalves ? 2 : 4;
                int preset = mQuarter > quarters ? mPrefs.overtimeLength : mPrefs.periodLength;

                // Minutes are then held between 0 and the current period's length in minutes.
                if (mMinutes > preset) {
                    mMinutes = preset;
                }

                if (mMinutes < 0) {
                    mMinutes = 0;
                }
            }

            // mFirstClick is now false, so later digits build on the time just drawn.
            redrawLabels();
        }
    }
}
