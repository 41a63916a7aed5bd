/*
 * Volley HurlStack that opens each HTTP connection through an OkUrlFactory built once from the
 * given OkHttpClient.Builder.
 */
package app.core;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.HurlStack;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * An HTTP URL connection factory that uses OkHttp.
 */
@Instrumented
public class OkHttpUrlFactory extends HurlStack {
	public OkHttpUrlFactory(@NonNull final OkHttpClient.Builder builder) {
		// The builder is built once here, so later changes to it do not reach this factory.
		this.factory = new OkUrlFactory(builder.build());
	}

	@Override
	public HttpURLConnection createConnection(@NonNull final URL url) {
		final OkUrlFactory urlFactory = this.factory;
		// factory is always assigned in the constructor, so this check holds and connections open
		// through OkHttp3Instrumentation.open.
		if (!(urlFactory instanceof OkUrlFactory)) {
			return urlFactory.open(url);
		}

		return OkHttp3Instrumentation.open(urlFactory, url);
	}

	public final OkUrlFactory factory;
}
