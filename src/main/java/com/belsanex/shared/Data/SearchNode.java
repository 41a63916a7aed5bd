/*
 * Holds one search result node with a title, link, selector and reason text, plus flags for team
 * results and disclosure; toString prints a one-line summary.
 */
package com.belsanex.shared.Data;

import java.util.Locale;

@SuppressWarnings("javadoc")
public final class SearchNode {
    public Long Identifier;
    public String Title;
    public Boolean IsTeamResult;
    public String Selector;
    public String Url;
    public String Reason;
    public String Detail;
    public boolean Disclosure;

    public SearchNode()
    {
    }

    @Override
    public String toString() {
        // A null IsTeamResult prints as No; Detail and Disclosure are left out.
        return String.format(Locale.US,
                "SearchNode: { Id: %d, Title: %s, IsTeamResult: %s, URL: %s, Reason: %s, Selector: %s} ",
                this.Identifier,
                this.Title,
                this.IsTeamResult != null && IsTeamResult ?  "Yes" : "No",
                this.Url,
                this.Reason,
                this.Selector);
    }
}
