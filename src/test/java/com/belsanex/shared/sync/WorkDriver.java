/*
 * Installs a WorkManager built from WorkManager's internal classes, so that tests decide when sync
 * work runs. Its scheduler does nothing, so enqueued work only sits in the work database until
 * runQueuedSync finds the ENQUEUED sync work by its unique name. runQueuedSync then starts that
 * work through the Processor and waits for the single worker thread to finish it. Bookkeeping and
 * main-thread posts run inline on the calling thread, so queries made right after an enqueue
 * already see it. Build the driver before the app asks for WorkManager, and call uninstall once at
 * the end.
 */
package com.belsanex.shared.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import app.helper.AndroidHelper;
import app.network.RestMethods;

import com.belsanex.shared.eula.EulaActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * WorkManager's test driver for these tests, built on work-runtime 2.3.4's own classes as its
 * work-testing artifact does (androidx.work:work-testing is not served by the registry here): a
 * WorkManager whose bookkeeping runs inline, whose scheduler only keeps what is enqueued, and whose
 * workers run on a thread of their own. {@link #runQueuedSync()} starts the queued sync work as the
 * phone's JobScheduler does once its delay and network constraint are met, and waits for the pass.
 * Also signs the app in the way its first-run screens leave it, and starts activities that it closes
 * again at {@link #uninstall()}, so that their loaders and receivers do not outlive the test.
 */
public final class WorkDriver {

    /**
     * One thread, so workers run one at a time and in order. runQueuedSync relies on this to know
     * when a pass has ended.
     */
    private final ExecutorService workers = Executors.newSingleThreadExecutor();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    public final WorkManagerImpl workManager;

    /** Installs the driver's WorkManager as the one the app gets (WorkManagerImpl.getInstance). */
    public WorkDriver(Context context) {
        // Every background step of WorkManager's bookkeeping runs at once on the calling thread,
        // so enqueues, state changes and cancels are done when the call returns.
        SerialExecutor inline = new SerialExecutor(Runnable::run);
        TaskExecutor tasks = new TaskExecutor() {
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public java.util.concurrent.Executor getMainThreadExecutor() { return Runnable::run; }
            @Override public void executeOnBackgroundThread(Runnable runnable) { inline.execute(runnable); }
            @Override public SerialExecutor getBackgroundExecutor() { return inline; }
        };
        // The task executor is inline too, so the work database's queries in queuedSync and
        // queuedDelay run on the calling thread. Only the workers' own code runs on the separate
        // thread.
        Configuration configuration = new Configuration.Builder().setExecutor(workers).setTaskExecutor(Runnable::run).build();
        // The last argument asks for an in-memory database, so no work outlives the driver.
        WorkDatabase database = WorkDatabase.create(context, configuration.getTaskExecutor(), true);
        // schedule and cancel do nothing, so a work's initial delay and constraints are never
        // checked. It runs only when runQueuedSync starts it.
        Scheduler keeper = new Scheduler() {
            @Override public void schedule(WorkSpec... workSpecs) { }
            @Override public void cancel(String workSpecId) { }
        };
        Processor processor = new Processor(context, configuration, tasks, database, Collections.singletonList(keeper));
        workManager = new WorkManagerImpl(context, configuration, tasks, database, Collections.singletonList(keeper), processor);
        // From here on, WorkManager.getInstance gives this instance until uninstall clears it.
        WorkManagerImpl.setDelegate(workManager);
    }

    /** Starts the activity as Robolectric.buildActivity(cls, intent).setup() does. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    public void uninstall() {
        // Closes activities in reverse order of opening and skips any the test already destroyed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) activities.get(i).pause().stop().destroy();
        }
        WorkManagerImpl.setDelegate(null);
        // shutdownNow interrupts a pass that is still running on the worker thread.
        workers.shutdownNow();
    }

    /** The sync work waiting to run, or null. */
    public WorkInfo queuedSync() throws Exception {
        // Only ENQUEUED work counts. A running, succeeded, failed or cancelled work under the same
        // unique name gives null.
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork(SyncWorkManager.WORKERS_TAG).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) return info;
        }
        return null;
    }

    /** The initial delay of the queued sync work, in ms. */
    public long queuedDelay() throws Exception {
        WorkInfo info = queuedSync();
        // WorkInfo does not carry the initial delay, so it is read from the WorkSpec row. If
        // nothing is queued, info is null and this throws a NullPointerException.
        return workManager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).initialDelay;
    }

    /** Runs the queued sync work and waits until its pass has ended. */
    public void runQueuedSync() throws Exception {
        WorkInfo info = queuedSync();
        if (info == null) throw new AssertionError("No sync work is queued");
        // Starts the work at once, skipping its delay and constraints as the scheduler never saw
        // them.
        workManager.startWork(info.getId().toString());
        // An empty task on the single worker thread can only run after the tasks queued there
        // before it, such as the pass's doWork. Its Future being done therefore marks the end of
        // the pass.
        Future<?> passEnded = workers.submit(() -> { });
        // Polls at most 600 times, 50 ms apart, which is about 30 s. Each round idles the main
        // looper, so main-thread work the pass waits on can run. If the pass is still going after
        // that, the get with a 1 s timeout throws a TimeoutException.
        for (int i = 0; i < 600 && !passEnded.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        passEnded.get(1, TimeUnit.SECONDS);
        // A last idle runs what the pass posted to the main thread as it ended, such as screen
        // updates, before the test checks them.
        ShadowLooper.idleMainLooper();
    }

    /** The state the EULA, sign-in and first-sync screens leave behind, for the given account. */
    public static void signIn(String email, String password) throws Exception {
        // authorizeDevice calls the server, so it must be running before signIn.
        AndroidHelper.setPrefBoolean(EulaActivity.PREF_EULA_ACCEPTED, true);
        AndroidHelper.saveCredentials(email, RestMethods.authorizeDevice(email, password).DeviceToken);
        AndroidHelper.setFirstSync(true);
    }
}
