/*
 * Service response carrying a team season's games, starting as an empty list.
 */
package com.belsanex.shared.Data;

import java.util.ArrayList;
import java.util.List;

public class GetGamesByTeamSeasonResponse extends ServiceResponse {
    public List<Contest> Games = new ArrayList();
}
