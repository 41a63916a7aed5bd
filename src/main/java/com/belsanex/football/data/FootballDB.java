/*
 * Football database singleton that opens the shared helper at a fixed schema version. Deleting
 * requires an open injected database: the events table is cleared first, then the shared delete
 * logic runs.
 */
package com.belsanex.football.data;

import android.database.sqlite.SQLiteDatabase;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.Idb;
import com.belsanex.shared.Data.OpenDBHelper;
import com.google.inject.Singleton;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import roboguice.RoboGuice;

@Singleton
@Instrumented
public final class FootballDB extends DB implements Idb
{
    /**
     * Passed to the shared helper whenever an instance is requested.
     */
    public static final int DB_VERSION = 14;

    @Override
    public OpenDBHelper getInstance()
    {
        return getInstance(DB_VERSION);
    }

    @Override
    public boolean deleteDatabase()
    {
        SQLiteDatabase db = RoboGuice.getInjector(App.mContext).getInstance(SQLiteDatabase.class);
        // If the injected database is null or closed, nothing is deleted and false is returned.
        if(db != null && db.isOpen())
        {
            // The null where clause deletes every row in the events table.
            SQLiteInstrumentation.delete(db, "events", null, null);
            super.deleteDatabase(db);
            return true;
        }
        return false;
    }
}
