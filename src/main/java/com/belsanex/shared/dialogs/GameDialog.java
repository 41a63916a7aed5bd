/*
 * Drives a game form through the fragment lifecycle: setArguments stores the guids, onCreateView
 * inflates the layout and runs init to find the views and fill the spinners, and onActivityCreated
 * then loads the team season and any game and sets the form from them, so init must run first. The
 * start lives in mStart, whose zone is the picked one. The date and time pickers and
 * timeZoneChanged edit it, and showStart redisplays it. The opponent comes back from
 * OpponentPickerActivity through onActivityResult as a creator guid, and save copies the form into
 * a Contest, new or edited, and submits it.
 */
package com.belsanex.shared.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialogs.TimeZoneSelectionListener;
import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.TimeZoneUtils;
import app.webview.BaseDialogFragment;

import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.activities.OpponentPickerActivity;
import com.belsanex.shared.activities.OpponentRosterActivity;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.enums.GameType;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Creates or edits a game of a team season: the opponent, home or away, the start date, time and
 * time zone, and the game type. Saving queues the game for the games/new push.
 */
public class GameDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "ds.sh.GameDialog";

    public static final String BUNDLE_GAME = "game";
    public static final String BUNDLE_TEAM_SEASON = "team_season";

    /**
     * Tells the opponent pick apart from other results in onActivityResult.
     */
    public static final int REQUEST_CODE_OPPONENT = 2001;

    @Inject
    public ConnectivityManager gConnectivityManager;

    @Inject
    public LayoutInflater gLayoutInflater;

    @Inject
    public SyncUtilities gSyncUtilities;

    @Inject
    public SQLiteDatabase gDatabase;

    public Button mOpposingTeam;
    public Button mEditRoster;
    public RadioGroup mLocation;
    public Button mDate;
    public Button mTime;
    public Spinner mTimeZone;
    public Spinner mGameType;
    public Button mSave;
    public Button mCancel;

    /** The game types offered; a sport removes those it does not play. */
    public ArrayAdapter<GameType> gameTypeAdapter;

    /** The time zones in the order of the time zone spinner. */
    public List<TimeZone> mTimeZoneList;

    /**
     * The start as picked: the date and time on the clock of the picked time zone, which is the
     * calendar's zone.
     */
    public Calendar mStart;

    /** The team season the game is for (the user's side). */
    public TeamSeason mTeamSeason;

    /** The opposing team season, null until one is picked. */
    @Nullable
    public TeamSeason mOpponent;

    /** The game being edited, null when a new one is created. */
    @Nullable
    public Contest mContest;

    /**
     * @param gameCreatorGuid       the game to edit, or null for a new game
     * @param teamSeasonCreatorGuid the team season the game is for
     */
    public void setArguments(@Nullable Guid gameCreatorGuid, @NonNull Guid teamSeasonCreatorGuid) {
        final Bundle args = new Bundle();
        // Leaving BUNDLE_GAME out is how a new game is asked for.
        if (gameCreatorGuid != null) {
            args.putString(BUNDLE_GAME, gameCreatorGuid.toString());
        }
        args.putString(BUNDLE_TEAM_SEASON, teamSeasonCreatorGuid.toString());
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = gLayoutInflater.inflate(R.layout.game_dialog, container, false);
        // init runs before the view is returned, so the fields and adapters are set when
        // onActivityCreated reads them.
        init(view);
        return view;
    }

    /**
     * Finds the views, fills the spinners and sets the listeners.
     */
    public void init(View view) {
        mOpposingTeam = view.findViewById(R.id.addgame_opposingteam);
        mEditRoster = view.findViewById(R.id.addgame_editroster);
        mLocation = view.findViewById(R.id.addgame_gamelocation);
        mDate = view.findViewById(R.id.addgame_gamedate);
        mTime = view.findViewById(R.id.addgame_gametime);
        mTimeZone = view.findViewById(R.id.addgame_gametimezone);
        mGameType = view.findViewById(R.id.addgame_gametype);
        mSave = view.findViewById(R.id.create);
        mCancel = view.findViewById(R.id.cancel);

        mOpposingTeam.setOnClickListener(this);
        mEditRoster.setOnClickListener(this);
        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // An ArrayList, so that a sport can remove types from the adapter.
        gameTypeAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item,
                new ArrayList<>(Arrays.asList(GameType.values())));
        gameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGameType.setAdapter(gameTypeAdapter);

        // The spinner names are built in the same order as mTimeZoneList, so a spinner position
        // and a list index always refer to the same zone.
        mTimeZoneList = TimeZoneUtils.zones;
        final List<String> zoneNames = new ArrayList<>(mTimeZoneList.size());
        for (final TimeZone zone : mTimeZoneList) {
            zoneNames.add(zone.getID());
        }
        final ArrayAdapter<String> zoneAdapter = new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item, zoneNames);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTimeZone.setAdapter(zoneAdapter);
        mTimeZone.setOnItemSelectedListener(new TimeZoneSelectionListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // requireArguments throws when setArguments was never called, so the arguments must be set
        // before the dialog is shown.
        final Bundle args = requireArguments();
        final Guid teamSeasonGuid = Guid.fromString(args.getString(BUNDLE_TEAM_SEASON), true);
        final Guid gameGuid = Guid.fromString(args.getString(BUNDLE_GAME), true);

        mTeamSeason = TeamSeason.getByCreatorGuid(gDatabase, teamSeasonGuid);
        // Without the user's season nothing can be set up, so the dialog closes and the rest is
        // skipped.
        if (mTeamSeason == null) {
            if (!Flags.quiet) Log.e(TAG, "Team season could not be loaded: " + teamSeasonGuid);
            dismissAllowingStateLoss();
            return;
        }

        mContest = gameGuid == null ? null : Contest.getByCreatorGuid(gDatabase, gameGuid);

        final TimeZone zone;
        boolean home = true;

        if (mContest == null) {
            if (getShowsDialog()) {
                getDialog().setTitle(R.string.dlg_create_game_title);
            }
            mSave.setText(R.string.btn_create);

            // A new game starts at the next full hour, in the listed zone matching the device's.
            zone = TimeZoneUtils.findTimeZone(TimeZone.getDefault().getID());
            mStart = Calendar.getInstance(zone);
            // At 14:37 this gives 15:00 once seconds are cleared below. At 23:37 the added hour
            // carries into the next day, giving 00:00.
            mStart.add(Calendar.HOUR_OF_DAY, 1);
            mStart.set(Calendar.MINUTE, 0);
        } else {
            if (getShowsDialog()) {
                getDialog().setTitle(R.string.dlg_edit_game_title);
            }
            mSave.setText(R.string.btn_save);

            zone = TimeZoneUtils.findTimeZone(mContest.timeZone);
            mStart = Calendar.getInstance(zone);
            // Set from the stored instant, so the calendar's fields read the clock time in the
            // game's own zone.
            mStart.setTime(mContest.startDateTime);

            // The game is home when the user's season is its home team and away otherwise.
            home = mTeamSeason.CreatorGuid.equals(mContest.homeTeamCreatorGuid);
            // Null when the other team is not stored, which leaves the button asking for an
            // opponent.
            mOpponent = TeamSeason.getByCreatorGuid(gDatabase, mContest.getOtherTeam(mTeamSeason.CreatorGuid));

            if (mContest.gameType != null) {
                // Matches the stored string against each type's toString. There is no break, so
                // the last match is selected, and with no match the spinner keeps its first entry.
                for (int i = 0; i < gameTypeAdapter.getCount(); i++) {
                    if (gameTypeAdapter.getItem(i).toString().equals(mContest.gameType)) {
                        mGameType.setSelection(i);
                    }
                }
            }
        }
        // Seconds and milliseconds are zeroed for new and edited games alike, so the saved start
        // falls on a whole minute.
        mStart.set(Calendar.SECOND, 0);
        mStart.set(Calendar.MILLISECOND, 0);

        mLocation.check(home ? R.id.addgame_gamelocation_home : R.id.addgame_gamelocation_away);

        final int zoneIndex = mTimeZoneList.indexOf(zone);
        // A zone missing from the list gives -1, and the spinner is left where it is.
        if (zoneIndex >= 0) {
            mTimeZone.setSelection(zoneIndex);
        }

        showStart();
        showOpponent();
    }

    /**
     * Keeps the picked date and time on the clock and moves them to the given zone.
     */
    public void timeZoneChanged(@NonNull TimeZone zone) {
        // mStart is null until onActivityCreated has set it.
        if (mStart == null) {
            return;
        }
        // clear() zeroes every field, and only the clock fields are copied, so 19:00 stays 19:00
        // in the new zone while the instant moves by the difference between the zones.
        final Calendar start = Calendar.getInstance(zone);
        start.clear();
        start.set(mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH),
                mStart.get(Calendar.HOUR_OF_DAY), mStart.get(Calendar.MINUTE));
        mStart = start;
        showStart();
    }

    private void showStart() {
        // Clones keep the shared formats from having their zone changed for everyone else who uses
        // them.
        final DateFormat dateFormat = (DateFormat) AndroidHelper.shortDateFormat.clone();
        final DateFormat timeFormat = (DateFormat) AndroidHelper.timeFormat.clone();
        dateFormat.setTimeZone(mStart.getTimeZone());
        timeFormat.setTimeZone(mStart.getTimeZone());

        mDate.setText(dateFormat.format(mStart.getTime()));
        mTime.setText(timeFormat.format(mStart.getTime()));
    }

    private void showOpponent() {
        if (mOpponent == null) {
            mOpposingTeam.setText(R.string.selectopposing);
        } else {
            mOpposingTeam.setText(mOpponent.teamName);
        }
        mEditRoster.setEnabled(mOpponent != null);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mOpposingTeam)) {
            // Without a network the picker can only offer the teams stored on this device.
            if (!AndroidHelper.isNetworkAvailable(gConnectivityManager)) {
                Toast.makeText(getActivity(), R.string.err_no_network, Toast.LENGTH_SHORT).show();
            }
            final Intent intent = new Intent(getActivity(), OpponentPickerActivity.class);
            // The picker uses this season to leave the user's own team out of its results.
            intent.putExtra(OpponentPickerActivity.EXTRA_TEAM_SEASON, mTeamSeason.CreatorGuid.toString());
            startActivityForResult(intent, REQUEST_CODE_OPPONENT);
        } else if (view.equals(mEditRoster)) {
            if (mOpponent != null) {
                final Intent intent = new Intent(getActivity(), OpponentRosterActivity.class);
                intent.putExtra("team_season", mOpponent.CreatorGuid.toString());
                startActivity(intent);
            }
        } else if (view.equals(mDate)) {
            new DatePickerDialog(requireActivity(), (picker, year, month, day) -> {
                // The picker's month is zero-based, as Calendar's is. Only the date changes; hour
                // and minute are kept.
                mStart.set(year, month, day);
                showStart();
            }, mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH)).show();
        } else if (view.equals(mTime)) {
            new TimePickerDialog(requireActivity(), (picker, hour, minute) -> {
                mStart.set(Calendar.HOUR_OF_DAY, hour);
                mStart.set(Calendar.MINUTE, minute);
                showStart();
            }, mStart.get(Calendar.HOUR_OF_DAY), mStart.get(Calendar.MINUTE),
                    android.text.format.DateFormat.is24HourFormat(getActivity())).show();
        } else if (view.equals(mSave)) {
            // Dismissed only when save succeeds; a missing opponent keeps the form open.
            if (save()) {
                dismiss();
            }
        } else if (view.equals(mCancel)) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OPPONENT) {
            // A cancel, missing data or an unknown guid leaves the previous opponent in place.
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Guid opponentGuid = Guid.fromString(data.getStringExtra(OpponentPickerActivity.EXTRA_TEAM_SEASON), true);
                final TeamSeason opponent = TeamSeason.getByCreatorGuid(gDatabase, opponentGuid);
                if (opponent != null) {
                    mOpponent = opponent;
                    // The button is updated only when the views exist; mOpponent is kept either
                    // way.
                    if (mOpposingTeam != null) {
                        showOpponent();
                    }
                }
            }
            // The opponent request is fully handled here, so super is not called for it.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the game and queues it for the push. Returns false, and keeps the dialog open, when
     * no opponent was picked.
     */
    private boolean save() {
        if (mOpponent == null) {
            AndroidHelper.showDialog(getActivity(), getString(R.string.hdr_error), getString(R.string.gamedlg_no_opponent));
            return false;
        }

        // Editing changes the loaded Contest in place; otherwise a new one is filled.
        final Contest contest = mContest == null ? new Contest() : mContest;

        // With away checked, the opponent becomes the home team and the user's season the away
        // team.
        final boolean home = mLocation.getCheckedRadioButtonId() == R.id.addgame_gamelocation_home;
        final TeamSeason homeTeam = home ? mTeamSeason : mOpponent;
        final TeamSeason awayTeam = home ? mOpponent : mTeamSeason;

        contest.homeTeamSeasonId = homeTeam.teamSeasonId;
        contest.homeTeamCreatorGuid = homeTeam.CreatorGuid;
        contest.awayTeamSeasonId = awayTeam.teamSeasonId;
        contest.awayTeamCreatorGuid = awayTeam.CreatorGuid;
        // Always the user's season, whichever side it plays.
        contest.onBehalfOfTeamSeasonId = mTeamSeason.teamSeasonId;
        // Stored as toString, the same form that onActivityCreated compares when editing.
        contest.gameType = ((GameType) mGameType.getSelectedItem()).toString();
        contest.startDateTime = mStart.getTime();
        // The zone id is saved next to the instant, so an edit can show the same clock time again.
        contest.timeZone = mStart.getTimeZone().getID();

        if (!Flags.quiet) Log.i(TAG, "Saving " + contest);

        contest.submitToApi(gDatabase, gSyncUtilities);

        // The games list reloads on this broadcast.
        gSyncUtilities.broadcastSyncUpdate(SyncUtilities.UPDATE_CATEGORY_ALL_GAMES, contest.CreatorGuid);
        return true;
    }

    public void sendScreenViewToMetrics(@NonNull String screenName) {
        // The Tracker comes from the fragment's injector.
        GoogleAnalyticsProvider.sendScreenViewToMetrics(getInjector().getInstance(Tracker.class), screenName);
    }
}
