/*
 * Declares an empty public interface with no methods to implement.
 */
package app.adapters;

public interface MarkerBB {}
