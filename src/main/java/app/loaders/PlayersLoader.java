/*
 * Loads a cursor over one team's players on a background thread, leaving BaseCursorLoader to close
 * replaced and canceled cursors. A PlayersChangeReceiver registered in onStartLoading and
 * unregistered in onReset turns sync broadcasts into reloads.
 */
package app.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.shared.Data.Player;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;

public class PlayersLoader extends BaseCursorLoader {
    public final BroadcastReceiver syncReceiver;

    @NonNull
    public final SyncUtilities syncUtilities;

    @NonNull
    public final Guid teamGuid;

    public PlayersLoader(@NonNull final Context context, @NonNull final SQLiteDatabase database, @NonNull final SyncUtilities syncUtilities, @NonNull final Guid teamGuid) {
        super(context, database);
        this.syncUtilities = syncUtilities;
        this.syncReceiver = new PlayersChangeReceiver(this);
        this.teamGuid = teamGuid;
    }

    @Override
    @Nullable
    public Cursor loadInBackground() {
        final SQLiteDatabase database = getDatabase();
        if (this.isLoadInBackgroundCanceled() || database == null) {
            return null;
        }

        final Cursor playerCursor = Player.getTeamPlayerListCursor(database, this.teamGuid);
        if (Log.isLoggable("ds.sh.PlayersLoader", Log.VERBOSE)) {
            String count = Integer.toString(playerCursor.getCount());
        }
        return playerCursor;
    }

    @Override
    public void onReset() {
        // The base reset stops loading and closes and drops the last cursor before the receiver is
        // unregistered.
        super.onReset();
        this.syncUtilities.unregisterSyncUpdateReceiver(this.syncReceiver);
        super.onStopLoading();
        this.cancelLoad();
    }

    @Override
    public void onStartLoading() {
        // A cached cursor is handed back at once; the check below reloads on a pending content
        // change or when nothing is cached, and takeContentChanged clears that flag as it reads
        // it.
        if (this.lastResult != null) {
            deliverResult(this.lastResult);
        }

        if (takeContentChanged() || this.lastResult == null) {
            this.forceLoad();
        }
        // After registering, a load is forced on every start whatever the check above decided.
        this.syncUtilities.registerSyncUpdateReceiver(this.syncReceiver, "com.belsanex.service.update_category_all_players");
        this.forceLoad();
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        this.cancelLoad();
    }
}
