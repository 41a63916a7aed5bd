/*
 * Base for records kept in a local SQLite table and pushed to a remote API, holding a creator GUID
 * and a set of lifecycle timestamps. A subclass reads its own columns from a cursor and then calls
 * fillFromCursor here for the seven shared columns, in SELECT_COLUMN_LIST order;
 * insertOrUpdate(ContentValues) writes the same columns back. submitToApi marks a record as
 * waiting by setting SubmittedOn and saving it. pushToApi later clears SubmittedOn, sets PostedOn,
 * saves, sends the record through a Command, and on success copies server fields back and clears
 * PostedOn. The static helpers return open cursors that the caller must move and close.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.RestMethods;
import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.LogUtils;
import app.text.MessageBuilder;

import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Date;

@Instrumented
public abstract class SynchronizedObject<ID> {
    public static final String TAG = "ds.sh.SynchronizedObj";
    public static final String SELECT_COLUMN_DELETEDON = "deletedOn";
    /**
     * fillFromCursor reads these columns by position, not by name, so this order must match its
     * read order. Subclasses append this list after their own columns.
     */
    public static final String SELECT_COLUMN_LIST = "creatorGuid, updatedOn, createdOn, submittedOn, postedOn, erroredOn, " +
            SELECT_COLUMN_DELETEDON;

    /**
     * Identifies the record across device and server. Each constructed object gets a fresh random
     * value, which cursor or server data later replaces.
     */
    public Guid CreatorGuid;
    /**
     * insertOrUpdate(ContentValues) never writes this field; only the constructors and
     * overwriteFromResponse set it.
     */
    public Guid deviceId;


    /**
     * The timestamps are stored as epoch milliseconds, with null meaning the state does not apply.
     * SubmittedOn marks a pending local change, PostedOn a push in progress and ErroredOn a failed
     * push.
     */
    @Nullable
    public Date UpdatedOn;
    @Nullable
    public Date CreatedOn;
    @Nullable
    public Date SubmittedOn;
    @Nullable
    public Date PostedOn;
    @Nullable
    public Date ErroredOn;
    @Nullable
    public Date DeletedOn;


    public SynchronizedObject(Guid deviceId) {
        this.deviceId = deviceId;
        this.CreatorGuid = Guid.randomGuid();
    }

    public SynchronizedObject() {
        this(AndroidHelper.getDeviceId());
    }


    /**
     * Returns an open cursor positioned before the first row, which the caller must move and
     * close. The GUID is bound as a query argument rather than spliced into the SQL.
     */
    @NonNull
    public static Cursor getByCreatorGuid(@NonNull final SQLiteDatabase db, @NonNull final String tableName,
                                   @NonNull final String columnList, @NonNull final Guid creatorGuid) {
        // Select rows where creatorGuid == creatorGuid
        String sql = DB.buildSimpleSql(columnList, tableName, "creatorGuid = ?");
        String[] args = LogUtils.toStringArray(creatorGuid);
        return !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                SQLiteInstrumentation.rawQuery(db,sql, args);
    }

    @NonNull
    public static Cursor getByGameTeamCreatorGuid(@NonNull final SQLiteDatabase db,
                                           @NonNull final String tableName,
                                           @NonNull final String columnList,
                                           @NonNull final Guid gameCreatorGuid,
                                           @NonNull final Guid teamCreatorGuid) {

        // The @NonNull annotations are not enforced at run time, so a null GUID is rejected here
        // before any SQL runs.
        if(gameCreatorGuid == null)
            throw new IllegalArgumentException("gameCreatorGuid can not be null.");
        if(teamCreatorGuid == null)
            throw new IllegalArgumentException("teamCreatorGuid can not be null.");

        // Select rows matching both the game and the team creator guid
        String sql = DB.buildSimpleSql(columnList, tableName, "gameCreatorGuid = ? AND " +
                "teamCreatorGuid = ?");
        String[] args = LogUtils.toStringArray(gameCreatorGuid, teamCreatorGuid);
        return !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                SQLiteInstrumentation.rawQuery(db,sql, args);
    }

    /**
     * Same contract as getByCreatorGuid, keyed on the local row id, with the Long bound in its
     * string form.
     */
    @NonNull
    public static Cursor getById(@NonNull final SQLiteDatabase db, @NonNull final String tableName,
                          @NonNull final String columnList, @NonNull final Long id) {
        if (id == null)
            throw new IllegalArgumentException("id can not be null.");
        // Select rows where _id == id
        String sql = DB.buildSimpleSql(columnList, tableName, "_id = ?");
        String[] args = LogUtils.toStringArray(id);
        return !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                SQLiteInstrumentation.rawQuery(db,sql, args);
    }

    /**
     * Single-key form of getByGameTeamCreatorGuid that filters only on teamCreatorGuid.
     */
    @NonNull
    public static Cursor getByTeamCreatorGuid(@NonNull final SQLiteDatabase db,
                                       @NonNull final String tableName,
                                       @NonNull final String columnList,
                                       @NonNull final Guid teamCreatorGuid) {
        // Select rows where teamCreatorGuid == teamCreatorGuid
        String sql = DB.buildSimpleSql(columnList, tableName, "teamCreatorGuid = ?");
        String[] args = LogUtils.toStringArray(teamCreatorGuid);
        return !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                SQLiteInstrumentation.rawQuery(db,sql, args);
    }


    /**
     * Reads the seven shared columns from startingPos onward and returns the index just past them.
     * For example, a subclass that read columns 0 to 10 passes 11 and gets back 18. A null column
     * gives a null field, and dates are read as epoch millisecond longs.
     */
    public int fillFromCursor(@NonNull final Cursor cursor, @NonNull int startingPos) {
        if (cursor == null)
            throw new IllegalArgumentException("Database cursor can not be null.");
        // The caller must already have moved the cursor onto a row, for example with moveToFirst.
        if (cursor.isAfterLast() || cursor.isClosed())
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        if (startingPos < 0)
            throw new IllegalArgumentException(
                    "columnIndex must be a positive integer, and no more than 6 less then the " +
                            "maximum number of fields in the row.");

        int cursorPos = startingPos;

        // creatorGuid
        CreatorGuid = cursor.isNull(cursorPos) ? null : Guid.fromString(cursor.getString(cursorPos));
        cursorPos++;
        // updatedOn
        UpdatedOn = cursor.isNull(cursorPos) ? null : new Date(cursor.getLong(cursorPos));
        cursorPos++;
        // createdOn
        CreatedOn = cursor.isNull(cursorPos) ? null : new Date(cursor.getLong(cursorPos));
        cursorPos++;
        // submittedOn
        SubmittedOn = cursor.isNull(cursorPos) ? null : new Date(cursor.getLong(cursorPos));
        cursorPos++;
        // postedOn
        PostedOn = cursor.isNull(cursorPos) ? null : new Date(cursor.getLong(cursorPos));
        cursorPos++;
        // erroredOn
        ErroredOn = cursor.isNull(cursorPos) ? null : new Date(cursor.getLong(cursorPos));
        cursorPos++;
        // deletedOn
        DeletedOn = cursor.isNull(cursorPos) ? null : new Date(cursor.getLong(cursorPos));
        cursorPos++;
        // This is startingPos + 7, where the next subclass column (if any) would start.
        return cursorPos;
    }

    /**
     * Only adds the shared columns to values for the subclass's insert or update; it does not
     * touch the database. A null date is put as null, so clearing a timestamp also clears the
     * column on update.
     */
    public void insertOrUpdate(@NonNull final ContentValues values) {
        // A missing GUID is logged as an error but still written as SQL NULL rather than failing
        // the save.
        if (CreatorGuid == null) {
            Log.e(TAG, "Missing CreatorGuid");
            values.putNull("creatorGuid");
        } else {
            values.put("creatorGuid", CreatorGuid.toString());
        }
        values.put("updatedOn", UpdatedOn == null? null : UpdatedOn.getTime());
        values.put("createdOn", CreatedOn == null? null : CreatedOn.getTime());
        values.put("submittedOn",SubmittedOn == null? null : SubmittedOn.getTime());
        values.put("postedOn", PostedOn == null ? null : PostedOn.getTime());
        values.put("erroredOn", ErroredOn == null ? null : ErroredOn.getTime());
        values.put("deletedOn", DeletedOn == null ? null : DeletedOn.getTime());
    }

    /**
     * Copies only identity and the created, updated and deleted times from the server copy. The
     * Submitted, Posted and Errored markers are local state and are left to pushToApi.
     */
    public void overwriteFromResponse(@NonNull SynchronizedObject<?> response) {
        this.deviceId = response.deviceId;
        this.CreatedOn = response.CreatedOn;
        this.CreatorGuid = response.CreatorGuid;
        this.DeletedOn = response.DeletedOn;
        this.UpdatedOn = response.UpdatedOn;
    }

    /**
     * Posts the Object to the API service.
     *
     * @return true when successful, false otherwise
     */
    public boolean pushToApi(@NonNull final SQLiteDatabase db, @NonNull final Command executable)
            throws ServiceCallException {
        // The steps run in a fixed order: save with PostedOn set, send, then save again with the
        // outcome. A push that stops midway therefore leaves PostedOn set in the row, which the
        // pending query in Team.getNewOrModified still selects.
        IServiceResponse response;

        // Set PostedOn to indicate push to api is in progress
        SubmittedOn = null;
        // SubmittedOn is cleared first. If submitToApi is then called on this object while the
        // request is out, a non-null value seen afterwards marks a newer change.
        PostedOn = new Date();
        // The row is saved before the network call, so the in-progress state is stored even if the
        // call throws ServiceCallException.
        insertOrUpdate(db);

        String info = "pushToApi(): Pushing CreatorGuid " + CreatorGuid;
        // The Command chooses which endpoint is called and receives this object as its argument.
        response = RestMethods.executeCommand(executable, this);


        // A null response counts as a failure, the same as one that reports errors.
        if (response == null || response.hasErrors()) {
            // Response error
            String errorStatus = "";
            if (response != null && response.getResponseStatus() != null) {
                errorStatus = MessageBuilder.start("; Response: ").
                        append(response.getResponseStatus().toString(true)).toString();
            }
            info = MessageBuilder.start("pushToApi(): Push failed for CreatorGuid ")
                    .append(CreatorGuid).append(
                            errorStatus).toString();
            if (!Flags.quiet)
                Log.w(TAG, info);

            // Set Error
            ErroredOn = new Date();
            insertOrUpdate(db);
            return false;
        } else {
            // Clear erroredOn
            ErroredOn = null;

            // Check for SubmittedOn - if it has been updated then ignore response from server
            // because a subsequent push request is in the queue
            if (SubmittedOn != null) {
                // The server result is discarded and the row is saved with SubmittedOn still set,
                // so the newer local change goes out on a later sync. The method returns false
                // even though the server accepted the request.
                info = MessageBuilder.start(
                        "pushToApi(): Team updated since push begain. "
                                + "Ignoring server response and resubmitting CreatorGuid ")
                        .append(CreatorGuid).toString();
                if (!Flags.quiet)
                    Log.i(TAG, info);

                insertOrUpdate(db);
                return false;

            } else {

                info = MessageBuilder.start("pushToApi(): Pushed CreatorGuid ")
                        .append(CreatorGuid).toString();
                if (!Flags.quiet)
                    Log.i(TAG, info);

                // Dispatches to the subclass's IServiceResponse overload, which copies
                // server-assigned fields onto this object.
                overwriteFromResponse(response);
                // Cleared after the overwrite, so the final save leaves SubmittedOn, PostedOn and
                // ErroredOn all null.
                PostedOn = null;

                insertOrUpdate(db);
                return true;
            }
        }
    }

    /**
     * Requests an immediate sync by default.
     */
    public ID submitToApi(@NonNull final SQLiteDatabase db, @Nullable SyncUtilities syncMgr) {
        return submitToApi(db, true, syncMgr);
    }

    /**
     * Marks the record as waiting to be pushed, saves it and returns whatever the subclass save
     * returns (Team returns the local row id). An existing SubmittedOn is kept, so the stored time
     * is that of the first unpushed change, not the latest.
     */
    public ID submitToApi(@NonNull final SQLiteDatabase db, boolean requestSync,
                             @Nullable SyncUtilities syncMgr) {
        if (SubmittedOn == null) {
            SubmittedOn = new Date();
        }
        ID v = insertOrUpdate(db);

        // Optionally start a push sync right away
        if (requestSync) {
            // Without a sync manager the record stays marked in the database and the immediate
            // push is only logged as skipped.
            if (syncMgr == null) {
                if (!Flags.quiet)
                    Log.e(TAG, "Sync requested but SyncUtilities not provided; will push at " +
                            "next regular sync instead");
            } else {
                syncMgr.startNonForcedPushSync();
            }
        }
        return v;
    }


    /**
     * Each subclass maps its own API response type onto its fields.
     */
    public abstract void overwriteFromResponse(IServiceResponse response);
    /**
     * Implementations build ContentValues, call insertOrUpdate(ContentValues) for the shared
     * columns, then insert or update their row.
     */
    public abstract ID insertOrUpdate(@NonNull final SQLiteDatabase db);
}
