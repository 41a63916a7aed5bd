/*
 * Robolectric tests of the game screen's stats tab. For a game already on the stub server, the tab
 * loads the dashboard stats page with the stored auth token as an Authorization header and follows
 * the sync's broadcasts. A game only created on the device gets a message instead of the page.
 * statsTab selects tab 2 in the action bar and waits for the fragment to exist and be resumed
 * before its views are read.
 */
package app.gamestats;

import com.belsanex.football.AppHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.helper.AndroidHelper;

import com.belsanex.football.GameHost;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.shared.R;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.sync.SyncWorkManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stats tab shows the game's dashboard stats page, signed in, with its sync and refresh. */
@RunWith(RobolectricTestRunner.class)
public class GameStatsFragmentTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void statsPageLoadsWithTheAuthTokenAndFollowsTheSync() throws Exception {
        GameStatsFragment stats = statsTab(host.openNewGame());
        WebView page = stats.getView().findViewById(R.id.stats_webview);
        Button sync = stats.getView().findViewById(R.id.sync);
        View progress = stats.getView().findViewById(android.R.id.progress);

        // The team and season ids are the stub server's data; the game id is the one stored for
        // the game on the device.
        String url = AndroidHelper.getDashboardUrl() + "/dashboard/teams/101/season/10001/games/" + host.game().gameId + "/stats";
        assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Authorization", AndroidHelper.getAuthToken()),
                Shadows.shadowOf(page).getLastAdditionalHttpHeaders());
        // The spinner shows while the page loads. A load error, called here with a null request
        // and error, must hide it and toast the no-network text.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Shadows.shadowOf(page).getWebViewClient().onReceivedError(page, null, null);
        assertEquals(stats.getString(R.string.lbl_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        // Sync asks for a full sync; the sync's start marks the button, a sync that moved events reloads the page.
        sync.performClick();
        // The sync is enqueued as unique work under WORKERS_TAG, and the first entry of that work
        // must be waiting to run.
        List<WorkInfo> work = WorkManager.getInstance(stats.requireContext())
                .getWorkInfosForUniqueWork(SyncWorkManager.WORKERS_TAG).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // The sync's broadcasts are sent by hand. Each is followed by idling the main looper, so
        // the tab's receiver has run before the button is read.
        GameHost.sync().broadcastSyncUpdate(SyncUtilities.UPDATE_CATEGORY_STARTED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(stats.getString(R.string.btn_stats_syncing), sync.getText().toString());
        assertFalse(sync.isEnabled());
        // An update for all events makes the tab reload the page, so the spinner shows again and
        // the button is enabled.
        GameHost.sync().broadcastSyncUpdate(SyncUtilities.UPDATE_CATEGORY_ALL_EVENTS, null);
        ShadowLooper.idleMainLooper();
        assertEquals("reloading", View.VISIBLE, progress.getVisibility());
        assertTrue(sync.isEnabled());
    }

    @Test
    public void aGameNotOnTheServerYetShowsWhyInsteadOfThePage() throws Exception {
        // Unlike openNewGame, this path creates the game without pushing it, so the server has no
        // record of it.
        host.startMain();
        host.createGame();
        GameStatsFragment stats = statsTab(host.openGame());

        TextView message = stats.getView().findViewById(R.id.stats_message);
        assertEquals(stats.getString(R.string.dlg_stats_sync), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, stats.getView().findViewById(R.id.stats_webview).getVisibility());
    }

    private static GameStatsFragment statsTab(GameDetail detail) throws Exception {
        ActionBar bar = detail.getSupportActionBar();
        bar.selectTab(bar.getTabAt(2));
        AppHost.waitUntil(() -> GameHost.fragment(detail, GameStatsFragment.class) != null
                && GameHost.fragment(detail, GameStatsFragment.class).isResumed());
        return GameHost.fragment(detail, GameStatsFragment.class);
    }
}
