/*
 * Performs one sync cycle as a WorkManager job. It counts the attempt, stops with failure when
 * network sync is disabled, and optionally pulls everything from the API. If no pull was needed or
 * the pull succeeded, it pushes local changes. The collected entity GUID set passes from the pull
 * to the push and then to flagUpdateGameState. Its dependencies come from the RoboGuice injector
 * at the start of doWork, not from the constructor. After the run it writes the next interval and
 * the full-sync and run-again flags back to SyncWorkManager and usually chains the next request
 * through scheduleWork. Repeated failures back off at fixed try counts, and exceptions are
 * reported to Google Analytics.
 */
package com.belsanex.shared.sync;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.helper.AndroidHelper;
import app.helper.LogUtils;
import app.helper.TimeZoneUtils;

import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.service.ServiceCallNotAuthenticatedException;
import com.belsanex.shared.service.ServiceCallNotAuthorizedException;
import com.belsanex.shared.util.Guid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Injector;

import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

public class SyncWorker extends Worker {

    @NonNull
    public final Logger mLogger = LoggerFactory.getLogger(SyncWorker.class);

    /**
     * Null until doWork assigns it, like the other injected fields below.
     */
    public
    @NonNull
    StandardExceptionParser
            mExceptionParser;

    public
    @NonNull
    SyncUtilities
            gSyncUtilities;

    public
    @NonNull
    SyncWorkManager
            gSyncWorkManager;

    public
    @NonNull
    Tracker
            gTracker;

    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Flushes locally stored analytics hits when the provider's static instance exists; it is
     * called just before a full pull.
     */
    private void gaDispatchLocalHits() {
        final GoogleAnalytics gaAnalytics = GoogleAnalyticsProvider.mGaAnalytics;
        if (gaAnalytics != null) {
            gaAnalytics.dispatchLocalHits();
        }
    }

    private void logExceptionAsError(String tag, Exception ex) {
        mLogger.error(tag, ex);
        AndroidHelper.setLastSyncMessage(ex.getMessage());
        logExceptionToGa(ex);
    }

    private void logExceptionAsWarning(String tag, ServiceCallException ex) {
        mLogger.warn(tag, ex);
        AndroidHelper.setLastSyncMessage(ex.getMessage());
        logExceptionToGa(ex);
    }

