/*
 * Records, by fully qualified name, where injection happens in the app, so the injection library
 * can look it up by name. It lists which constructors and fields carry @Inject or @InjectView,
 * which types are bindable, and which classes hold any injection point at all. Each fill method
 * receives a collection from its caller and only adds to it. The annotation-keyed methods share
 * one pattern: fetch or create the inner map for an annotation, then put one set of member names
 * per class. The class names in those maps and the set filled by
 * fillClassesContainingInjectionPointSet stay in step, and every member string has to match its
 * declaration exactly.
 */
package com.belsanex.football;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Each method overrides a hook of AnnotationDatabase, and all of its data is literal. Renaming,
 * moving or adding an injected member elsewhere in the app therefore needs a matching edit here;
 * otherwise the old string no longer names a real member.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase
{
    /**
     * Records no method injection points: the map passed in is left exactly as received, so
     * methods annotated for injection are not listed anywhere in this class.
     */
    @Override
    public void fillAnnotationClassesAndMethods( HashMap<String, Map<String, Set<String>>> hashMap )
    {
    }

    @Override
    public void fillAnnotationClassesAndConstructors( HashMap<String, Map<String, Set<String>>> injection )
    {
        String annotation = "com.google.inject.Inject";
        // Get-or-create: if the caller's map already holds an inner map for this annotation, it is
        // reused, so entries put there earlier survive. Otherwise a fresh map is stored in the
        // outer map before anything is added to it.
        Map<String, Set<String>> innerMap = injection.get( annotation );
        if( innerMap == null )
            injection.put( annotation, innerMap = new HashMap<String, Set<String>>() );

        String clazz = "com.belsanex.football.RoboGuiceModule";
        Set<String> injectionPoint = new HashSet<String>();
        {
            String s = "<init>:android.app.Application";
            injectionPoint.add( s );
        }
        // put replaces any set already stored under this class name instead of merging with it, so
        // each class's entry has to be complete in one place.
        innerMap.put( clazz, injectionPoint );

    }

    @Override
    @SuppressWarnings({"ConstantConditions"})
    public void fillAnnotationClassesAndFieldsNames( HashMap<String, Map<String, Set<String>>> injection )
    {
        String annotation = "com.google.inject.Inject";
        Map<String, Set<String>> innerMap = injection.get( annotation );
        if( innerMap == null )
            injection.put( annotation, innerMap = new HashMap<String, Set<String>>() );

        String clazz = "com.belsanex.football.activities.PlayDetail";
        // A new HashSet is built for every class, so one class's names never carry into the next;
        // a name added twice to the same set collapses into one entry.
        Set<String> injectionPoint = new HashSet<String>();
        {
            String s = "gTracker";
            injectionPoint.add( s );
        }
        {
            String s = "gameState";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // clazz and injectionPoint are reused for each class. The earlier set is already held by
        // innerMap, so reassigning the local variables leaves that stored entry unchanged.
        clazz = "com.belsanex.football.data.FootballEventFactory";
        injectionPoint = new HashSet<String>();
        {
            String s = "gSyncUtilities";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.dialogs.SelectPlayerDialog";
        injectionPoint = new HashSet<String>();
        {
            String s = "database";
            injectionPoint.add( s );
        }
        {
            String s = "gSyncUtilities";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.activities.FootballGameBaseActivity";
        injectionPoint = new HashSet<String>();
        {
            String s = "gamePreferenceFactory";
            injectionPoint.add( s );
        }
        {
            String s = "gameState";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.service.FootballGameTimeService";
        injectionPoint = new HashSet<String>();
        {
            String s = "gPrefFactory";
            injectionPoint.add( s );
        }

        {
            String s = "gDatabase";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.activities.GameDetail";
        injectionPoint = new HashSet<String>();
        {
            String s = "gTracker";
            injectionPoint.add( s );
        }
        {
            String s = "gameDialogProvider";
            injectionPoint.add( s );
        }
        {
            String s = "gSyncUtilities";
            injectionPoint.add( s );
        }
        {
            String s = "eventFactory";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // These four names are the GameState fields listed for @Inject, which matters for
        // FootballApplication.getGameState because it calls injectMembers on a GameState it
        // constructs directly.
        clazz = "com.belsanex.football.data.GameState";
        injectionPoint = new HashSet<String>();
        {
            String s = "gamePreferenceFactory";
            injectionPoint.add( s );
        }
        {
            String s = "gSyncUtilities";
            injectionPoint.add( s );
        }
        {
            String s = "eventFactory";
            injectionPoint.add( s );
        }
        {
            String s = "gDatabase";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.preferences.GamePreferencesFragment";
        injectionPoint = new HashSet<String>();
        {
            String s = "gPrefFactory";
            injectionPoint.add( s );
        }
        {
            String s = "gTracker";
            injectionPoint.add( s );
        }
        {
            String s = "gDatabase";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.activities.FootballGameBaseFragment";
        injectionPoint = new HashSet<String>();
        {
            String s = "gameState";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.activities.event.EventEntryBase";
        injectionPoint = new HashSet<String>();
        {
            String s = "eventFactory";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.activities.EventEntryMain";
        injectionPoint = new HashSet<String>();
        {
            String s = "gamePreferenceFactory";
            injectionPoint.add( s );
        }
        {
            String s = "eventFactory";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.controls.YardlineSelector";
        injectionPoint = new HashSet<String>();
        {
            String s = "gameState";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // Switches to the @InjectView annotation with the same get-or-create step, reusing the
        // clazz and injectionPoint variables from the @Inject group. Each name below has to match
        // a view field declared in the named class.
        annotation = "roboguice.inject.InjectView";
        innerMap = injection.get( annotation );
        if( innerMap == null )
            injection.put( annotation, innerMap = new HashMap<String, Set<String>>() );

        // SelectPlayerDialog gets fourteen view fields here, ten of them named b0 through b9. Its
        // @Inject set above sits under a different annotation key, so it is not overwritten.
        clazz = "com.belsanex.football.dialogs.SelectPlayerDialog";
        injectionPoint = new HashSet<String>();
        {
            String s = "cancel";
            injectionPoint.add( s );
        }
        {
            String s = "list";
            injectionPoint.add( s );
        }
        {
            String s = "b0";
            injectionPoint.add( s );
        }
        {
            String s = "b1";
            injectionPoint.add( s );
        }
        {
            String s = "b2";
            injectionPoint.add( s );
        }
        {
            String s = "b3";
            injectionPoint.add( s );
        }
        {
            String s = "b4";
            injectionPoint.add( s );
        }
        {
            String s = "b5";
            injectionPoint.add( s );
        }
        {
            String s = "b6";
            injectionPoint.add( s );
        }
        {
            String s = "b7";
            injectionPoint.add( s );
        }
        {
            String s = "b8";
            injectionPoint.add( s );
        }
        {
            String s = "b9";
            injectionPoint.add( s );
        }
        {
            String s = "jersey_label";
            injectionPoint.add( s );
        }
        {
            String s = "ok";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // Penalty lists eleven view fields. The order of the add calls has no effect, because
        // HashSet keeps no insertion order.
        clazz = "com.belsanex.football.activities.event.Penalty";
        injectionPoint = new HashSet<String>();
        {
            String s = "penalty_type2";
            injectionPoint.add( s );
        }
        {
            String s = "penalty_type1";
            injectionPoint.add( s );
        }
        {
            String s = "penalty_yards2";
            injectionPoint.add( s );
        }
        {
            String s = "yardlineSelector2";
            injectionPoint.add( s );
        }
        {
            String s = "penalty_yards1";
            injectionPoint.add( s );
        }
        {
            String s = "yardlineSelector1";
            injectionPoint.add( s );
        }
        {
            String s = "teamname1";
            injectionPoint.add( s );
        }
        {
            String s = "penalty_spotoffoul2";
            injectionPoint.add( s );
        }
        {
            String s = "penalty_spotoffoul1";
            injectionPoint.add( s );
        }
        {
            String s = "teamname2";
            injectionPoint.add( s );
        }
        {
            String s = "penalty_effect";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        clazz = "com.belsanex.football.activities.event.PointAfterAttempt";
        injectionPoint = new HashSet<String>();
        {
            String s = "pat_type";
            injectionPoint.add( s );
        }
        {
            String s = "pat_receiver_container";
            injectionPoint.add( s );
        }
        {
            String s = "kickBlocked";
            injectionPoint.add( s );
        }
        {
            String s = "pat_result";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // Punt lists a single view field; each set only holds names for the class used as its key.
        clazz = "com.belsanex.football.activities.event.Punt";
        injectionPoint = new HashSet<String>();
        {
            String s = "kickBlocked";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // EventEntryBase has the largest set, 25 view field names, on top of the one @Inject field
        // recorded for it above.
        clazz = "com.belsanex.football.activities.event.EventEntryBase";
        injectionPoint = new HashSet<String>();
        {
            String s = "cancel";
            injectionPoint.add( s );
        }
        {
            String s = "next";
            injectionPoint.add( s );
        }
        {
            String s = "penalty";
            injectionPoint.add( s );
        }
        {
            String s = "teamSelector";
            injectionPoint.add( s );
        }
        {
            String s = "good";
            injectionPoint.add( s );
        }
        {
            String s = "lateral";
            injectionPoint.add( s );
        }
        {
            String s = "pass_result";
            injectionPoint.add( s );
        }
        {
            String s = "spike";
            injectionPoint.add( s );
        }
        {
            String s = "player1_label";
            injectionPoint.add( s );
        }
        {
            String s = "badsnap";
            injectionPoint.add( s );
        }
        {
            String s = "noreturn";
            injectionPoint.add( s );
        }
        {
            String s = "touchback";
            injectionPoint.add( s );
        }
        {
            String s = "blocked";
            injectionPoint.add( s );
        }
        {
            String s = "safety";
            injectionPoint.add( s );
        }
        {
            String s = "touchdown";
            injectionPoint.add( s );
        }
        {
            String s = "yardlineSelector";
            injectionPoint.add( s );
        }
        {
            String s = "mOutOfBounds";
            injectionPoint.add( s );
        }
        {
            String s = "onside";
            injectionPoint.add( s );
        }
        {
            String s = "kneel";
            injectionPoint.add( s );
        }
        {
            String s = "player1";
            injectionPoint.add( s );
        }
        {
            String s = "player2";
            injectionPoint.add( s );
        }
        {
            String s = "fumble";
            injectionPoint.add( s );
        }
        {
            String s = "player2_label";
            injectionPoint.add( s );
        }
        {
            String s = "faircatch";
            injectionPoint.add( s );
        }
        {
            String s = "teamname";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

        // EventEntryMain lists sixteen view fields here, alongside its two @Inject fields in the
        // earlier group.
        clazz = "com.belsanex.football.activities.EventEntryMain";
        injectionPoint = new HashSet<String>();
        {
            String s = "play_run";
            injectionPoint.add( s );
        }
        {
            String s = "play_penalty";
            injectionPoint.add( s );
        }
        {
            String s = "home_poss";
            injectionPoint.add( s );
        }
        {
            String s = "visitor_poss";
            injectionPoint.add( s );
        }
        {
            String s = "btnAdvanceQtr";
            injectionPoint.add( s );
        }
        {
            String s = "change_distance";
            injectionPoint.add( s );
        }
        {
            String s = "change_home_score";
            injectionPoint.add( s );
        }
        {
            String s = "play_pass";
            injectionPoint.add( s );
        }
        {
            String s = "change_down";
            injectionPoint.add( s );
        }
        {
            String s = "visitorteamname";
            injectionPoint.add( s );
        }
        {
            String s = "play_special";
            injectionPoint.add( s );
        }
        {
            String s = "hometeamname";
            injectionPoint.add( s );
        }
        {
            String s = "change_visitor_score";
            injectionPoint.add( s );
        }
        {
            String s = "scoreboard";
            injectionPoint.add( s );
        }
        {
            String s = "change_time";
            injectionPoint.add( s );
        }
        {
            String s = "change_yl";
            injectionPoint.add( s );
        }
        innerMap.put( clazz, injectionPoint );

    }

    /**
     * Adds the fully qualified names of types the injector may be asked for: view widgets,
     * platform and library types, and the app's own bound interfaces and classes. HashSet ignores
     * repeats, so running this twice on the same set changes nothing.
     */
    @Override
    public void fillBindableClasses( HashSet<String> hashSet )
    {
        hashSet.add( "android.widget.LinearLayout" );
        hashSet.add( "com.google.android.gms.analytics.Tracker" );
        hashSet.add( "android.widget.ImageView" );
        hashSet.add( "com.belsanex.shared.Data.IEventFactory" );
        hashSet.add( "com.belsanex.shared.Data.IGamePreferenceFactory" );
        hashSet.add( "android.widget.RadioGroup" );
        hashSet.add( "android.widget.Spinner" );
        hashSet.add( "android.database.sqlite.SQLiteDatabase" );
        hashSet.add( "com.google.inject.Provider" );
        hashSet.add( "android.widget.TextView" );
        hashSet.add( "android.app.Application" );
        hashSet.add( "com.belsanex.football.data.GameState" );
        hashSet.add( "android.widget.Button" );
        hashSet.add( "android.view.View" );
        hashSet.add( "com.belsanex.shared.sync.SyncUtilities" );
        hashSet.add( "android.widget.ListView" );
        hashSet.add( "com.belsanex.football.controls.YardlineSelector" );
        hashSet.add( "android.widget.ToggleButton" );
        hashSet.add( "com.belsanex.football.controls.Scoreboard" );

        // Each FragmentManager type is added only when FragmentUtil's matching flag is true. With
        // both flags false neither is listed, and with both true both are.
        if( FragmentUtil.hasNative )
            hashSet.add( "android.app.FragmentManager" );

        if( FragmentUtil.hasSupport )
            hashSet.add( "android.support.v4.app.FragmentManager" );

    }

    @Override
    public void fillClassesContainingInjectionPointSet( HashSet<String> hashSet )
    {
        // clazz, clazz2 and clazz3 are only local aliases for three of the names; they end up in
        // the set just like the literal strings.
        String clazz = "com.belsanex.football.activities.FootballGameBaseActivity";
        String clazz2 = "com.belsanex.football.activities.GameDetail";
        String clazz3 = "com.belsanex.football.activities.event.EventEntryBase";

        hashSet.add( clazz );
        hashSet.add( "com.belsanex.football.service.FootballGameTimeService" );
        hashSet.add( clazz2 );
        hashSet.add( "com.belsanex.football.activities.event.Penalty" );
        hashSet.add( "com.belsanex.football.activities.FootballGameBaseFragment" );
        hashSet.add( "com.belsanex.football.activities.event.Punt" );
        hashSet.add( "com.belsanex.football.activities.PlayDetail" );
        hashSet.add( "com.belsanex.football.data.FootballEventFactory" );
        hashSet.add( "com.belsanex.football.dialogs.SelectPlayerDialog" );
        hashSet.add( "com.belsanex.football.RoboGuiceModule" );
        hashSet.add( "com.belsanex.football.data.GameState" );
        hashSet.add( "com.belsanex.football.preferences.GamePreferencesFragment" );
        hashSet.add( "com.belsanex.football.activities.event.PointAfterAttempt" );
        hashSet.add( clazz3 );
        hashSet.add( "com.belsanex.football.activities.EventEntryMain" );
        hashSet.add( "com.belsanex.football.controls.YardlineSelector" );

    }
}
