/*
 * Loads a cursor of team seasons for the given filter value in the background, with
 * BaseCursorLoader closing replaced and canceled cursors. The sync receiver is registered as soon
 * as the loader is built and stays registered until onReset. Besides the base lastResult, the
 * latest cursor is also held in teamSeasonsCursor, which onStopLoading and onReset clear, so a
 * restart after a stop always forces a new load.
 */
package app.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;

import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.sync.SyncUtilities;

public class TeamsLoader extends BaseCursorLoader {
    @NonNull
    public final Boolean filter;

    @NonNull
    public final SyncUtilities syncUtilities;

    @NonNull
    public final BroadcastReceiver syncReceiver;

    @Nullable
    public Cursor teamSeasonsCursor;

    public TeamsLoader(
            @NonNull final Context context,
            @NonNull final SQLiteDatabase database,
            @NonNull final SyncUtilities syncUtilities,
            final Boolean filter) {

        super(context, database);
        this.filter = filter;
        this.syncReceiver = new TeamsChangeReceiver(this);
        this.syncUtilities = syncUtilities;
        this.syncUtilities.registerSyncUpdateReceiver(TeamsLoader.this.syncReceiver, "com.belsanex.service.update_category_my_teams");
    }

    @Override
    @NonNull
    public Cursor loadInBackground() {
        final SQLiteDatabase database = this.getDatabase();
        if (this.isLoadInBackgroundCanceled() || database == null) {
            // Throwing keeps the @NonNull return type; AsyncTaskLoader handles an
            // OperationCanceledException thrown from a canceled load.
            throw new OperationCanceledException();
        }

        // Kept in a field so onStartLoading can deliver it again without querying; onStopLoading
        // and onReset clear the field.
        this.teamSeasonsCursor = TeamSeason.getTeamSeasonsListCursor(database, this.filter, null);

        if (Log.isLoggable("ds.sh.TeamsLoader", Log.VERBOSE)) {
            String count = Integer.toString(this.teamSeasonsCursor.getCount());
        }
        return this.teamSeasonsCursor;
    }

    @Override
    public void onReset() {
        super.onReset();

        this.syncUtilities.unregisterSyncUpdateReceiver(this.syncReceiver);

        // Ensure the loader is stopped
        onStopLoading();

        if (this.teamSeasonsCursor != null) {
            this.teamSeasonsCursor = null;
        }
    }

    @Override
    public void onStartLoading() {

        if (this.lastResult != null) {
            deliverResult(this.lastResult);
        }

        // takeContentChanged clears the pending-change flag as it reads it, so the later check in
        // this method sees a change only if one arrived in between.
        if (takeContentChanged() || this.lastResult == null) {
            this.forceLoad();
        }

        if (this.teamSeasonsCursor != null && !this.teamSeasonsCursor.isClosed()) {
            this.deliverResult(this.teamSeasonsCursor);
        }

        // This can call forceLoad even after the check above already did; each forceLoad cancels a
        // load still in flight before starting another.
        if (this.teamSeasonsCursor == null || this.teamSeasonsCursor.isClosed()) {
            this.forceLoad();
        } else if (takeContentChanged()) {
            this.forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible
        super.onStopLoading();
        this.cancelLoad();

        // Drop the reference to the cursor
        if (this.teamSeasonsCursor != null) {
            this.teamSeasonsCursor = null;
        }
    }
}
