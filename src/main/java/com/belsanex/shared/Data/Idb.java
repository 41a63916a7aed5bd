/*
 * Database access contract, plus EMPTY, the UUID value that DB.getUuidOrNull rejects as invalid.
 */
package com.belsanex.shared.Data;

import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

public interface Idb {
    public static final UUID EMPTY = UUID.fromString("00000000-0000-0000-0000-000000000000");

    boolean deleteDatabase();

    OpenDBHelper getInstance();

    SQLiteDatabase getWritableDatabase();
}
