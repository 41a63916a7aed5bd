/*
 * Tests the roster screen reached from the main menu. It checks the season's players in the list,
 * added and edited players that are pushed and come back after a fresh sync, and refusal of a
 * jersey that is not a number. setUp starts a stub server and signs in before each test.
 * openRoster opens the main screen, clicks the roster menu, checks that the Intent targets
 * OpponentRosterActivity, then builds that activity to get its PlayersFragment. rows() renders
 * each adapter row to text, and tests poll it with waitUntil because the list fills
 * asynchronously.
 */
package com.belsanex.shared.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.football.AppHost;
import com.belsanex.football.R;
import com.belsanex.football.SignedInApp;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.activities.OpponentRosterActivity;
import com.belsanex.shared.dialogs.PlayerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The roster from the main screen's menu, and adding and editing a player there. */
@RunWith(RobolectricTestRunner.class)
public class PlayersFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        server = AppHost.startServer();
        SignedInApp.signIn("coach@example.com", "DEVICE-TOKEN-COACH");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The roster menu of the main screen, and the players list it opens. */
    private static PlayersFragment openRoster() throws Exception {
        MainActivity main = SignedInApp.openMain();
        shadowOf(main).clickMenuItem(R.id.mnu_edit_roster);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric records the started Intent instead of launching it. The test checks the
        // target class and then starts the activity itself, and setup() takes it through create,
        // start and resume.
        assertEquals(OpponentRosterActivity.class.getName(), next.getComponent().getClassName());
        OpponentRosterActivity roster = Robolectric.buildActivity(OpponentRosterActivity.class, next).setup().get();
        // The fragment is looked up in android.R.id.content, so OpponentRosterActivity is expected
        // to place it there.
        return (PlayersFragment) roster.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The rows the list shows, "#jersey first last"; none while the list is hidden. */
    private static List<String> rows(PlayersFragment fragment) {
        List<String> out = new ArrayList<>();
        ListView list = fragment.mPlayerList;
        ListAdapter adapter = list.getAdapter();
        // With no adapter yet, or a list that is not VISIBLE, the result is empty, which is the
        // state the waitUntil calls poll past.
        if (adapter == null || list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds each row afresh. The texts of text1 and text2 are joined
            // with a space into one entry.
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return out;
    }

    private static PlayerDialogFragment shownDialog(PlayersFragment fragment) {
        // Idling first lets the dialog's transaction commit, so it can be found by its class-name
        // tag.
        ShadowLooper.idleMainLooper();
        return (PlayerDialogFragment) fragment.getParentFragmentManager().findFragmentByTag(PlayerDialogFragment.class.getName());
    }

    private static PlayerDialogFragment newPlayerDialog(PlayersFragment fragment) {
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.mnu_main_new_player);
        return shownDialog(fragment);
    }

    @Test
    public void rosterListsTheSeasonsPlayers() throws Exception {
        PlayersFragment fragment = openRoster();

        AppHost.waitUntil(() -> !rows(fragment).isEmpty());
        assertEquals(Arrays.asList("#54 Dane Whitfield", "#22 Luis Ortega", "#7 Sam Carter"), rows(fragment));
    }

    @Test
    public void addedAndEditedPlayersReachTheServerAndShowAfterAFreshSync() throws Exception {
        PlayersFragment fragment = openRoster();
        // Waits for the three seeded players, so the later index lookup works on a fully loaded
        // list.
        AppHost.waitUntil(() -> rows(fragment).size() == 3);

        PlayerDialogFragment add = newPlayerDialog(fragment);
        add.mFirstName.setText("Tom");
        add.mLastName.setText("Reyes");
        add.mDefaultJersey.setText("88");
        add.mAlternateJersey.setText("18");
        add.mSave.performClick();
        AppHost.waitUntil(() -> rows(fragment).contains("#88 Tom Reyes"));

        // The position is taken from the rendered rows, so the click hits that player whatever
        // order the list uses.
        fragment.mPlayerList.performItemClick(null, rows(fragment).indexOf("#7 Sam Carter"), 0);
        PlayerDialogFragment edit = shownDialog(fragment);
        assertEquals("Sam", edit.mFirstName.getText().toString());
        edit.mDefaultJersey.setText("8");
        edit.mSave.performClick();
        AppHost.waitUntil(() -> rows(fragment).contains("#8 Sam Carter"));

        // After the push, the new player, found by the CreatorGuid given when it was created, has
        // a server PlayerId above zero and PostedOn cleared.
        assertTrue(SignedInApp.push());
        Player added = Player.getByCreatorGuid(SignedInApp.database(), add.mPlayer.CreatorGuid);
        assertTrue(added.PlayerId > 0);
        assertNull(added.PostedOn);

        SignedInApp.freshSync();
        PlayersFragment again = openRoster();
        AppHost.waitUntil(() -> !rows(again).isEmpty());
        // After the fresh sync the list shows both the new player and the edited jersey 8, and the
        // new player comes last.
        assertEquals(Arrays.asList("#54 Dane Whitfield", "#22 Luis Ortega", "#8 Sam Carter", "#88 Tom Reyes"), rows(again));
        Player pulled = Player.getByCreatorGuid(SignedInApp.database(), add.mPlayer.CreatorGuid);
        // The same PlayerId before and after the fresh sync shows that the pushed player came back
        // as one row, not a copy.
        assertEquals(added.PlayerId, pulled.PlayerId);
        // The alternate jersey is not shown in the rows, so it is checked on the stored player.
        assertEquals("18", pulled.AlternateJerseyNumber);
    }

    @Test
    public void jerseyThatIsNotANumberIsRefused() throws Exception {
        PlayersFragment fragment = openRoster();
        AppHost.waitUntil(() -> rows(fragment).size() == 3);

        PlayerDialogFragment add = newPlayerDialog(fragment);
        add.mFirstName.setText("Tom");
        // A jersey with a letter and an empty jersey are both tried on the same open dialog. Each
        // must keep the dialog open and show the "Invalid jersey #" alert title.
        for (String jersey : new String[]{"12a", ""}) {
            add.mDefaultJersey.setText(jersey);
            add.mSave.performClick();
            ShadowLooper.idleMainLooper();

            assertTrue(add.isAdded());
            assertEquals("Invalid jersey #", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        }
        // Nothing queued and no row with the first name means neither attempt stored the player.
        assertTrue(Player.getNewOrModified(SignedInApp.database()).isEmpty());
        assertFalse(rows(fragment).toString().contains("Tom"));
    }
}
