/*
 * Configures the Guice bindings for the football app: it maps shared interfaces to football
 * implementations, registers singletons and providers, and builds the networking stack. The
 * injector creates the module through its @Inject constructor, which needs the running
 * Application, and then calls configure. configure also does real work, installing HTTP caches and
 * starting a Volley request queue, so those side effects happen when the injector is built.
 * buildGson is static and can be called without a module instance.
 */
package com.belsanex.football;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.HttpResponseCache;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.work.WorkManager;

import app.core.BitmapLruCache;
import app.core.DatabaseProvider;
import app.core.OkHttpUrlFactory;
import app.helper.DateDeserializer;
import app.helper.EventTypeAdapter;
import app.helper.Flags;
import app.helper.NewRelicInterceptor;
import app.football.events.EventsTypeLiteral;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.belsanex.football.activities.FootballPreferences;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.football.data.FootballContestScore;
import com.belsanex.football.data.FootballDB;
import com.belsanex.football.data.FootballEventFactory;
import com.belsanex.football.data.FootballGamePreferenceFactory;
import com.belsanex.football.data.GameState;
import com.belsanex.football.data.GameStateProvider;
import com.belsanex.football.dialogs.FootballGameDialog;
import com.belsanex.football.dialogs.FootballTeamDialogFragment;
import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.AppProvider;
import com.belsanex.shared.Data.IContestScore;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.Idb;
import com.belsanex.shared.SportApp;
import com.belsanex.shared.activities.GameDetailIntent;
import com.belsanex.shared.activities.PreferencesIntent;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.dialogs.GameDialog;
import com.belsanex.shared.dialogs.TeamDialogFragment;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.enums.IEventType;
import com.belsanex.shared.service.AppUpdateService;
import com.belsanex.shared.service.IAppUpdateService;
import com.belsanex.shared.service.IGameTimeService;
import com.belsanex.shared.service.ParseEventListener;
import com.belsanex.shared.service.RestClient;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.sync.SyncWorkManager;
import com.belsanex.shared.sync.WorkManagerProvider;
import com.belsanex.shared.util.ClockEventTypeGsonTypeAdapter;
import com.belsanex.shared.util.Guid;
import com.belsanex.shared.util.GuidTypeAdapter;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import roboguice.inject.SharedPreferencesName;

@Keep
public class RoboGuiceModule extends AbstractModule {
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes. It is the size limit for the HttpResponseCache and the
     * OkHttp disk cache, and it is also passed to BitmapLruCache.
     */
    public static final int CACHE_DIR_BYTES = 15 * 1024 * 1024; // 15 MiB
    public static final String TAG = "ds.fb.RoboGuiceModule";

    public final FootballApplication context;

    /**
     * The cast assumes the Application is a FootballApplication; any other type throws
     * ClassCastException here, before configure runs. The signature matches the
     * "<init>:android.app.Application" entry in AnnotationDatabaseImpl, so both change together.
     */
    @Inject
    public RoboGuiceModule(Application context) {

        this.context = (FootballApplication) context;
    }

