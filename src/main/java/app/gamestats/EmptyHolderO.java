/*
 * Declares an empty public class; it holds no state or behavior.
 */
package app.gamestats;

public class EmptyHolderO {

}
