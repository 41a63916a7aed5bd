/*
 * Lists the sync log through a loader: onCreate registers for sync updates and starts
 * SyncLogLoader, which reads and splits the files off the main thread and hands the entries to
 * onLoadFinished. A started sync only shows the progress bar. Any other registered update restarts
 * the loader, which shows the progress again in onCreateLoader and hides it when the load ends,
 * unless a sync is still running. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.belsanex.shared.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.shared.R;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.sync.SyncWorkManager;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Shows the sync log that LogUtils.configureLogging writes (the weekly sync.*.log files in the log
 * directory), newest entry first. The list reloads when a sync ends.
 */
public class SyncLogActivity extends StatwareBaseActivity implements LoaderManager.LoaderCallbacks<List<String>> {

    public static final String TAG = "ds.sh.SyncLogActivity";
    /**
     * Names the single loader for both initLoader and restartLoader.
     */
    public static final int LOADER_ID = 168;

    @Inject
    @NonNull
    public SyncUtilities gSyncUtilities;

    @Inject
    @NonNull
    public SyncWorkManager gSyncWorkManager;

    @InjectView(android.R.id.empty)
    public View mEmptyView;
    @InjectView(android.R.id.list)
    public ListView mListView;
    @InjectView(android.R.id.progress)
    public ProgressBar mProgress;

    /**
     * One receiver serves all three categories and is kept so that onDestroy can unregister it.
     */
    public SyncUpdateReceiver syncReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewToMetrics(TAG);

        setContentView(R.layout.sync_log_activity);

        syncReceiver = new SyncUpdateReceiver();
        // All three registrations go to the same receiver, which tells STARTED apart by the intent
        // action and treats the other two as the end of a sync.
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, SyncUtilities.UPDATE_CATEGORY_STARTED);
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, SyncUtilities.UPDATE_CATEGORY_ALL);
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, SyncUtilities.UPDATE_CATEGORY_FAILURE);

        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (syncReceiver != null) {
            gSyncUtilities.unregisterSyncUpdateReceiver(syncReceiver);
        }
    }

    @NonNull
    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        // Called for the first load and for every restart, so each of them shows the progress
        // until onLoadFinished.
        mProgress.setVisibility(View.VISIBLE);
        return new SyncLogLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<String>> loader, List<String> entries) {
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        mListView.setEmptyView(mEmptyView);
        // The progress stays up while a sync is writing to the log.
        mProgress.setVisibility(isSyncRunning() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<String>> loader) {
        // Drops the adapter so the list no longer holds the old entries.
        mListView.setAdapter(null);
    }

    /**
     * Any failure to read the work state counts as not running, so the progress is hidden rather
     * than left spinning.
     */
    private boolean isSyncRunning() {
        try {
            return gSyncWorkManager.isRunning();
        } catch (Exception e) {
            if (!Flags.quiet) {
                Log.w(TAG, "Could not read the sync state", e);
            }
            return false;
        }
    }

    /**
     * Reads the log files, newest file first, and splits them into entries (a line that starts with
     * a time stamp and the lines after it, such as a stack trace), newest entry first.
     */
    public static class SyncLogLoader extends AsyncTaskLoader<List<String>> {

        /**
         * Entries start with the "HH:mm:ss" of the file pattern.
         */
        public static final Pattern ENTRY_START = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d .*");

        /**
         * Resolved in the constructor, so loadInBackground needs only the path.
         */
        public final String mLogDir;

        public SyncLogLoader(@NonNull Context context) {
            super(context);
            mLogDir = LogUtils.getLogDir(context);
        }

        @Override
        public List<String> loadInBackground() {
            List<String> entries = new ArrayList<>();
            // listFiles gives null when the directory is missing or unreadable, which yields an
            // empty list.
            File[] files = new File(mLogDir).listFiles((dir, name) -> name.startsWith("sync.") && name.endsWith(".log"));
            if (files == null) {
                return entries;
            }
            // Files are ordered by modification time, newest first, not by name.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

            for (File file : files) {
                List<String> fileEntries = new ArrayList<>();
                // Null until the first line is read, so that line always opens an entry even
                // without a time stamp.
                StringBuilder entry = null;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                        Charset.forName("UTF-8")))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The lines "10:00:01 start", "java.io.IOException" and "10:00:05 done"
                        // give two entries, "10:00:01 start\njava.io.IOException" and "10:00:05
                        // done". The exception line has no time stamp, so it joins the entry
                        // before it.
                        if (entry == null || ENTRY_START.matcher(line).matches()) {
                            if (entry != null) {
                                fileEntries.add(entry.toString());
                            }
                            entry = new StringBuilder(line);
                        } else {
                            entry.append('\n').append(line);
                        }
                    }
                } catch (IOException e) {
                    // After a read error, the entries already read from that file are kept and the
                    // next file is read.
                    if (!Flags.quiet) {
                        Log.w(TAG, "Could not read " + file, e);
                    }
                }
                // No later time stamp closes the last entry, so it is added here.
                if (entry != null) {
                    fileEntries.add(entry.toString());
                }
                // Each file is written oldest first, so reversing its entries and taking files
                // newest first puts the newest entry first overall; in the example, "10:00:05
                // done" comes before "10:00:01 start".
                Collections.reverse(fileEntries);
                entries.addAll(fileEntries);
            }
            return entries;
        }

        @Override
        protected void onStartLoading() {
            // Reloads every time the loader starts; no earlier result is kept to deliver instead.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    /**
     * Shows the progress while a sync runs and reloads the log when it ends.
     */
    private class SyncUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STARTED only shows the progress. The ALL and FAILURE updates reload the log, and
            // onLoadFinished then hides the progress if no sync is running.
            if (SyncUtilities.UPDATE_CATEGORY_STARTED.equals(intent.getAction())) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                getSupportLoaderManager().restartLoader(LOADER_ID, null, SyncLogActivity.this);
            }
        }
    }
}
