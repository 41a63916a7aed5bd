/*
 * Drives a WebViewActivity's WebView: shows and hides its progress view around page loads,
 * finishes the activity with RESULT_OK when a URL signals success, and retries loads with a
 * refreshed Authorization header after authentication failures. Links on the host of the first
 * page in history reload with the activity's extra headers, mailto links open an email app, and
 * other links load normally. All shared state lives in the activity's fields mProgress,
 * mExtraHeaders and mFinishActivityOnActionSuccess.
 */
package app.gamestats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.helper.AndroidHelper;
import app.network.RestMethods;

import com.belsanex.shared.activities.WebViewActivity;
import com.belsanex.shared.service.ServiceCallException;

import java.util.Locale;

public class WebActivityClient extends WebViewClient {
    private static final String LOG_TAG = "ds.WebViewActivity";

    public WebActivityClient(final WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches case-insensitively anywhere in the URL, so a path ending in /ActionSuccess?id=3
     * counts; it fires only when the activity asked to finish on success.
     */
    public final boolean handleActionSuccess(final String url) {
        if (this.activity.mFinishActivityOnActionSuccess &&
                url.toUpperCase(Locale.US).contains("ACTIONSUCCESS")) {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);

        if (this.activity.mProgress != null) {
            this.activity.mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // The success check also runs here so URLs that never reach shouldOverrideUrlLoading, such
        // as the first load, can still finish the activity; its result is not used.
        this.handleActionSuccess(url);

        if (this.activity.mProgress != null) {
            this.activity.mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
                                final String failingUrl) {
        if (this.activity.mProgress != null) {
            this.activity.mProgress.setVisibility(View.GONE);
        }

        // Handle authentication failure.

        if (errorCode == ERROR_AUTHENTICATION) {
            // An authentication error refreshes the token, stores it in mExtraHeaders and reloads
            // the failing URL with it; the early return keeps the generic error toasts from
            // showing.
            Log.i(LOG_TAG, "Refreshing authentication token");
            try {
                RestMethods.ensureAuthenticated();

                this.activity.mExtraHeaders.put("Authorization", AndroidHelper.getAuthToken());

                view.loadUrl(failingUrl, this.activity.mExtraHeaders);
            } catch (final ServiceCallException serviceCe) {
                Log.e(LOG_TAG, "Could not re-authenticate. Error code: " + errorCode + ":" + description + " " + failingUrl);
                Toast.makeText(this.activity, "Could not authenticate. Check your connection and retry.", Toast.LENGTH_LONG).show();
            }

            return;
        }

        // Connection, host lookup and timeout errors are treated as being offline and get the
        // network-required message.
        if (errorCode == ERROR_CONNECT ||
            errorCode == ERROR_HOST_LOOKUP ||
                errorCode == ERROR_TIMEOUT) {
            Log.e(LOG_TAG, errorCode + ":" + description + " " + failingUrl);
            Toast.makeText(this.activity, "This feature requires a network connection.", Toast.LENGTH_LONG).show();
            return;
        }

        // Any other error shows its numeric code so the user can pass it to support.
        Log.e(LOG_TAG, errorCode + ":" + description + " " + failingUrl);
        Toast.makeText(this.activity, "Could not load. Contact support and give them code: " + errorCode, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        Log.i(LOG_TAG, "Refreshing authentication token");
        try {
            RestMethods.ensureAuthenticated();

            this.activity.mExtraHeaders.put("Authorization", AndroidHelper.getAuthToken());

            Log.i(LOG_TAG, "Authentication token refreshed. Retyring request.");

            // The HTTP auth challenge is cancelled before the reload, and the retried request
            // carries the refreshed Authorization header instead.
            handler.cancel();
            view.loadUrl(view.getUrl(), this.activity.mExtraHeaders); // redo the request.
        } catch (final ServiceCallException serviceCe) {
            Log.e(LOG_TAG, "Could not re-authenticate");
            Toast.makeText(this.activity, "Could not authenticate. Check your connection and retry.", Toast.LENGTH_LONG).show();

            handler.cancel(); // give up.
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true stops the WebView from loading the URL itself, so nothing loads once
        // success is handled or the activity is finishing.
        if (this.handleActionSuccess(url) || this.activity.isFinishing()) {
            return true;
        }

        // handle emails. try to launch a mail client.

        if (url.startsWith("mailto:")) {
            // The mailto URL is split into recipients, subject, body and cc for the activity's
            // email intent, and the page is reloaded after the app starts.
            final MailTo mt = MailTo.parse(url);
            final Intent i = this.activity.newEmailIntent(
                    mt.getTo(),
                    mt.getSubject(),
                    mt.getBody(),
                    mt.getCc());
            this.activity.startActivity(i);
            view.reload();
            return true;
        }

        final WebBackForwardList history = view.copyBackForwardList();
        // The first history entry, or the current URL when history is empty, supplies the host to
        // compare, ignoring case; a different host returns false, so the WebView loads it without
        // the extra headers.
        final String firstUrl = history.getSize() > 0 ? history.getItemAtIndex(0).getUrl() : view.getUrl();
        if (!isSameHost(url, firstUrl)) {
            return false;
        }

        this.activity.mExtraHeaders.put("Authorization", AndroidHelper.getAuthToken());
        view.loadUrl(url, this.activity.mExtraHeaders);

        return true;
    }

    private static boolean isSameHost(final String url, final String otherUrl) {
        // A null URL, or one with no host such as about:blank, never matches.
        if (url == null || otherUrl == null) {
            return false;
        }
        final String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(otherUrl).getHost());
    }

    public final WebViewActivity activity;
}
