/*
 * Opens the URI passed as the launching intent's data in an embedded WebView and sends an
 * Authorization header from AndroidHelper with that request. onCreate reads the intent, sets up
 * the action bar, WebView and cookies, and then loads the page only when a URI is present and both
 * network checks pass. If a check fails, it shows a toast instead. The Up arrow closes the screen.
 */
package com.belsanex.shared.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.gamestats.WebActivityClient;
import app.helper.AndroidHelper;

import com.belsanex.shared.R;
import com.google.inject.Inject;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Shows a web page, sending the auth token along with the request.
 */
public class WebViewActivity extends RoboActionBarActivity {

  public static final String EXTRA_FINISH_ACTIVITY_ONACTIONSUCCESS = "efaonae";
  public static final String TAG = "ds." + WebViewActivity.class.getSimpleName();

  // Dependency injected.
  @Inject
  public ConnectivityManager gConnectivityManager;

  // Inject views
  @InjectView(android.R.id.progress)
  public ProgressBar mProgress;
  @InjectView(tag = "custom_web_view")
  public WebView mWebView;

  public Map<String, String> mExtraHeaders;
  public boolean mFinishActivityOnActionSuccess;

  /**
   * Builds an ACTION_SEND intent of type message/rfc822. The address and cc are each wrapped in a
   * one-element array because EXTRA_EMAIL and EXTRA_CC take string arrays.
   */
  public final Intent newEmailIntent(String address, String subject, String body, String cc) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
    intent.setType("message/rfc822");
    return intent;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    NewRelic.setInteractionName(TAG);
    setContentView(R.layout.webview);

    Intent intent = getIntent();
    Uri url = intent.getData();
    // Defaults to false when the launching intent does not carry this extra.
    mFinishActivityOnActionSuccess = intent.getBooleanExtra(EXTRA_FINISH_ACTIVITY_ONACTIONSUCCESS, false);

    // Display back arrow at the top left.
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayShowHomeEnabled(true);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeButtonEnabled(true);
      ab.setDisplayShowTitleEnabled(false);
    }

    // Prepare to open web page.
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    // Add an extra header to send the auth token with the page request.
    mExtraHeaders = new HashMap();
    // The map is handed to the loadUrl call below, so the token goes out with that page request.
    mExtraHeaders.put("Authorization", AndroidHelper.getAuthToken());

    mWebView.setWebViewClient(new WebActivityClient(this));

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    // With no URI the WebView stays blank: settings are applied, but nothing loads and neither the
    // progress bar nor a toast appears.
    if (url == null) {
      return;
    }

    // Both the app-level permission and live connectivity must pass. If either fails, the
    // no-network toast is shown and nothing loads.
    if (AndroidHelper.isNetworkAllowed() && AndroidHelper.isNetworkAvailable(gConnectivityManager)) {
      mWebView.loadUrl(url.toString(), mExtraHeaders);
      // The layout may not contain a progress view, so it is null-checked before being shown.
      if (mProgress != null) {
        mProgress.setVisibility(View.VISIBLE);
      }
    }
    else {
      Toast.makeText(this, R.string.err_no_network, Toast.LENGTH_LONG).show();
    }

  } // onCreate

  /**
   * Returning true reports that the Up navigation was handled once finish() has closed the
   * activity.
   */
  @Override
  public boolean onSupportNavigateUp() {

    // Exit when the top-left icon gets pressed.
    finish();
    return true;

  } // onSupportNavigateUp

} // WebViewActivity
