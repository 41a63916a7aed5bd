/*
 * Defines an empty public class that carries no data or logic.
 */
package app.gamestats;

public class EmptyHolderS {

}
