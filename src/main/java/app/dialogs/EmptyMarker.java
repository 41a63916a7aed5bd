/*
 * Empty class whose only member is a no-argument constructor.
 */
package app.dialogs;

public class EmptyMarker
{
    public EmptyMarker () {}
}
