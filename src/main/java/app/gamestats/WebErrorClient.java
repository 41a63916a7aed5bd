/*
 * Reports page load errors in the stats fragment's WebView with a no-network toast and hides the
 * fragment's progress view.
 */
package app.gamestats;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belsanex.shared.R;

public class WebErrorClient extends WebViewClient {
	public WebErrorClient(final GameStatsFragment host) {
		this.host = host;
	}
	
	@Override
	public void onReceivedError(final WebView view, final WebResourceRequest request,
								final WebResourceError error) {
		Toast.makeText(host.getActivity(), R.string.lbl_no_network, Toast.LENGTH_LONG).show();
		
		// Every error gets the same message whatever its cause; the progress view may be null, so
		// it is checked first.
		if (GameStatsFragment.getProgressView(host) != null) {
			GameStatsFragment.getProgressView(host).setVisibility(View.GONE);
		}
	}

	public final GameStatsFragment host;
}
