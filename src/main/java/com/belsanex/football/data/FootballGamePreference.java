/*
 * Holds football-specific game settings on top of the shared game preference and maps them to and
 * from a SQLite row. Reading is positional: fillFromCursor expects the football columns to follow
 * the base columns in exactly the order of SELECT_COLUMN_LIST. Writing is by column name in
 * insertOrUpdateSpecifics. setSportDefaults fills a fresh preference with fixed values.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;

public class FootballGamePreference extends GamePreference {

	public static final String TAG = "gamecenter.football.Data.FootballGamePreference";
	/**
	 * The football columns must keep the same order as the reads in fillFromCursor, since each
	 * read advances one position.
	 */
	public static final String SELECT_COLUMN_LIST = "_id, gameId, gameCreatorGuid,"
			+ " teamSeasonId, teamCreatorGuid, periodLength, overtimeLength,"
			+ " sortByJersey, showOpponentTotals, useHalves, yardsToFirst, fieldLength, downs,"
			+ " kickoffYardline, touchbackYardline, patKickPoints, patRunPassPoints, fieldGoalPoints,"
			+ " patYardline, trackTimeOfPossession, trackTackles, assistsAsHalfTackles";
	public int yardsToFirst;
	public int fieldLength;
	public int downs;
	public int kickoffYardLine;
	public int touchbackYardLine;
	public int patKickPoints;
	public int patRunPassPoints;
	public int fieldGoalPoints;
	public int patYardline;
	public boolean trackTimeOfPossession;
	public boolean trackTackles;
	@Override
	public int fillFromCursor(final Cursor cursor, final int offset) {
		// Base columns are consumed first, and the returned index points at the first football
		// column.
		int iOffset = super.fillFromCursorBase(cursor, offset);
		// Null columns fall back to the given defaults, so a null fieldLength reads as 100.
		this.yardsToFirst = DB.getIntegerOrDefault(cursor, iOffset++, 10);
		this.fieldLength = DB.getIntegerOrDefault(cursor, iOffset++, 100);
		this.downs = DB.getIntegerOrDefault(cursor, iOffset++, 4);
		this.kickoffYardLine = DB.getIntegerOrDefault(cursor, iOffset++, 60);
		this.touchbackYardLine = DB.getIntegerOrDefault(cursor, iOffset++, 80);
		this.patKickPoints = DB.getIntegerOrDefault(cursor, iOffset++, 1);
		this.patRunPassPoints = DB.getIntegerOrDefault(cursor, iOffset++, 2);
		this.fieldGoalPoints = DB.getIntegerOrDefault(cursor, iOffset++, 3);
		this.patYardline = DB.getIntegerOrDefault(cursor, iOffset++, 2);
		// The two tracking flags use getBoolean, which takes no default value.
		this.trackTimeOfPossession = DB.getBoolean(cursor, iOffset++);
		this.trackTackles = DB.getBoolean(cursor, iOffset++);
		// The column is still counted, so the returned offset points past every listed column.
		iOffset++; // skip the assistsAsHalfTackles column
		return iOffset;
	}

	@Override
	public void getOrCreateSpecific()
	{
	}

	public int getHalfFieldYards() {
		// Rounds half up: a 100-yard field gives 50, and a 55-yard field gives 27.5, which becomes
		// 28.
		return Math.round(this.fieldLength / 2.0f);
	}

	@Override
	public void insertOrUpdateSpecifics(ContentValues values) {
		values.put("yardsToFirst", this.yardsToFirst);
		values.put("fieldLength", this.fieldLength);
		values.put("downs", this.downs);
		values.put("kickoffYardLine", this.kickoffYardLine);
		values.put("touchbackYardLine", this.touchbackYardLine);
		values.put("patKickPoints", this.patKickPoints);
		values.put("patRunPassPoints", this.patRunPassPoints);
		values.put("fieldGoalPoints", this.fieldGoalPoints);
		values.put("patYardline", this.patYardline);
		values.put("trackTimeOfPossession", this.trackTimeOfPossession ? 1 : 0);
		values.put("trackTackles", this.trackTackles ? 1 : 0);
		// assistsAsHalfTackles is always written as 1 and is never read back into a field.
		values.put("assistsAsHalfTackles", 1);
	}
	@Override
	public void setSportDefaults() {
		this.periodLength = 12;
		this.overtimeLength = 12;
		this.yardsToFirst = 10;
		this.fieldLength = 100;
		this.downs = 4;
		this.kickoffYardLine = 40;
		this.touchbackYardLine = 20;
		this.patKickPoints = 1;
		this.patRunPassPoints = 2;
		this.fieldGoalPoints = 3;
		this.patYardline = 2;
		this.trackTimeOfPossession = true;
		this.trackTackles = true;
	}
}
