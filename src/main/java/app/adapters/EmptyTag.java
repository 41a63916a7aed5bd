/*
 * Declares an empty class with no fields or methods.
 */
package app.adapters;

public class EmptyTag {
}
