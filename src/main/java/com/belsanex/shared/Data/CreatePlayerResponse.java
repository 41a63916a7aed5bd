/*
 * ServiceResponse subclass carrying one Player in its Player field.
 */
package com.belsanex.shared.Data;

public class CreatePlayerResponse extends ServiceResponse {
  public Player Player;

  public CreatePlayerResponse() {
     super();
  }
}