    /**
     * Gson writes null fields, uses RestClient's date format, and capitalizes field names, so a
     * field named gameId is read and written as GameId. The IEventType adapter resolves event
     * types through the factory passed in.
     */
    public static Gson buildGson(IEventFactory factory) {
        GsonBuilder builder = new GsonBuilder().serializeNulls();
        builder.setDateFormat(RestClient.getJsonDateFormat());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Guid.class, new GuidTypeAdapter());
        builder.registerTypeAdapter(ClockEventType.class, new ClockEventTypeGsonTypeAdapter());
        builder.registerTypeAdapter(IEventType.class, new EventTypeAdapter(factory));
        builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);

        return builder.create();
    }

    @Override
    public void configure() {
        final AppProvider gAppProvider = new AppProvider(context);
        // One AppProvider instance is both the AppProvider binding and the provider behind
        // SportApp, so both lookups go through the same object.
        bind(AppProvider.class).toInstance(gAppProvider);
        bind(SportApp.class).toProvider(gAppProvider);

        bind(Tracker.class).toProvider(GoogleAnalyticsProvider.class).in(Singleton.class);
        superbind(SyncUtilities.class).in(Singleton.class);
        superbind(WorkManager.class).toProvider(WorkManagerProvider.class).in(Singleton.class);
        bind(SyncWorkManager.class).in(Singleton.class);
        // Anything injected with @SharedPreferencesName receives this preferences name.
        bindConstant().annotatedWith(SharedPreferencesName.class).to("STATWARE_PREFS");
        superbind(IAppUpdateService.class).to(AppUpdateService.class);

        superbind(Idb.class).to(FootballDB.class).in(Singleton.class);
        // DatabaseProvider wraps a FootballDB created here with new, which is a different object
        // from the singleton the injector builds for Idb.
        bind(SQLiteDatabase.class).toProvider(new DatabaseProvider(new FootballDB()));

        bind(IEventFactory.class).to(FootballEventFactory.class).in(Singleton.class);

        // EventsTypeLiteral receives this module at configure time.
        bind(new EventsTypeLiteral(this)).to(ParseEventListener.class).in(Singleton.class);

        // With no scope given, IGameTimeService here and IGamePreferenceFactory below yield a new
        // instance on every injection.
        superbind(IGameTimeService.class).to(FootballGameTimeService.class);
        superbind(IContestScore.class).to(FootballContestScore.class).in(Singleton.class);
        bind(IGamePreferenceFactory.class).to(FootballGamePreferenceFactory.class);
        superbind(TeamDialogFragment.class).to(FootballTeamDialogFragment.class);
        superbind(GameDialog.class).to(FootballGameDialog.class);
        // The Gson is built once, during configure, with its own FootballEventFactory instead of
        // the injected IEventFactory singleton.
        superbind(Gson.class).toInstance(buildGson(new FootballEventFactory()));

        // Builder for OkHttpClient instances that will be used for network calls and caching
        final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .addNetworkInterceptor(new NewRelicInterceptor());

        // Set up the HttpResponseCache and the OkHttpClient.
        try {
            // HttpResponseCache and the OkHttp Cache each use their own subfolder of the app cache
            // directory with the same size limit.
            final HttpResponseCache httpResponseCache = HttpResponseCache.install(new File(context.getCacheDir(), "http"), RoboGuiceModule.CACHE_DIR_BYTES);
            // OkHttp's Builder.cache sets the cache on okHttpBuilder itself, so once this line
            // runs, the builder later handed to OkHttpUrlFactory carries this cache too.
            final OkHttpClient okHttpClient = okHttpBuilder.cache(new Cache(new File(context.getCacheDir(), "okhttp"), RoboGuiceModule.CACHE_DIR_BYTES)).build();

            superbind(HttpResponseCache.class).toInstance(httpResponseCache);
            superbind(OkHttpClient.class).toInstance(okHttpClient);

        } catch (IOException e) {
            // The failure is logged only when Flags.quiet is false.
            if (!Flags.quiet) {
                Log.e(RoboGuiceModule.TAG, "Could not setup HttpResponseCache", e);
            }

            // If the cache install fails, a default OkHttpClient is bound, without the cache or
            // the NewRelicInterceptor, and HttpResponseCache gets no binding.
            superbind(OkHttpClient.class).toInstance(new OkHttpClient());
        }

        // === Set up the Network pipeline for volley ===

        // The OkHttp-backed stack lets Volley use the configured OkHttpClient builder.

        Context context = this.context;
        // Passes the shared okHttpBuilder, with its interceptor and any cache set above, instead
        // of the OkHttpClient bound earlier.
        OkHttpUrlFactory okUrlFactory = new OkHttpUrlFactory(okHttpBuilder);
        BasicNetwork network = new BasicNetwork(okUrlFactory);

        // Instantiate the Volley request queue & disk cache
        File cacheDir = new File(context.getCacheDir(), "volley");
        // Volley's disk cache goes in a third subfolder of the app cache directory, "volley".
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The queue is started inside configure, so it is running before anything injects
        // RequestQueue or ImageLoader.
        queue.start();
        superbind(RequestQueue.class).toInstance(queue);

        // Volley ImageLoader backed by an in-memory bitmap cache

        superbind(ImageLoader.class).toInstance(new ImageLoader(queue, new BitmapLruCache(RoboGuiceModule.CACHE_DIR_BYTES)));

        // Exposes the activity classes as Class values under the names "GameDetail" and
        // "Preferences", so injected code can request them with @Named.
        bind(Class.class).annotatedWith(Names.named("GameDetail")).toInstance(GameDetail.class);
        bind(GameDetailIntent.class).in(Singleton.class);
        bind(Class.class).annotatedWith(Names.named("Preferences")).toInstance(FootballPreferences.class);
        bind(PreferencesIntent.class).in(Singleton.class);

        // GameState is obtained from GameStateProvider on each injection, since no scope is given.
        bind(GameState.class).toProvider(GameStateProvider.class);
    }
}
