/*
 * Contract for computing a contest's team scores against a given database, with a boolean result.
 */
package com.belsanex.shared.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

public interface IContestScore {
    boolean calculateTeamScores(@NonNull Context context, @NonNull SQLiteDatabase database, @NonNull Contest contest);
}
