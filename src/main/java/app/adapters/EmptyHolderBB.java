/*
 * Declares an empty public class holding no fields or methods.
 */
package app.adapters;

public class EmptyHolderBB {

}
