/*
 * Declares an empty class with no members or behaviour.
 */
package app.football.dialog;

public class EmptyDialogStub {

}
