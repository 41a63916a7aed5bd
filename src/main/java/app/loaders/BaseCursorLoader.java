package app.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Base class that is responsible for managing loader lifecycle
 */
public abstract class BaseCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Handed in by the caller and never closed here; queries run against it on the loader's
     * background thread.
     */
    public final SQLiteDatabase database;
    /**
     * The cursor most recently handed to deliverResult; deliverResult and onReset close it once it
     * is replaced or the loader is reset.
     */
    public Cursor lastResult;

    public BaseCursorLoader(@NonNull final Context context, @NonNull final SQLiteDatabase database) {
        super(context);
        this.database = database;
        // Limit how often content changes trigger a reload.
        this.setUpdateThrottle(250);
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public void deliverResult(final Cursor cursor) {

        // Manually track the previous cursor result and make sure we honor the Loader contract by closing the cursor if we can
        if (this.isReset()) {
            // The loader was reset; close the tracked cursor if it is still open.

            if (this.lastResult != null && !this.lastResult.isClosed()) {
                this.lastResult.close();
            }

            // After a reset no cursor is kept or delivered, so the incoming cursor is not stored.
            return;
        }

        // Aquire a reference to the previous cursor
        final Cursor oldCursor = this.lastResult;

        // Update the local reference of the cursor
        this.lastResult = cursor;

        if (this.isStarted()) {
            // Only a started loader passes the cursor on; a stopped one still keeps it in
            // lastResult for the next start.
            super.deliverResult(this.lastResult);
        }

        // Close the old cursor if we can
        if (oldCursor != null && oldCursor != this.lastResult && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    public void onCanceled(@Nullable final Cursor cursor) {
        // Close the canceled cursor if we can
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onReset() {
        // Make sure the loader is stopped
        this.onStopLoading();

        // Close the existing cursor if we can
        if (this.lastResult != null && !this.lastResult.isClosed()) {
            this.lastResult.close();
        }
        // Cleared so a later start sees no cached result and loads again.
        this.lastResult = null;
    }

    @Override
    public void onStopLoading() {
        //Attempt to cancel the current load task if possible
        this.cancelLoad();
    }
}
