/*
 * Loads the football settings for one game and lets the user edit them through preference widgets.
 * onCreateView fills any missing injected services, reads the game's creator guid from the
 * arguments, and loads the contest with both team seasons. It then gets or creates the
 * FootballGamePreference for the team the game is kept on behalf of and binds each widget to one
 * of its fields. onPreferenceChange validates each edit by key and writes accepted values into
 * that same object. It then saves the object and notifies changeListener, so it relies on
 * onCreateView having loaded footballPreference first.
 */
package app.football.preferences;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.gamestats.BasePreferenceFragment;

import app.helper.AndroidHelper;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballGamePreference;
import com.belsanex.shared.App;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.util.Guid;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.RoboGuice;

/**
 * This class retrieves the current preferences for a football game and allows the user to
 * configure them to their liking.
 */
public class GamePreferencesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
	/**
	 * This interface must be implemented by activities wishing to be notified when a preference changes.
	 */
	public interface PreferencesChangedListener {
		/**
		 * Called after every save in onPreferenceChange, once per recognized preference key.
		 */
		void OnPreferencesChanged();
	}
	
	//class members
	public FootballGamePreference footballPreference;
	
	/**
	 * Normally filled by injection; onCreateView fetches all three again from the injector when
	 * any one of them is null.
	 */
	@Inject public SQLiteDatabase gDatabase;
	@Inject public IGamePreferenceFactory gPrefFactory;
	@Inject public Tracker gTracker;
	
	/**
	 * Optional; when null, saves still happen but nobody is notified.
	 */
	public PreferencesChangedListener changeListener;
	
	
	/**
	 * findPreference returns null when no preference has the key, so the key must exist in the
	 * inflated XML or the cast value fails on setChecked. Registering this fragment routes later
	 * edits to onPreferenceChange.
	 */
	public final void bindCheckBoxPreference(int prefKeyRes, boolean prefValue) {
		final CheckBoxPreference pref = (CheckBoxPreference)findPreference(this.getString(prefKeyRes));
		pref.setChecked(prefValue);
		pref.setOnPreferenceChangeListener(this);
	}
	
	/**
	 * EditTextPreference holds text, so the int is stored as a string here and onPreferenceChange
	 * parses it back. For example, 4 becomes "4".
	 */
	public final void bindEditTextPreference(int prefKeyRes, int prefValue, String summary) {
		final EditTextPreference pref = (EditTextPreference)findPreference(this.getString(prefKeyRes));
		pref.setText(Integer.toString(prefValue));
		pref.setSummary(summary);
		pref.setOnPreferenceChangeListener(this);
	}
	
	/**
	 * The keys later bound in onCreateView are looked up in the hierarchy inflated from this
	 * resource.
	 */
	@Override
	public void onCreatePreferencesFix(Bundle savedInstanceState, @Nullable String rootKey) {
		//Inflate the preferences from the resource xml.
		this.addPreferencesFromResource(R.xml.pref_commonpreferences);
	}
	
	/**
	 * Steps must run in this order: dependencies, then arguments, then database lookups, then
	 * bindings. Each binding needs footballPreference, which needs the contest and team seasons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All three services are fetched together from the RoboGuice injector. The activity is
		// used as the context, or App.mContext when the fragment has no activity.
		if(this.gDatabase == null || this.gPrefFactory == null || this.gTracker == null) {
			final ContextWrapper activity = this.getActivity();
			final Context context = activity == null ? App.mContext : activity;
			final Injector injector = RoboGuice.getInjector(context);
			this.gDatabase = injector.getInstance(SQLiteDatabase.class);
			this.gPrefFactory = injector.getInstance(IGamePreferenceFactory.class);
			this.gTracker = injector.getInstance(Tracker.class);
		}
		// Without a database no lookup or save below can run, so creation stops with a
		// NullPointerException after logging.
		if(this.gDatabase == null) {
			if(!Flags.quiet)
				Log.e("ds.fb.GamePreferences", "database must not be null");
			throw new NullPointerException("missing database");
		}
		
		//Parse the arguments so we can determine which game these preferences are used for.
		final Bundle args = this.getArguments();
		// The game's creator guid only arrives through the arguments bundle, so missing arguments
		// also abort view creation.
		if(args == null) {
			if(!Flags.quiet)
				Log.e("ds.fb.GamePreferences", "Missing arguments");
			throw new NullPointerException("missing arguments");
		}
		// A null result from Guid.fromString stops creation before any database lookup uses it.
		String sGameCreatorGuid = args.getString("com.belsanex.shared.GameBaseActivity.gameCreatorGuid");
		final Guid gameCreatorGuid = Guid.fromString(sGameCreatorGuid);
		if(gameCreatorGuid == null) {
			if(!Flags.quiet)
				Log.e("ds.fb.GamePreferences", "gameCreatorGuid must not be null");
			throw new NullPointerException("missing gameCreatorGuid");
		}
		
		//Add analytics tracking.
		GoogleAnalyticsProvider.sendScreenViewToMetrics(this.gTracker, "ds.fb.GamePreferences");
		
		//Get the game information from the database
		final Contest contest = Contest.getByCreatorGuid(this.gDatabase, gameCreatorGuid);
		// Both team seasons are loaded from the contest's home and away creator guids, and the
		// contest picks which team the settings belong to.
		final TeamSeason homeTeamSeason = TeamSeason.getByCreatorGuid(this.gDatabase, contest.homeTeamCreatorGuid);
		final TeamSeason awayTeamSeason = TeamSeason.getByCreatorGuid(this.gDatabase, contest.awayTeamCreatorGuid);
		// The team season id passed to getOrCreate is the home season's when this guid equals the
		// home season's CreatorGuid, and the away season's otherwise.
		final Guid teamCreatorGuid = contest.getOnBehalfOfTeamCreatorGuid(homeTeamSeason, awayTeamSeason);
		
		//Create (or edit) the settings.
		this.footballPreference = (FootballGamePreference)GamePreference.getOrCreate(this.gPrefFactory, this.gDatabase, gameCreatorGuid, teamCreatorGuid, contest.gameId, teamCreatorGuid.equals(homeTeamSeason.CreatorGuid) ? homeTeamSeason.teamSeasonId : awayTeamSeason.teamSeasonId);
		
		//Bind all of the preferences.
		this.bindEditTextPreference(R.string.pref_key_downs, this.footballPreference.downs, new StringBuilder().append("Current value: ").append(this.footballPreference.downs).toString());
		// The summary shows the stored value with its unit. For example, yardsToFirst 10 gives
		// "Current value: 10 yards".
		this.bindEditTextPreference(R.string.pref_key_yardstofirst, this.footballPreference.yardsToFirst, new StringBuilder().append(new StringBuilder().append("Current value: ").append(this.footballPreference.yardsToFirst).toString()).append(" yards").toString());
		this.bindEditTextPreference(R.string.pref_key_fieldlength, this.footballPreference.fieldLength, new StringBuilder().append(new StringBuilder().append("Current value: ").append(this.footballPreference.fieldLength).toString()).append(" yards").toString());
		// Checkbox settings need no summary; the check state alone shows the value.
		this.bindCheckBoxPreference(R.string.pref_key_useHalves, this.footballPreference.useHalves);
		this.bindEditTextPreference(R.string.pref_key_periodLength, this.footballPreference.periodLength, new StringBuilder().append(new StringBuilder().append("Current value: ").append(this.footballPreference.periodLength).toString()).append(" minutes").toString());
		this.bindEditTextPreference(R.string.pref_key_overtimeLength, this.footballPreference.overtimeLength, new StringBuilder().append(new StringBuilder().append("Current value: ").append(this.footballPreference.overtimeLength).toString()).append(" minutes").toString());
		this.bindEditTextPreference(R.string.pref_key_kickoffYardLine, this.footballPreference.kickoffYardLine, new StringBuilder().append(new StringBuilder().append("Current value: ").append(this.footballPreference.kickoffYardLine).toString()).append(" yards").toString());
		this.bindEditTextPreference(R.string.pref_key_touchbackYardLine, this.footballPreference.touchbackYardLine, new StringBuilder().append(new StringBuilder().append("Current value: ").append(this.footballPreference.touchbackYardLine).toString()).append(" yards").toString());
		// Point values are shown without a unit, e.g. "Current value: 3".
		this.bindEditTextPreference(R.string.pref_key_patKickPoints, this.footballPreference.patKickPoints, new StringBuilder().append("Current value: ").append(this.footballPreference.patKickPoints).toString());
		this.bindEditTextPreference(R.string.pref_key_patRunPassPoints, this.footballPreference.patRunPassPoints, new StringBuilder().append("Current value: ").append(this.footballPreference.patRunPassPoints).toString());
		this.bindEditTextPreference(R.string.pref_key_fieldGoalPoints, this.footballPreference.fieldGoalPoints, new StringBuilder().append("Current value: ").append(this.footballPreference.fieldGoalPoints).toString());
		this.bindEditTextPreference(R.string.pref_key_patYardline, this.footballPreference.patYardline, new StringBuilder().append("Current value: ").append(this.footballPreference.patYardline).toString());
		this.bindCheckBoxPreference(R.string.pref_key_trackTackles, this.footballPreference.trackTackles);
		this.bindCheckBoxPreference(R.string.pref_key_sortPlayersByJersey, this.footballPreference.sortByJersey);
		
		// The base fragment's view is returned only after every binding above has run. Any throw
		// earlier leaves no view created.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * The method dispatches on the preference key. Integer settings arrive as strings, are trimmed
	 * and parsed, and are range-checked before being written into footballPreference. Checkbox
	 * settings arrive as Boolean and are written directly.
	 */
	@Override
	public boolean onPreferenceChange(@NonNull Preference preference, @NonNull Object value) {
		final String sKey = preference.getKey();
		
		// Downs accepts any whole number of at least 1. For example, " 4 " trims to 4 and is
		// accepted, "0" shows the error dialog, and "abc" throws NumberFormatException, which is
		// caught and shows the same dialog.
		if(sKey.equals(this.getString(R.string.pref_key_downs))) {
			final String newValue = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(newValue.trim());
				if(iNewValue < 1)
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				else {
					//Accept new value.
					this.footballPreference.downs = iNewValue;
					// On acceptance the summary shows the text exactly as entered.
					preference.setSummary(new StringBuilder().append("Current value: ").append(newValue).toString());
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_yardstofirst))) {
			try {
				//Check for valid value.
				final String sInputText = (String)value;
				int iNewYardsToFirst = Integer.parseInt(sInputText.trim());
				// Valid range is 1 up to the current fieldLength inclusive. With a field length of
				// 100, 10 is accepted and 101 shows the yard-length error.
				if(iNewYardsToFirst < 1)
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				else if(iNewYardsToFirst > this.footballPreference.fieldLength)
					//Cannot need to go more yards than field is long to gain 1st down.
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_yardlength));
				else {
					//Accept new value.
					this.footballPreference.yardsToFirst = iNewYardsToFirst;
					// The summary is built from the original value object, not from the parsed
					// number.
					preference.setSummary(new StringBuilder().append(new StringBuilder().append("Current value: ").append(value).toString()).append(" yards").toString());
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_fieldlength))) {
			try {
				//Check for valid value.
				final String sInputText = (String)value;
				int iNewFieldLength = Integer.parseInt(sInputText.trim());
				// Field length only has to be at least 1. Later range checks for yards to first
				// and the yard lines compare against whatever value is stored here.
				if(iNewFieldLength < 1)
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				else {
					//Accept new value.
					this.footballPreference.fieldLength = iNewFieldLength;
					// The summary is built from the parsed number, so " 80" is shown as "Current
					// value: 80 yards".
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewFieldLength).toString() + " yards");
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_useHalves))) {
			// Checkbox changes arrive as Boolean, so the cast holds for this key.
			final Boolean newValue = (Boolean)value;
			//Any boolean value is accepted, so no need to check it here.
			this.footballPreference.useHalves = newValue;
		}
		else if(sKey.equals(this.getString(R.string.pref_key_periodLength))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// Period length in minutes must be at least 1; there is no upper limit.
				if(iNewValue < 1)
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				else {
					//Accept new value.
					this.footballPreference.periodLength = iNewValue;
					// Shown in minutes, e.g. 12 gives "Current value: 12 minutes".
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString() + " minutes");
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_overtimeLength))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// Overtime length follows the same rule as period length: a whole number of at
				// least 1.
				if(iNewValue < 1)
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				else {
					//Accept new value.
					this.footballPreference.overtimeLength = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString() + " minutes");
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_kickoffYardLine))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// The kickoff yard line must lie from 1 to the current fieldLength inclusive.
				// Below 1 shows the general error and above the field length shows the yard-length
				// error.
				if(iNewValue < 1) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				} else if(iNewValue > this.footballPreference.fieldLength) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_yardlength));
				} else {
					//Accept new value.
					this.footballPreference.kickoffYardLine = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString() + " yards");
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_touchbackYardLine))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// Same 1-to-fieldLength rule as the kickoff yard line, checked against the field
				// length stored at the time of the edit.
				if(iNewValue < 1) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				} else if(iNewValue > this.footballPreference.fieldLength) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_yardlength));
				} else {
					//Accept new value.
					this.footballPreference.touchbackYardLine = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString() + " yards");
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_patKickPoints))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// PAT kick points must be at least 1, with no upper bound.
				if(iNewValue < 1) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				} else {
					//Accept new value.
					this.footballPreference.patKickPoints = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString());
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_patRunPassPoints))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// PAT run or pass points follow the same at-least-1 rule.
				if(iNewValue < 1) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				} else {
					//Accept new value.
					this.footballPreference.patRunPassPoints = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString());
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_fieldGoalPoints))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// Field goal points follow the same at-least-1 rule.
				if(iNewValue < 1) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				} else {
					//Accept new value.
					this.footballPreference.fieldGoalPoints = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString());
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_patYardline))) {
			final String sInputText = (String)value;
			try {
				//Check for valid value.
				int iNewValue = Integer.parseInt(sInputText.trim());
				// The PAT yard line must lie from 1 to the current fieldLength inclusive.
				if(iNewValue < 1) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
				} else if(iNewValue > this.footballPreference.fieldLength) {
					AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_yardlength));
				} else {
					//Accept new value.
					this.footballPreference.patYardline = iNewValue;
					preference.setSummary(new StringBuilder().append("Current value: ").append(iNewValue).toString() + " yards");
				}
			}
			catch(NumberFormatException ex) {
				AndroidHelper.showDialog(this.getActivity(), this.getString(R.string.preference_title_error), this.getString(R.string.preference_body_error_down));
			}
		}
		else if(sKey.equals(this.getString(R.string.pref_key_trackTackles))) {
			// Checkbox change written straight into the shared preference object.
			final Boolean newValue = (Boolean)value;
			this.footballPreference.trackTackles = newValue;
		}
		else if(sKey.equals(this.getString(R.string.pref_key_sortPlayersByJersey))) {
			final Boolean newValue = (Boolean)value;
			this.footballPreference.sortByJersey = newValue;
		}
		else {
			// An unrecognized key skips the save and the notification, and returns false.
			return false;
		}
		
		//Save the changes to the database.
		this.footballPreference.trackTimeOfPossession = true;
		// The whole preference object is written to the database on every recognized change. The
		// preceding line also sets trackTimeOfPossession to true before each save.
		this.footballPreference.insertOrUpdate(this.gPrefFactory, this.gDatabase);
		
		//Notify the registered listener.
		if(this.changeListener != null)
			this.changeListener.OnPreferencesChanged();
		
		// True is returned for every recognized key once the save and notification above have run.
		return true;
	}
	
	/**
	 * Passing null clears the listener, so later saves notify nobody.
	 */
	public void setChangeListener(@Nullable PreferencesChangedListener changeListener) {
		this.changeListener = changeListener;
	}
}
