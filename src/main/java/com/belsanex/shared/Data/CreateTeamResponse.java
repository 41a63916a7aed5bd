/*
 * ServiceResponse subclass carrying one TeamSeason in its Team field.
 */
package com.belsanex.shared.Data;

public class CreateTeamResponse extends ServiceResponse {
  public TeamSeason Team;

  public CreateTeamResponse() {
     super();
  }
}
