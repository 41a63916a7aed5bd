/*
 * Collects games across pages. merge appends the incoming page's games when there are any, then
 * copies its Page, PageCount and PageSize, so after every page is merged the object reports the
 * last page's paging.
 */
package com.belsanex.shared.Data;

import java.util.ArrayList;
import java.util.List;

public class GetGamesForTeamSeasonsResponse extends PagedAPIResponse {
    public final List<Contest> Games = new ArrayList();

    public void merge(GetGamesForTeamSeasonsResponse getGamesForTeamSeasonsResponse) {
        boolean z;
        super.merge(this);
        if (getGamesForTeamSeasonsResponse.Games.size() <= 0) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            this.Games.addAll(getGamesForTeamSeasonsResponse.Games);
        }
        this.Page = getGamesForTeamSeasonsResponse.Page;
        this.PageCount = getGamesForTeamSeasonsResponse.PageCount;
        this.PageSize = getGamesForTeamSeasonsResponse.PageSize;
    }
}
