/*
 * Declares an empty class with no fields or methods.
 */
package app.dialogs;

public class EmptyHelper
{
}