    /**
     * Sends a non-fatal exception hit whose "&exd" (exception description) field comes from the
     * parser. Nothing is sent when no tracker was injected.
     */
    private void logExceptionToGa(Exception ex) {
        if (gTracker != null) {
            final HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();

            builder.set("&exd",
                    mExceptionParser.getDescription(Thread.currentThread().getName(), ex));

            builder.setFatal(false);

            gTracker.send(builder.build());
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // The null argument gives the parser no additional package names.
        mExceptionParser = new StandardExceptionParser(getApplicationContext(), null);

        final Injector injector = RoboGuice.getInjector(getApplicationContext());
        gTracker = injector.getInstance(Tracker.class);
        gSyncUtilities = injector.getInstance(SyncUtilities.class);
        gSyncWorkManager = injector.getInstance(SyncWorkManager.class);

        // Incremented before anything else, so every attempt counts, including one stopped because
        // the network is disabled.
        gSyncWorkManager.setSyncTries(gSyncWorkManager.getSyncTries() + 1);

        mLogger.info("Sync timer running synchronization...");

        if (!AndroidHelper.isNetworkAllowed()) {

            // remove sync notification
            gSyncWorkManager.cancelNotification();
            mLogger.info("Network synchronization has been disabled by the user.");
            // Returns without calling scheduleWork, so the chain stops until something calls
            // startSync again.
            return Result.failure();
        }

        final HashSet<Guid> updatedEntityGuidSet = new HashSet<>();

        // needsPush becomes true only after pushAllToApi returns. An exception thrown during the
        // pull or push leaves it false, so the catch blocks show no "Synchronization failed"
        // notification.
        boolean needsPush = false, succeeded;

        try {
            final Date timeSyncStarted = new Date();

            gSyncUtilities.broadcastSyncUpdate("com.belsanex.service.update_category_started", null);

            // PULL
            if (gSyncWorkManager.getFullSync()) {
                gaDispatchLocalHits();
                succeeded = gSyncUtilities.pullAllFromApi(updatedEntityGuidSet);

                // pull succeeded
                if (succeeded) {
                    gSyncWorkManager.setFullSync(false);
                    gSyncWorkManager.incrementSyncSuccesses();

                    // Intervals in ms: above 19 successes, 7*24*60*1000 = 10080000; above 12,
                    // 24*60*1000 = 1440000; otherwise 10800000. A successful push later overwrites
                    // the interval at 485 or 489, so these values remain only when the push fails.
                    if (gSyncWorkManager.getSyncSuccesses() > (SyncWorkManager.FULL_SYNC_SUCCESSES_BEFORE_SHUTDOWN + 4)) {
                        gSyncWorkManager.setUpdateInterval(7 * 24 * 60 * 1000);
                    } else if (gSyncWorkManager.getSyncSuccesses() > (SyncWorkManager.FULL_SYNC_SUCCESSES_BEFORE_SHUTDOWN - 3)) {
                        gSyncWorkManager.setUpdateInterval(24 * 60 * 1000);
                    } else {
                        gSyncWorkManager.setUpdateInterval(3 * 60 * 60 * 1000);
                    }

                    mLogger.info("Pull synchronization succeeded.");
                } else {
                    mLogger.warn("Pull synchronization failed.");
                }
            } else {
                // An incremental run skips the pull and proceeds straight to the push.
                succeeded = true;
            }

            // PUSH, only when the pull (if any) succeeded
            if (succeeded) {
                // The 0 and the force-push flag are passed through unchanged; the second element
                // of the result becomes needsPush.
                final Pair<Boolean, Boolean> errorResults =
                        gSyncUtilities.pushAllToApi(
                                0,
                                gSyncWorkManager.getForcePush(),
                                updatedEntityGuidSet);

                // .first reports success
                succeeded = errorResults.first;
                needsPush = errorResults.second;
            } else {
                needsPush = false;
            }

            if (succeeded) {
                // Resetting tries restarts the failure back-off ladder from the bottom.
                gSyncWorkManager.setSyncTries(0);

                // a change arrived during this sync: run again soon without a full pull
                if (gSyncWorkManager.isRunAgain()) {
                    gSyncWorkManager.setUpdateInterval(SyncWorkManager.DEFAULT_NEW_EVENT_SYNC_TIME);
                    gSyncWorkManager.setFullSync(false);
                    gSyncWorkManager.setRunAgain(false);
                } else {
                    // With nothing pending, the next run is a full pull 15 min later.
                    gSyncWorkManager.setUpdateInterval(SyncWorkManager.DEFAULT_FULL_SYNC_TIME);
                    gSyncWorkManager.setFullSync(true);
                }

                AndroidHelper.setLastSuccessfulSync(timeSyncStarted);
                AndroidHelper.setLastSyncMessage("Success");

                gSyncWorkManager.cancelNotification();

                mLogger.info("Sync tries: reset to 0 due to success. LastSuccessfulSync set to: "
                        + TimeZoneUtils.isoFormatAlt.format(timeSyncStarted));

                gSyncUtilities.flagUpdateGameState(updatedEntityGuidSet);

                // The success counter rises only on full pulls. Once it reaches 15 the chain stops
                // here until startSync runs; an urgent startSync also resets the counter.
                if (gSyncWorkManager.getSyncSuccesses() < SyncWorkManager.FULL_SYNC_SUCCESSES_BEFORE_SHUTDOWN) {
                    gSyncWorkManager.scheduleWork();
                }

                return Result.success();
            } else {
                mLogger.warn("Sync tries: " + gSyncWorkManager.getSyncTries());

                // back off as failed tries accumulate
                if (gSyncWorkManager.getSyncTries() < 3
                        && gSyncWorkManager.isRunAgain()) {
                    gSyncWorkManager.setUpdateInterval(SyncWorkManager.DEFAULT_NEW_EVENT_SYNC_TIME);
                    gSyncWorkManager.setRunAgain(false);
                } else if (gSyncWorkManager.getSyncTries() == 3) {
                    if (gSyncWorkManager.getUpdateInterval() < 60 * 1000) {
                        gSyncWorkManager.setUpdateInterval(60 * 1000);
                    }
                } else if (gSyncWorkManager.getSyncTries() == 6) {
                    if (gSyncWorkManager.getUpdateInterval() < 5 * 60 * 1000) {
                        gSyncWorkManager.setUpdateInterval(5 * 60 * 1000);
                    }
                } else if (gSyncWorkManager.getSyncTries() == 9) {
                    if (gSyncWorkManager.getUpdateInterval() < 30 * 60 * 1000) {
                        gSyncWorkManager.setUpdateInterval(30 * 60 * 1000);
                    }
                    gSyncWorkManager.setSyncSuccesses(0);
                } else if (gSyncWorkManager.getSyncTries() == 12) {
                    if (gSyncWorkManager.getUpdateInterval() < 150 * 60 * 1000) {
                        gSyncWorkManager.setUpdateInterval(150 * 60 * 1000);
                    }
                }

                // remove any previous failure notification
                gSyncWorkManager.cancelNotification();

                // after too many failures, tell the user and reset the try count to 12
                if (gSyncWorkManager.getSyncTries() >= SyncWorkManager.MAXIMUM_SYNC_TRY_TIMES) {
                    if (needsPush) {
                        gSyncWorkManager.createSyncNotification("Synchronization failed", "Click to retry", false);
                    }

                    // The next failure makes tries 13, so every third failure reaches the limit
                    // again. No reschedule happens in this branch, so the chain stops until
                    // startSync runs.
                    gSyncWorkManager.setSyncTries(12);
                } else if (needsPush || gSyncWorkManager.getSyncSuccesses() <= SyncWorkManager.MAXIMUM_SYNC_TRY_TIMES) {
                    gSyncWorkManager.scheduleWork();
                }

                if (LogUtils.isBlank(AndroidHelper.getLastSyncMessage()) ||
                        "Success".equals(AndroidHelper.getLastSyncMessage())) {
                    // the sync failed but left no error message of its own
                    AndroidHelper.setLastSyncMessage("Failed without message.");
                }
                mLogger.info("Sync timer ran synchronization without throwing any exceptions. "
                        + "Success: " + succeeded);
            }
        } catch (ServiceCallNotAuthenticatedException ex) {
            logExceptionAsWarning("Authenticated required", ex);
        } catch (ServiceCallNotAuthorizedException ex) {
            logExceptionAsWarning("Service call not authorized", ex);
            gSyncWorkManager.createSyncNotification("Synchronization failed; not authorized", "Click to retry", false);
        } catch (ServiceCallException ex) {
            logExceptionAsWarning("Service call failure", ex);

            if (needsPush) {
                gSyncWorkManager.createSyncNotification("Synchronization failed", "Click to retry", false);
            }

            // General service and unexpected failures reschedule with the interval currently set.
            gSyncWorkManager.scheduleWork();
        } catch (Exception ex) {
            logExceptionAsError("Unexpected exception while synchronizing", ex);

            if (needsPush) {
                gSyncWorkManager.createSyncNotification("Synchronization failed", "Click to retry", false);
            }

            gSyncWorkManager.scheduleWork();
        }

        // This is reached only from the failure and exception paths; the success path has already
        // returned. The screens that follow the sync hear of the failure here.
        gSyncUtilities.flagUpdateGameState(updatedEntityGuidSet);
        gSyncUtilities.broadcastSyncUpdate(SyncUtilities.UPDATE_CATEGORY_FAILURE, null);

        // Success is reported even on failure, so WorkManager applies no retry of its own; the
        // next run comes only from scheduleWork.
        return Result.success();
    }
}
