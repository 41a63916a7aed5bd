/*
 * ServiceResponse subclass carrying one Contest in its Game field.
 */
package com.belsanex.shared.Data;

public class CreateGameResponse extends ServiceResponse {
  public Contest Game;

  public CreateGameResponse() {
     super();
  }
}
