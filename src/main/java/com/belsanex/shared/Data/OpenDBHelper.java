/*
 * Thin SQLiteAssetHelper subclass that passes the context, database name, cursor factory and
 * version straight to the library, which opens databases shipped in the app's assets.
 */
package com.belsanex.shared.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class OpenDBHelper extends SQLiteAssetHelper {
    public OpenDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
