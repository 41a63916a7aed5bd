/*
 * Brings up the app's Android side for Robolectric tests. It clears static state an earlier app
 * left in the JVM, creates the manifest's providers, and points the REST settings at a stub
 * server. inBackground and waitUntil keep the main looper turning while a test waits, so work that
 * background threads and loaders post to the main thread can finish.
 */
package com.belsanex.football;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import app.core.AppUpgradeThread;
import app.helper.AndroidHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Android's part of the app's start under Robolectric, for the tests and StartApp: Robolectric
 * creates the Application from the manifest; this adds the manifest's content providers, as a phone
 * creates them (WorkManager's initializer among them), and points the app at the stub web service.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Each test is a new process for the app: the app of an earlier test in this JVM leaves static
     * state behind (WorkManager's instance, which the manifest's initializer refuses to replace; the
     * local broadcasts, whose receivers hold its closed database; the shared game state). Forget it;
     * before each test (installProviders does) and after it, so that the tests after it start clean.
     */
    public static void forgetEarlierApp() throws Exception {
        FootballApplication.gameState = null;
        forget(WorkManagerImpl.class, "sDelegatedInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        forget(LocalBroadcastManager.class, "mInstance");
    }

    private static void forget(Class<?> cls, String staticField) throws Exception {
        Field field = cls.getDeclaredField(staticField);
        field.setAccessible(true);
        // The null target sets the static field itself.
        field.set(null, null);
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        // Cleared first, so that the providers created below can set up fresh static instances.
        forgetEarlierApp();
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The manifest gives class names as strings, so each provider class must be on the
            // test classpath or Class.forName throws.
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Runs the call on a thread of its own, as the app's tasks and workers do, idling the main looper meanwhile. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                // Any Throwable is caught and stored in place of the result, to be rethrown on the
                // test's thread.
                result.set(call.call());
            } catch (Throwable t) {
                result.set(t);
            }
        });
        thread.start();
        // Joining in 20 ms slices lets main-looper work run between the slices. A call that posts
        // to the main thread and waits for it still finishes this way.
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper();
            thread.join(20);
        }
        ShadowLooper.idleMainLooper();
        // Exceptions come back unchanged; Errors such as a failed assertion are wrapped in
        // AssertionError.
        if (result.get() instanceof Exception) throw (Exception) result.get();
        if (result.get() instanceof Throwable) throw new AssertionError(result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil("the condition", done);
    }

    /**
     * Runs the main looper, letting its clock move on as the phone's does (the loaders' update
     * throttle posts their next load ahead), until done holds.
     */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The wait lasts 20 s of wall clock at most. Each round advances the looper's clock 20 ms
        // and sleeps 10 ms so that background threads progress too.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // One last idle runs whatever the final round posted.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the stub web service on a free loopback port and sets the app's REST URLs to it. */
    public static StubServer startServer() throws Exception {
        // The app's start rewrites the stored REST URL on its own thread: let it finish first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins every running AppUpgradeThread, so its rewrite cannot land after, and replace,
            // the URLs set below.
            if (thread instanceof AppUpgradeThread) thread.join();
        }
        // Port 0 lets the system pick a free port.
        StubServer server = StubServer.start(0);
        AndroidHelper.setRestUrl(server.getRestUrl());
        AndroidHelper.setPrefString("gamecenter.rest_url_cached", server.getRootUrl());
        return server;
    }
}
