/*
 * Tests the main screen's edit-team menu. For a club team it opens the team dialog, whose edits
 * are pushed, pulled back and survive a fresh sync. For a school team it shows a toast instead of
 * a dialog, and a blank name is refused. Each test signs in a different account through
 * SignedInApp, and the account decides whether the team is a club or a school team. openTeamDialog
 * clicks the menu, idles the looper and finds the dialog by its class-name tag, giving null when
 * no dialog was shown.
 */
package com.belsanex.shared.dialogs;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.belsanex.football.AppHost;
import com.belsanex.football.R;
import com.belsanex.football.SignedInApp;
import com.belsanex.football.dialogs.FootballTeamDialogFragment;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.enums.TeamLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit-team menu of the main screen, the team dialog, and the team's way to the server. */
@RunWith(RobolectricTestRunner.class)
public class TeamDialogFragmentTest {
    /**
     * Started in setUp before any sign-in and stopped in tearDown, so each test runs against a
     * server started just for it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TeamDialogFragment openTeamDialog(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.mnu_edit_team);
        // Fragment transactions are committed on the main looper. Without idling,
        // findFragmentByTag would not yet see the dialog.
        ShadowLooper.idleMainLooper();
        return (TeamDialogFragment) main.getSupportFragmentManager().findFragmentByTag(TeamDialogFragment.class.getName());
    }

    @Test
    public void editedTeamReachesTheServerAndShowsAfterAFreshSync() throws Exception {
        SignedInApp.signIn("clubcoach@example.com", "DEVICE-TOKEN-CLUB");
        MainActivity main = SignedInApp.openMain();

        TeamDialogFragment dialog = openTeamDialog(main);
        assertTrue(dialog instanceof FootballTeamDialogFragment);
        assertEquals("Harbor Gulls", dialog.mTeamName.getText().toString());
        assertEquals("HAR", dialog.mTeamShortCode.getText().toString());
        dialog.mTeamName.setText("Harbor Gulls FC");
        dialog.mTeamShortCode.setText("HGF");
        // The spinner position is taken from the TeamLevel ordinal, so the list order must match
        // the enum order.
        dialog.mTeamLevel.setSelection(TeamLevel.JV.ordinal());
        dialog.mSave.performClick();
        ShadowLooper.idleMainLooper();
        // push must report true. Afterwards team 103 has both SubmittedOn and PostedOn cleared,
        // meaning nothing is left waiting to be sent.
        assertTrue(SignedInApp.push());
        Team sent = Team.getByTeamId(main.database, 103L);
        assertNull(sent.SubmittedOn);
        assertNull(sent.PostedOn);
        SignedInApp.pull();
        // The team picker updates asynchronously after the pull, so the test polls until the new
        // name is the first entry.
        AppHost.waitUntil("the new name in the team picker", () -> "Harbor Gulls FC".equals(pickerName(main)));

        // After freshSync the team row is read again and a newly opened main screen is checked, so
        // the new name, acronym and JV level must come back from the server, not only from the
        // local edit.
        SignedInApp.freshSync();
        Team pulled = Team.getByTeamId(main.database, 103L);
        assertEquals("HGF", pulled.teamAcronym);
        assertEquals(TeamLevel.JV, pulled.level);
        assertEquals("Harbor Gulls FC", pickerName(SignedInApp.openMain()));
    }

    /** The team name that the main screen's action-bar list shows first. */
    private static String pickerName(MainActivity main) {
        // A null convertView makes the adapter build a new row. The FrameLayout serves only as the
        // parent passed to getView.
        TextView shown = main.teamsAdapter.getView(0, null, new FrameLayout(main)).findViewById(android.R.id.text1);
        return shown.getText().toString();
    }

    @Test
    public void schoolTeamGetsTheToastInsteadOfTheDialog() throws Exception {
        SignedInApp.signIn("coach@example.com", "DEVICE-TOKEN-COACH");
        MainActivity main = SignedInApp.openMain();

        // null means no TeamDialogFragment was added under its tag; the school account gets the
        // toast only.
        assertNull(openTeamDialog(main));
        assertEquals("Team data for school may not be edited. Send change requests to support.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankNameIsRefusedAndNothingIsQueued() throws Exception {
        SignedInApp.signIn("clubcoach@example.com", "DEVICE-TOKEN-CLUB");
        MainActivity main = SignedInApp.openMain();

        TeamDialogFragment dialog = openTeamDialog(main);
        // A name of spaces only counts as blank. The dialog must stay open, show
        // err_team_name_required, and leave no new or modified team row.
        dialog.mTeamName.setText("  ");
        dialog.mSave.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isAdded());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.err_team_name_required), message.getText().toString());
        assertTrue(Team.getNewOrModified(main.database).isEmpty());
    }
}
