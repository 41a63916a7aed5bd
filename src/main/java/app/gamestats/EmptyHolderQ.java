/*
 * Declares an empty class holding no fields, methods or state.
 */
package app.gamestats;

public class EmptyHolderQ {

}
