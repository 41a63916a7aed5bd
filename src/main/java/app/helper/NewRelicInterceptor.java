/*
 * OkHttp interceptor that adds the New Relic cross-process ID header to requests for the sync API
 * host. It then reports each completed call to New Relic with its URL, method, status, timing and
 * body sizes. Requests to other hosts, or made while the agent has no ID, are sent unchanged but
 * are still reported.
 */
package app.helper;

import com.newrelic.agent.android.Agent;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Instrumented
public class NewRelicInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request orig = chain.request();
        Request.Builder newReq = null;

        // Add the cross process ID to requests for the service host
        if (orig.url().host().contains("sync-api.example"))
        {
            String crossProcessID = Agent.getCrossProcessId();
            if (crossProcessID != null)
            {
                newReq = orig.newBuilder().addHeader("X-NewRelic-ID", crossProcessID);
            }
        }

        if (newReq != null)
        {
            orig = OkHttp3Instrumentation.build(newReq);
        }

        Response response = chain.proceed(orig);
        if (response == null)
            return null;

        // Either contentLength() can be -1 when the size is unknown; a missing body is reported as
        // 0.
        RequestBody reqBody = orig.body();
        ResponseBody resBody = response.body();
        NewRelic.noticeHttpTransaction(orig.url().toString(),
                orig.method(), response.code(),
                response.sentRequestAtMillis(),
                response.receivedResponseAtMillis(),
                reqBody == null ? 0 : reqBody.contentLength(),
                resBody == null ? 0 : resBody.contentLength(),
                null);
        return response;
    }
}
