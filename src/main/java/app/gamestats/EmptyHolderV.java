/*
 * Declares an empty public class with nothing inside it.
 */
package app.gamestats;

public class EmptyHolderV {

}
