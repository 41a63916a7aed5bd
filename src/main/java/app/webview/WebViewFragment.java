package app.webview;

import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Fragment holding a WebView that it hides once its view is destroyed and frees in onDestroy.
 */
@Instrumented
public class WebViewFragment extends Fragment implements TraceFieldInterface {

    public  Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    public WebView webView;

    public boolean viewActive;

    public WebViewFragment() {

    }

    /**
     * Retrieves the internal {@code WebView} reference for use, or null if
     * the view is not active.
     *
     * @return The underlying {@code WebView} control.
     */
    @Nullable
    public WebView getWebView() {
        // The WebView is returned only while the view is active.
        return viewActive ? webView : null;
    }

    @Override
    public void onDestroy() {
        // destroy releases the WebView; the field is cleared so it is not used or destroyed twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        viewActive = false;
        super.onDestroyView();
    }

}
