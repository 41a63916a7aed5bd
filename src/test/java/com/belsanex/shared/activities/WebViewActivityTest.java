/*
 * Robolectric tests for WebViewActivity as the main screen opens it. They check the URL and
 * Authorization header the page loads with, a fresh sign-in and reload after an authentication
 * error, the hand-off of mailto links, and closing on an ActionSuccess URL. setUp keeps a fixed
 * order: providers first, then a stub server, then sign-in and authentication, and only then
 * MainActivity, so every test starts from a signed-in main screen. tearDown stops the server and
 * uninstalls the work driver. JUnit builds a new instance for each test, so these fields never
 * carry over.
 */
package com.belsanex.shared.activities;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.helper.AndroidHelper;
import app.network.RestMethods;

import com.belsanex.football.AppHost;
import com.belsanex.shared.sync.WorkDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The authenticated web page, opened from the main screen by AndroidHelper.launchWebUri. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    StubServer server;
    WorkDriver work;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        work = new WorkDriver(RuntimeEnvironment.getApplication());
        server = AppHost.startServer();
        // Authentication is requested before the main screen opens. The first test reads this
        // token through getAuthToken and expects the page to send the same value.
        WorkDriver.signIn("coach@example.com", "touchdown1");
        RestMethods.ensureAuthenticated();
        main = work.open(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        server.stop();
        work.uninstall();
    }

    WebViewActivity open(String path, boolean finishOnActionSuccess) {
        AndroidHelper.launchWebUri(main, path, null);
        // Robolectric records the Intent that launchWebUri starts instead of running it. The test
        // takes that app-built Intent back, adds only the finish flag, and launches
        // WebViewActivity through the work driver.
        Intent intent = shadowOf(main).getNextStartedActivity();
        intent.putExtra(WebViewActivity.EXTRA_FINISH_ACTIVITY_ONACTIONSUCCESS, finishOnActionSuccess);
        return work.open(WebViewActivity.class, intent);
    }

    @Test
    public void loadsThePageWithTheTokenAndSignsInAgainOnAnAuthError() throws Exception {
        String token = AndroidHelper.getAuthToken();
        WebViewActivity page = open("/dashboard/teams/101", false);
        ShadowWebView web = shadowOf(page.mWebView);
        String url = AndroidHelper.getDashboardUrl() + "/dashboard/teams/101";
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(token, web.getLastAdditionalHttpHeaders().get("Authorization"));

        // the web service has dropped the session: the page fails with an authentication error
        WebViewClient client = web.getWebViewClient();
        // Calling the client's callback directly stands in for the WebView reporting an
        // authentication failure. The activity is expected to obtain a new token and reload the
        // same URL with it.
        client.onReceivedError(page.mWebView, WebViewClient.ERROR_AUTHENTICATION, "Unauthorized", url);

        String renewed = AndroidHelper.getAuthToken();
        // A changed token shows that a new sign-in happened, not just a reload with the old
        // header.
        assertNotEquals(token, renewed);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(renewed, web.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void mailtoLinksStartAnEmailAndActionSuccessClosesThePage() {
        WebViewActivity page = open("support", true);
        WebView view = page.mWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning true means the WebView does not load the mailto URL. The activity starts an
        // ACTION_SEND Intent instead, with the address in EXTRA_EMAIL and the subject query
        // parameter in EXTRA_SUBJECT.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@scoresync.example?subject=Roster&body=Hello"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@scoresync.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Roster", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A mailto link alone must not close the page, even though the finish flag is set.
        assertFalse(page.isFinishing());

        // With the finish flag true, a dashboard URL carrying ActionSuccess=1 finishes the
        // activity with RESULT_OK. The return value of this call is not checked.
        client.shouldOverrideUrlLoading(view, AndroidHelper.getDashboardUrl() + "/support/done?ActionSuccess=1");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
