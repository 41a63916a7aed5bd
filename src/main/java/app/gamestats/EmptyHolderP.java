/*
 * An empty public class with no members beyond the default constructor.
 */
package app.gamestats;

public class EmptyHolderP {

}
