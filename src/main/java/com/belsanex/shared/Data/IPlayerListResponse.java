/*
 * Service response that exposes a list of Player objects through getPlayers.
 */
package com.belsanex.shared.Data;

import java.util.List;

public interface IPlayerListResponse extends IServiceResponse {
    List<Player> getPlayers();
}
