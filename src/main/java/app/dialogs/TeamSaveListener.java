/*
 * Callback given a saved team's id and a finishOperation flag.
 */
package app.dialogs;

import com.belsanex.shared.util.Guid;

public interface TeamSaveListener
{
    void onTeamSaved(boolean finishOperation, Guid teamId);
}
