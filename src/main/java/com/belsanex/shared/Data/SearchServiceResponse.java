/*
 * Service response carrying search results: a title, result nodes and search bar watermark text.
 */
package com.belsanex.shared.Data;

import java.util.List;

public class SearchServiceResponse extends ServiceResponse {
    public static class SearchResults {
        public String Title;
        public List<SearchNode> Nodes;
        public String SearchBarWatermark;
    }

    public SearchResults Results;
}
