/*
 * Declares an empty class with no fields or methods.
 */
package app.controls;

public class EmptyPlaceholder {
}
