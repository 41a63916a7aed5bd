/*
 * Fills RoboGuice's annotation database with precomputed tables: which classes have @Inject
 * constructors and with which parameter types, which fields carry @Inject or @InjectView, which
 * types may be bound, and which classes contain any injection point. Each fill method receives a
 * map or set owned by the caller and adds to it, so the injector can look injection points up by
 * name. Every entry is a fully qualified name written as a string, so a renamed class, field or
 * parameter type must be changed here by hand.
 */
package com.belsanex.shared;


import com.google.inject.AnnotationDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

public class AnnotationDatabaseImpl extends AnnotationDatabase {

	/**
	 * The nesting runs from annotation name to class name to a set of constructor signatures; a
	 * signature is "<init>" followed by each parameter type in declaration order, joined by
	 * colons.
	 */
	@Override
	public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> attributedClasses) {
		Map<String, Set<String>> current;
		Set<String> sigs;

		// Reuses the inner map if one is already stored under the @Inject key, and creates and
		// stores it otherwise, so entries merge into what the caller holds; the put calls below
		// still replace any set already stored for the same class.
		if( null == (current = attributedClasses.get("com.google.inject.Inject")) )
			attributedClasses.put("com.google.inject.Inject", current = new HashMap<String,Set<String>>());

		// The assignment inside put makes sigs the very set just stored, so the add on the next
		// line fills the map's entry.
		current.put("com.belsanex.shared.analytics.GoogleAnalyticsProvider", sigs = new HashSet<String>());
		sigs.add("<init>:android.app.Application");

		current.put("com.belsanex.shared.sync.WorkManagerProvider", sigs = new HashSet<String>());
		sigs.add("<init>:android.content.Context");

		current.put("com.belsanex.shared.activities.GameDetailIntent", sigs = new HashSet<String>());
		sigs.add("<init>:java.lang.Class");

		current.put("com.belsanex.shared.sync.SyncWorkManager", sigs = new HashSet<String>());
		sigs.add("<init>:android.content.Context");

		current.put("com.belsanex.shared.service.AppUpdateService", sigs = new HashSet<String>());
		// Five parameters, in order: SportApp, Gson, OkHttpClient, PackageInfo and
		// SharedPreferences; the order must match the constructor's declaration.
		sigs.add("<init>:com.belsanex.shared.SportApp:com.google.gson.Gson:okhttp3.OkHttpClient:android.content.pm.PackageInfo:android.content.SharedPreferences");

		current.put("com.belsanex.shared.sync.SyncUtilities", sigs = new HashSet<String>());
		sigs.add("<init>:android.content.Context");

		current.put("com.belsanex.shared.activities.PreferencesIntent", sigs = new HashSet<String>());
		sigs.add("<init>:java.lang.Class");

		current.put("com.belsanex.shared.service.ParseEventListener", sigs = new HashSet<String>());
		sigs.add("<init>:com.belsanex.shared.Data.IEventFactory");

	}

	/**
	 * Same nesting as the constructor table, but the innermost set holds field names, which must
	 * match the declared names exactly.
	 */
	@Override
	public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> attributedFields) {
		Map<String, Set<String>> current;
		Set<String> fields;

		if( null == (current = attributedFields.get("com.google.inject.Inject")) )
			attributedFields.put("com.google.inject.Inject", current = new HashMap<String,Set<String>>());

		current.put("com.belsanex.shared.dialogs.GameDialog", fields = new HashSet<String>());
		fields.add("gConnectivityManager");
		fields.add("gLayoutInflater");
		fields.add("gSyncUtilities");
		fields.add("gDatabase");

		current.put("com.belsanex.shared.activities.Preferences", fields = new HashSet<String>());
		fields.add("gAppUpdateSvc");
		fields.add("gSyncUtilities");
		fields.add("gSyncWorkManager");

		current.put("com.belsanex.shared.activities.WebViewActivity", fields = new HashSet<String>());
		fields.add("gConnectivityManager");

		current.put("com.belsanex.shared.fragments.GamesFragment", fields = new HashSet<String>());
		fields.add("factory");

		current.put("com.belsanex.shared.sync.SyncWorkManager", fields = new HashSet<String>());
		fields.add("gWorkManager");

		current.put("com.belsanex.shared.activities.FirstSyncActivity", fields = new HashSet<String>());
		fields.add("gSyncUtilities");

		current.put("com.belsanex.shared.fragments.PlayersFragment", fields = new HashSet<String>());
		fields.add("gSyncUtilities");

		current.put("com.belsanex.shared.activities.RoboActionBarActivity", fields = new HashSet<String>());
		fields.add("ignored");

		current.put("com.belsanex.shared.activities.SyncLogActivity", fields = new HashSet<String>());
		fields.add("gSyncUtilities");
		fields.add("gSyncWorkManager");

		current.put("com.belsanex.shared.dialogs.PlayerDialogFragment", fields = new HashSet<String>());
		fields.add("gSyncUtilities");

		current.put("com.belsanex.shared.activities.OpponentPickerActivity", fields = new HashSet<String>());
		fields.add("app");
		fields.add("gDatabase");
		fields.add("gSyncUtilities");

		current.put("com.belsanex.shared.activities.TeamsList", fields = new HashSet<String>());
		fields.add("teamDialogFragmentProvider");

		current.put("com.belsanex.shared.sync.SyncUtilities", fields = new HashSet<String>());
		fields.add("gDatabase");
		fields.add("gEventFactory");
		fields.add("gGson");
		fields.add("gSyncWorkManager");

		current.put("com.belsanex.shared.activities.MainActivity", fields = new HashSet<String>());
		fields.add("teamDialogFragmentProvider");
		fields.add("gAppUpdateSvc");
		fields.add("gSyncUtilities");

		current.put("com.belsanex.shared.activities.StatwareBaseActivity", fields = new HashSet<String>());
		fields.add("gGaTracker");
		fields.add("mSportApp");

		// A second annotation key for view fields; SyncLogActivity and WebViewActivity appear
		// under both keys, each in its own inner map, so the two entries do not overwrite each
		// other.
		if( null == (current = attributedFields.get("roboguice.inject.InjectView")) )
			attributedFields.put("roboguice.inject.InjectView", current = new HashMap<String,Set<String>>());

		current.put("com.belsanex.shared.activities.SyncLogActivity", fields = new HashSet<String>());
		fields.add("mEmptyView");
		fields.add("mListView");
		fields.add("mProgress");

		current.put("com.belsanex.shared.activities.WebViewActivity", fields = new HashSet<String>());
		fields.add("mProgress");
		fields.add("mWebView");

	}

	/**
	 * Left empty: no class in these tables has annotated methods, and the caller's map is left
	 * untouched.
	 */
	@Override
	public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> attributedMethods) {
	}

	/**
	 * Lists the types the injector may bind; every constructor parameter type named above is here,
	 * and because the target is a HashSet, a type repeated across calls is stored once.
	 */
	@Override
	public void fillBindableClasses(HashSet<String> bindableClasses) {
		Collections.addAll(bindableClasses, "android.content.Context", "com.belsanex.shared.service.IAppUpdateService", "android.widget.ProgressBar", "com.google.android.gms.analytics.Tracker");
		Collections.addAll(bindableClasses, "com.belsanex.shared.sync.SyncWorkManager", "com.belsanex.shared.Data.IGamePreferenceFactory","android.content.pm.PackageInfo",  "roboguice.inject.ContentViewListener");
		Collections.addAll(bindableClasses, "android.database.sqlite.SQLiteDatabase", "com.belsanex.shared.SportApp", "com.google.gson.Gson", "androidx.work.WorkManager");
		Collections.addAll(bindableClasses, "android.view.View", "android.webkit.WebView", "android.net.ConnectivityManager", "android.view.LayoutInflater");
		Collections.addAll(bindableClasses, "com.belsanex.shared.Data.IEventFactory", "com.google.inject.Provider", "okhttp3.OkHttpClient", "android.content.SharedPreferences");

		Collections.addAll(bindableClasses, "android.app.Application","me.zhanghai.android.materialprogressbar.MaterialProgressBar","com.belsanex.shared.sync.SyncUtilities","java.lang.Class");

		bindableClasses.add("android.widget.ListView");

		// The two fragment manager types are added only when the matching FragmentUtil flag is
		// true, so the set ends with 25, 26 or 27 names.
		if (FragmentUtil.hasNative) {
			bindableClasses.add("android.app.FragmentManager");
		}
		if (FragmentUtil.hasSupport) {
			bindableClasses.add("android.support.v4.app.FragmentManager");
		}
	}

	/**
	 * The list is exactly the union of the classes keyed in the constructor and field tables: 21
	 * names, with SyncWorkManager and SyncUtilities counted once though they appear in both; a
	 * class added to either table belongs here too.
	 */
	@Override
	public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPoints) {
		Collections.addAll(classesContainingInjectionPoints, "com.belsanex.shared.dialogs.GameDialog", "com.belsanex.shared.activities.Preferences", "com.belsanex.shared.activities.WebViewActivity", "com.belsanex.shared.sync.WorkManagerProvider");
		Collections.addAll(classesContainingInjectionPoints, "com.belsanex.shared.fragments.GamesFragment", "com.belsanex.shared.sync.SyncWorkManager", "com.belsanex.shared.activities.FirstSyncActivity", "com.belsanex.shared.activities.PreferencesIntent");
		Collections.addAll(classesContainingInjectionPoints, "com.belsanex.shared.fragments.PlayersFragment", "com.belsanex.shared.activities.RoboActionBarActivity", "com.belsanex.shared.activities.SyncLogActivity", "com.belsanex.shared.dialogs.PlayerDialogFragment");
		Collections.addAll(classesContainingInjectionPoints, "com.belsanex.shared.analytics.GoogleAnalyticsProvider", "com.belsanex.shared.activities.OpponentPickerActivity", "com.belsanex.shared.activities.GameDetailIntent", "com.belsanex.shared.activities.TeamsList");
		Collections.addAll(classesContainingInjectionPoints, "com.belsanex.shared.sync.SyncUtilities", "com.belsanex.shared.service.AppUpdateService", "com.belsanex.shared.service.ParseEventListener", "com.belsanex.shared.activities.MainActivity");

		classesContainingInjectionPoints.add("com.belsanex.shared.activities.StatwareBaseActivity");
	}
}
