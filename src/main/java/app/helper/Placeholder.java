/*
 * Empty class that declares no fields, methods or behavior.
 */
package app.helper;

public class Placeholder {
}
