/*
 * Schedules a single named WorkManager job that runs SyncWorker after a delay of mUpdateInterval
 * milliseconds, and only once a network connection is present. It also holds the state that the
 * worker reads and changes between runs: flags for cancel, force push, full sync and run again,
 * plus try and success counters stored through AndroidHelper under SYNC_TRIES and SYNC_SUCCESSES.
 * Callers go through startSync, which records forcePush and marks a run-again if a worker is
 * running, then calls runBy. runBy decides whether the current timer fires soon enough, and
 * enqueue replaces any pending job with a new request. After each run the worker sets the next
 * interval and calls scheduleWork to chain the next request.
 */
package com.belsanex.shared.sync;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.helper.AndroidHelper;
import app.helper.Flags;
import app.notify.SyncNotifier;

import com.belsanex.shared.activities.MainActivity;
import com.google.inject.Inject;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class SyncWorkManager {

    public static final String TAG = "SyncWorkManager";

    public static final String SYNC_TRIES = "SYNC_TRIES";
    public static final String SYNC_SUCCESSES = "SYNC_SUCCESSES";

    /**
     * SyncWorker compares the try counter against this; at or above it the worker may notify the
     * user, resets tries to 12 and does not reschedule.
     */
    public static final int MAXIMUM_SYNC_TRY_TIMES = 15;
    /**
     * SyncWorker schedules a follow-up after a successful sync only while the success counter is
     * below this.
     */
    public static final int FULL_SYNC_SUCCESSES_BEFORE_SHUTDOWN = 15;

    /**
     * Used both as the unique work name and as the tag on every request; isRunning checks both.
     */
    public static final String WORKERS_TAG = "ds-t1";

    /**
     * 15000 ms, or 15 s. A runBy period at or below this counts as urgent and resets the success
     * counter.
     */
    public static final int DEFAULT_NEW_EVENT_SYNC_TIME = 15 * 1000;
    /**
     * 900000 ms, or 15 min: the delay SyncWorker sets after a successful sync with no run-again
     * pending.
     */
    public static final int DEFAULT_FULL_SYNC_TIME = 15 * 60 * 1000;
    public static final int NOTIFICATION_ID = 5;

    @NonNull
    public final SyncNotifier mNotification;

    @Inject
    public
    @NonNull
    WorkManager gWorkManager;

    /**
     * Held in memory only, unlike the try and success counters. mFullSync starts true, so a full
     * pull is requested until setFullSync or runBy changes it.
     */
    public boolean
            mCancel,
            mForcePush,
            mFullSync = true,
            mRunAgain;

    // 1 marks an interval that runBy() has not set yet
    public long mUpdateInterval = 1;

    @Inject
    public SyncWorkManager(@NonNull final Context ctx) {
        mNotification = new SyncNotifier(ctx, NOTIFICATION_ID);
    }

    private void enqueue() {
        // Any run-again request is consumed here, because the request enqueued below serves it. As
        // a result, the flag that startSync sets survives only when runBy keeps the existing
        // timer.
        if (mRunAgain) {
            mRunAgain = false;
        }

        try {
            // The start time is reset only when no unfinished unique work exists, so runBy's
            // deadline check measures from when the pending timer began.
            if (!isRunningOrQueued()) {
                // if it's already scheduled, we're fine, but if not, update timer
                AndroidHelper.setStartSync(new Date());
            }
        } catch (Exception ex) {
            // update the timer even when the status check fails
            AndroidHelper.setStartSync(new Date());
            if (!Flags.quiet) {
                Log.w(TAG, "Couldn't check status during enqueue; updating timer just in case", ex);
            }
        }

        // The network constraint makes the initial delay a minimum. For example, with an interval
        // of 900000 the job runs no sooner than 15 min from now, and later if the device is
        // offline.
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .addTag(WORKERS_TAG)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .setInitialDelay(mUpdateInterval, TimeUnit.MILLISECONDS)
                .build();

        // REPLACE cancels any existing work under this unique name, so at most one sync request is
        // pending at a time.
        gWorkManager.beginUniqueWork(WORKERS_TAG, ExistingWorkPolicy.REPLACE, workRequest)
                .enqueue();
    }

    /**
     * Blocks on the WorkManager future. Returns true when the list is non-empty and at least one
     * entry is unfinished; the loop stops at the first unfinished entry. An empty list gives
     * false.
     */
    private boolean isRunningOrQueued() throws ExecutionException, InterruptedException {
        boolean foundFinished = false;

        final List<WorkInfo> workDescriptors = gWorkManager.getWorkInfosForUniqueWork(WORKERS_TAG).get();
        for (final WorkInfo workInfo : workDescriptors) {
            foundFinished = workInfo.getState().isFinished();
            if (!foundFinished) {
                break;
            }
        }

        return !foundFinished && !workDescriptors.isEmpty();
    }

    private void runBy(final int maximumEventTimePeriod, final boolean fullSync) {
        if (maximumEventTimePeriod < 0) {
            throw new IllegalArgumentException("Maximum time period must be positive and in milliseconds.");
        }

        // An urgent request restarts the success count, which lets the worker keep rescheduling
        // itself, since it does so only while successes stay below 15.
        if (maximumEventTimePeriod <= DEFAULT_NEW_EVENT_SYNC_TIME) {
            setSyncSuccesses(0);
        }

        setFullSync(fullSync);

        final Logger logger = LoggerFactory.getLogger(SyncWorkManager.class);

        // re-queue unless a timer is already set and fires within the requested period
        if ((mUpdateInterval == 1) || mUpdateInterval > maximumEventTimePeriod ||
                ((getTimerStart().getTime() + mUpdateInterval) > (new Date().getTime() + maximumEventTimePeriod))) {
            // The requested period becomes the delay that enqueue uses.
            mUpdateInterval = maximumEventTimePeriod;

            logger.debug("runBy() re-queuing timer to updateInterval " + mUpdateInterval);
            try {
                // Tagged work is cancelled only when none is running. If the status check throws,
                // the cancel is skipped, but the enqueue below still happens.
                if (!isRunning()) {
                    gWorkManager.cancelAllWorkByTag(WORKERS_TAG);
                }
            } catch (Exception ex) {
                if (!Flags.quiet) {
                    Log.e(TAG, "Could not check sync worker status", ex);
                }
            }
            enqueue();
        } else {
            logger.debug("runBy() timer looks acceptable; leaving as-is");
        }
    }

    private void setTimerStart(@NonNull final Date syncStart) {
        AndroidHelper.setStartSync(syncStart);
    }

    public void cancelNotification() {
        mNotification.manager.cancel(mNotification.notifyId);
    }

    public void cancelSync() {
        setShouldCancel(true);
    }

    public void createSyncNotification(@NonNull String title, @NonNull String msg, boolean overwrite) {
        mNotification.showNotification(MainActivity.class, title, msg, true, false, false,
                true, overwrite);
    }

    /**
     * Writes one line per unique work entry in the form "id:STATE;RUN_ATTEMPT_COUNT:n". Returns an
     * empty string when there are no entries. Blocks on the WorkManager future.
     */
    @NonNull
    public String dumpWorkInfo() throws ExecutionException, InterruptedException {
        final StringBuilder workInfoDump = new StringBuilder(0);

        for (final WorkInfo workInfo : gWorkManager.getWorkInfosForUniqueWork(WORKERS_TAG).get()) {
            workInfoDump.append(workInfo.getId())
                    .append(":");

            switch (workInfo.getState()) {
                case BLOCKED:
                    workInfoDump.append("BLOCKED");
                    break;
                case CANCELLED:
                    workInfoDump.append("CANCELLED");
                    break;
                case ENQUEUED:
                    workInfoDump.append("ENQUEUED");
                    break;
                case FAILED:
                    workInfoDump.append("FAILED");
                    break;
                case RUNNING:
                    workInfoDump.append("RUNNING");
                    break;
                case SUCCEEDED:
                    workInfoDump.append("SUCCEEDED");
                    break;
            }

            workInfoDump.append(";RUN_ATTEMPT_COUNT:")
                    .append(workInfo.getRunAttemptCount())
                    .append("\n");
        }

        return workInfoDump.toString();
    }

    @Nullable
    public boolean getForcePush() {
        return mForcePush;
    }

    public boolean getFullSync() {
        return mFullSync;
    }

    public int getSyncSuccesses() {
        // Reads the persisted counter through AndroidHelper, passing 0 as the default.
        return AndroidHelper.getPrefInt(SYNC_SUCCESSES, 0);
    }

    public int getSyncTries() {
        return AndroidHelper.getPrefInt(SYNC_TRIES, 0);
    }

    @NonNull
    public Date getTimerStart() {
        // Passes the current time as the fallback, so when no start was stored the timer looks
        // freshly started.
        return AndroidHelper.getStartSync(new Date());
    }

    public long getUpdateInterval() {
        return mUpdateInterval;
    }

    public void incrementSyncSuccesses() {
        setSyncSuccesses(getSyncSuccesses() + 1);
    }

    public boolean isRunAgain() {
        return mRunAgain;
    }

    /**
     * Only an entry that carries the tag and is in the RUNNING state counts; ENQUEUED or BLOCKED
     * work returns false.
     */
    public boolean isRunning() throws ExecutionException, InterruptedException {
        for (final WorkInfo workInfo : gWorkManager.getWorkInfosForUniqueWork(WORKERS_TAG).get()) {
            if (workInfo.getTags().contains(WORKERS_TAG) && (workInfo.getState() == WorkInfo.State.RUNNING)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike startSync, this enqueues with the current interval without runBy's deadline check,
     * replacing any pending request.
     */
    public void scheduleWork() {
        LoggerFactory.getLogger(SyncWorkManager.class)
                .debug("Scheduled to run synchronize() after delay of " + mUpdateInterval +
                        " or more, depending on the state of the device at the time");

        enqueue();
    }

    public void setFullSync(boolean fullSync) {
        mFullSync = fullSync;
    }

    public void setRunAgain(boolean runAgain) {
        mRunAgain = runAgain;
    }

    public void setShouldCancel(boolean cancel) {
        mCancel = cancel;
    }

    public void setSyncSuccesses(int successes) {
        AndroidHelper.setPrefInt(SYNC_SUCCESSES, successes);
    }

    public void setSyncTries(int tries) {
        AndroidHelper.setPrefInt(SYNC_TRIES, tries);
    }

    public void setUpdateInterval(long updateInterval) {
        mUpdateInterval = updateInterval;
    }

    public boolean shouldCancel() {
        return mCancel;
    }

    /**
     * Start the synchronization process to sync when the timer goes off.
     * @param maximumTimeToWait Maximum period in milliseconds to postpone start of sync.
     * @param fullSync If true, the next run does a full pull.
     * @param forcePush Passed on to the push step of the next run.
     */
    public void startSync(final int maximumTimeToWait, final boolean fullSync, final boolean forcePush) {
        mForcePush = forcePush;

        // A running worker is asked to run again soon. If the status check fails with
        // ExecutionException, run-again is also set; an interruption is only logged.
        try {
            if (isRunning()) {
                setRunAgain(true);
            }
        } catch (ExecutionException ex) {
            setRunAgain(true);

            final Throwable throwable = ex.getCause();

            if (!Flags.quiet) {
                Log.w(TAG, "Could not getWorkInfosByTag; scheduling another run to be safe", throwable);
            }
        } catch (InterruptedException ex) {
            if (!Flags.quiet) {
                Log.w(TAG, "Could not getWorkInfosByTag because the thread was interrupted; scheduling another run to be safe", ex);
            }
        }

        runBy(maximumTimeToWait, fullSync);
    }
}
