package com.belsanex.shared;

import androidx.annotation.Keep;

/**
 * Implemented by a sport-specific application to provide configuration relating to sport type
 */
@Keep
public interface SportApp {
    /**
     * Returns the sport
     */
    public String getSport();

    /**
     * Returns the debug mode parameter
     */
    public boolean isDebugMode();
}
