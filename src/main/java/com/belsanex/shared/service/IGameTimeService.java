package com.belsanex.shared.service;

import androidx.annotation.NonNull;

import com.belsanex.shared.util.Guid;

/**
 * Checks event timestamps against the running game clock.
 */
public interface IGameTimeService {
    /**
     * Determines if the given timestamp from the event source is valid compared to the current game time.
     *
     * @param timeSinceEpochUTC The timestamp as received from the event source.
     * @param gameElapsedMillis The amount of game elapsed time in milliseconds.
     * @param accountGuid The guid used for the check.
     * @return True if the time is valid, or false if the value should be ignored.
     */
    public abstract boolean isValidComparedToCurrentGameTime(long timeSinceEpochUTC, long gameElapsedMillis, @NonNull Guid accountGuid);
}
