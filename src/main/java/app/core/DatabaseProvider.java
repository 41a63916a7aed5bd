/*
 * Guice provider that returns the injected Idb's writable SQLiteDatabase on every get() call, so
 * each injection point receives that database.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.belsanex.shared.Data.Idb;
import com.google.inject.Provider;

public final class DatabaseProvider implements Provider<SQLiteDatabase> {
	public DatabaseProvider(@NonNull final Idb database) {
		this.database = database;
	}

	@NonNull
	@Override
	public SQLiteDatabase get() {
		return this.database.getWritableDatabase();
	}

	@NonNull
	public final Idb database;
}
