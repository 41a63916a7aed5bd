package app.football.event.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belsanex.football.activities.event.EventEntryBase;
import com.belsanex.football.dialogs.SelectPlayerDialog;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.TeamSeason;

/**
 * An OnClickListener that opens a dialog allowing the user to pick a player.
 */
public class SelectPlayerClickListener implements View.OnClickListener {
    // The event entry screen
    public final EventEntryBase eventEntry;
    // The player type
    public final FootballPlayerType playerType;
    // The button that will be populated
    public final Button button;

    public SelectPlayerClickListener(final EventEntryBase eventEntry, final FootballPlayerType playerType, final Button button) {
        this.eventEntry = eventEntry;
        this.playerType = playerType;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Open the dialog
        final SelectPlayerDialog dialog = new SelectPlayerDialog();

        final TeamSeason teamSeason;
        // The event's team creator GUID picks the roster: a match with home uses home, any other
        // value falls back to visitor.
        if (eventEntry.gameState.home.CreatorGuid.equals(eventEntry.currentEvent.teamCreatorGuid)) {
            teamSeason = eventEntry.gameState.home;
        } else {
            teamSeason = eventEntry.gameState.visitor;
	}

        // Set up the dialog bundle based on the supplied values
        final Bundle dialogBundle = new Bundle();
        // These keys are read by SelectPlayerDialog; renaming one here without there breaks the
        // lookup.
        dialogBundle.putString("BUNDLE_GAME_CREATOR_GUID", eventEntry.gameCreatorGuid.toString());
        dialogBundle.putString("BUNDLE_TEAM_SEASON_CREATOR_GUID", teamSeason.CreatorGuid.toString());
        dialogBundle.putLong("BUNDLE_TEAM_SEASON_ID", teamSeason.teamSeasonId);
        dialogBundle.putString("BUNDLE_TEAM_CREATOR_GUID", teamSeason.team.CreatorGuid.toString());
        dialogBundle.putSerializable("BUNDLE_PLAYER_TYPE", playerType);
        // The button's view ID travels in the bundle, so the dialog finds the button to fill by
        // ID; it must be unique on the screen.
        dialogBundle.putInt("BUNDLE_BUTTON_ID", button.getId());
        dialog.setArguments(dialogBundle);

        // Show the dialog
        dialog.show(eventEntry.getSupportFragmentManager(), "SelectPlayerDialog");
    }
}
