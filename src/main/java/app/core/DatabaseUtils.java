/*
 * Debugging and formatting helpers: dumpTables logs every table's column names and rows from a
 * SQLite database, and ordinalSuffix picks the English ordinal suffix for a number.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.helper.Flags;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Locale;
import java.util.regex.Pattern;

@Instrumented
public final class DatabaseUtils {
	public static final String TAG = "ds.sh.DatabaseUtils";

	/**
	 * Dump the tables contained in the specified database to the log.  Use for debugging purposes.
	 * @param db
	 */
	public static void dumpTables(final SQLiteDatabase db) {
		// get list of tables names.

		final String sql = "select name from sqlite_master where type = 'table'";

		Cursor tablesCursor;
		
		// For any non-null db this check is true, so queries run through
		// SQLiteInstrumentation.rawQuery.
		if (!(db instanceof SQLiteDatabase)) {
			tablesCursor = db.rawQuery(sql, null);
		} else {
			tablesCursor = SQLiteInstrumentation.rawQuery(db, sql, null);
		}
		
		// Cursors are walked by count with moveToNext, starting after moveToFirst; an empty result
		// skips the loop.
		tablesCursor.moveToFirst();
		
		final int tableCount = tablesCursor.getCount();
		
		for (int t = 0; t < tableCount; t++) {
			final String tableName = tablesCursor.getString(0);

			// load all rows for this table.
			Cursor rowCursor;
			
			// The table name comes straight from sqlite_master, so every table, including internal
			// ones, is dumped.
			final String q = "select * from " + tableName;

			if (!(db instanceof SQLiteDatabase)) {
				rowCursor = db.rawQuery(q, null);
			} else {
				rowCursor = SQLiteInstrumentation.rawQuery(db, q, null);
			}
			
			final int rowCount = rowCursor.getCount();
			final Object[] dumpArgs = {tableName, rowCount};
			
			rowCursor.moveToFirst();
			
			final int columnCount = rowCursor.getColumnCount();

			final StringBuilder sb = new StringBuilder();
			
			for (int c = 0; c < columnCount; c++) {
				sb.append("|")
				  .append(rowCursor.getColumnName(c))
				  .append("\t");
			}

			// Flags.quiet only silences logging; all queries and string building still run.
			if (!Flags.quiet) {
				Log.d(TAG, String.format(Locale.US, "%s: %d rows", dumpArgs) + "\n" + sb);
			}

			for (int r = 0; r < rowCount; r++) {
				final StringBuilder rowBuilder = new StringBuilder();

				for (int c = 0; c < columnCount; c++) {
					rowBuilder.append("|")
							  .append(rowCursor.getString(c))
							  .append("\t");
				}

				if (!Flags.quiet) {
					Log.d(TAG, rowBuilder.toString());
				}
				
				rowCursor.moveToNext();
			}
			
			// clean up after we're done with this table.
			rowCursor.close();
			
			tablesCursor.moveToNext();
		}
		
		tablesCursor.close();
	}

	/**
	 * Get ordinal suffix
	 *
	 * @param n
	 * @return
	 */
	public static String ordinalSuffix (int n) {
		// Tens and units decide: 11 gives nTens 11 minus nUnits 1, which is 10, so "th"; 21 gives
		// 20, so "st"; 112 gives 12 minus 2, so "th"; 23 gives "rd".
		int nTens = n % 100;
		int nUnits = n % 10;

		if (nTens - nUnits == 10) {
		    return "th";
		} else if (nUnits == 1) {
			return "st";
		} else if (nUnits == 2) {
			return "nd";
		} else  if (nUnits == 3) {
			return "rd";
		} else {
			return "th";
		}
	}

	/**
	 * Email pattern.
	 */
	public static final Pattern EMAIL_PATTERN = Pattern.compile(".+@.+\\.[a-z]+");
}
