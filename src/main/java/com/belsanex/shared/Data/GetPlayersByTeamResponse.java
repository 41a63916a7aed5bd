/*
 * Player list response; getPlayers returns the Players field directly, and it is null until
 * assigned.
 */
package com.belsanex.shared.Data;

import java.util.List;

public class GetPlayersByTeamResponse extends ServiceResponse implements IPlayerListResponse {
    public List<Player> Players;

    @Override
    public List<Player> getPlayers() {
        return this.Players;
    }
}
