/*
 * Service response that carries a list of teams; merge appends another response's teams onto this
 * one.
 */
package com.belsanex.shared.Data;

import java.util.ArrayList;
import java.util.List;

public class TeamsResponse extends ServiceResponse
{
	public List<Team> Teams;

	public void merge(TeamsResponse r)
	{
		super.merge(r);

		// The list is created on first merge, and a response with no teams adds nothing.
		if(Teams == null) Teams = new ArrayList<Team>();
		if(r.Teams != null) Teams.addAll(r.Teams);
	}
}
