/*
 * Declares an empty public class with no fields or methods.
 */
package app.gamestats;

public class EmptyHolderH {
}
