/*
 * Holds a quarter number and a time-remaining value, both fixed at construction and readable as
 * final fields or getters.
 */
package com.belsanex.shared.Data;

public final class QuarterTimeRemaining {
    /*
     * Public Properties
     */
    public final int quarter;
    public int getQuarter() {
        return quarter;
    }
    
    public final int timeRemaining;
    public int getTimeRemaining() {
        return timeRemaining;
    }

    /*
     * Constructors/Factories/Instance methods
     */
    public QuarterTimeRemaining(final int quarter, final int timeRemaining)
    {
        // Values are stored unchecked, so zero or negative ints pass through as given.
        this.quarter = quarter;
        this.timeRemaining = timeRemaining;
    }
}
