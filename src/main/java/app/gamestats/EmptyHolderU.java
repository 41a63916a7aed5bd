/*
 * An empty public class with only the implicit default constructor.
 */
package app.gamestats;

public class EmptyHolderU {

}
