/*
 * Accumulates players across paged responses. merge appends a page's players when that page has
 * any and adopts the page's Page, PageCount and PageSize, and getPlayers exposes the accumulated
 * list.
 */
package com.belsanex.shared.Data;

import java.util.ArrayList;
import java.util.List;

public class GetPlayersForTeamSeasonsResponse extends PagedAPIResponse implements IPlayerListResponse {
    /**
     * Final and created empty, so getPlayers returns a non-null list for a normally constructed
     * object.
     */
    public final List<Player> Players = new ArrayList();

    public void merge(GetPlayersForTeamSeasonsResponse getPlayersForTeamSeasonsResponse) {
        boolean z;
        super.merge(this);
        if (getPlayersForTeamSeasonsResponse.Players.size() <= 0) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            this.Players.addAll(getPlayersForTeamSeasonsResponse.Players);
        }
        this.Page = getPlayersForTeamSeasonsResponse.Page;
        this.PageCount = getPlayersForTeamSeasonsResponse.PageCount;
        this.PageSize = getPlayersForTeamSeasonsResponse.PageSize;
    }

    @Override
    public List<Player> getPlayers() {
        return this.Players;
    }
}
