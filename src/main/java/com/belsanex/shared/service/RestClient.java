package com.belsanex.shared.service;

import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.MessageBuilder;
import app.helper.AndroidHelper;
import app.network.HttpRequest;

import com.belsanex.shared.App;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * A REST client for calling services. Uses the Http library OkHttp.
 *
 */
@Keep()
@Instrumented
public class RestClient implements HttpRequest {
    /**
     * Media type for JSON POST bodies.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The maximum path length.
     * */
    public static final int MAX_PATH_LENGTH = 200;

    public static final Logger LOG = LoggerFactory.getLogger(RestClient.class);

    public final Map<String, Object> params;
    public final Map<String, String> headers;

    /**
     * Always stored in upper case, so method comparisons such as "GET" and "POST" match.
     */
    public String method;

    public final String mUrl;

    // Response data
    public String response;
    public int responseCode;
    public String message;

    /**
     * When set, POST bodies are left out of the request log.
     */
    public boolean isSensitive;

    public RestClient(final String url, String method) {
        mUrl = url;
        this.method = method.toUpperCase(Locale.US);
        this.params = new HashMap<>();
        this.headers = new HashMap<>();
    }

    /**
     * Stores code, message and body in the fields; the body is read once because reading it closes
     * it.
     */
    private void executeRequest(@NonNull Request request) throws IOException {
        Response okHttpResponse;
        final OkHttpClient okHttpClient;

        // Attempt to obtain the correct HTTP client
        try {
            okHttpClient = RoboGuice.getInjector(App.mContext).getInstance(OkHttpClient.class);
            okHttpResponse = okHttpClient.newCall(request).execute();
            this.responseCode = okHttpResponse.code();
            this.message = okHttpResponse.message();

            final ResponseBody body = okHttpResponse.body();
            if(body != null) {
                //The response body can only be consumed once, then it is closed. This means that the response.string() method
                //can only be called once. Calling this method repeatedly fails with an IllegalStateException: closed exception.
                this.response = body.string();
            }
        } catch(InternalError internalError) {
            // Only this shutdown error becomes a 500 with empty text; any other InternalError is
            // thrown again.
            if(internalError.getLocalizedMessage().contains("Thread starting during runtime shutdown")){
                // A rare error that happens during service shutdown. This situation is reported
                // to the consumer as a server error.
                this.responseCode = 500;
                this.message = "";
                this.response = "";
            } else {
                throw internalError;
            }
        } catch (SocketTimeoutException soTimeoutError){
            final String errorMessage = MessageBuilder.start("******REST CLIENT TIMEOUT ERROR****** ").append(soTimeoutError.getLocalizedMessage()).toString();
            LOG.error(errorMessage);
            throw soTimeoutError;
        } catch(IOException err) {
            final String errorMessage = MessageBuilder.start("******REST CLIENT IO ERROR****** ").append(err.getLocalizedMessage()).toString();
            LOG.error(errorMessage, err);
            throw err;
        }
    }

    /**
     * Gets the date format for JSON.
     * <p>
     * On API level 24 and newer the timezone offset specifier X is used, otherwise Z.
     *
     * @return The Json-compatible date format
     */
    public static String getJsonDateFormat() {

        // Z gives offsets such as +0000; X on API 24 and newer gives forms such as Z or +00.
        String jsonDateFormat = "yyyy-MM-dd HH:mm:ss Z";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {
                jsonDateFormat = "yyyy-MM-dd HH:mm:ss X";
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Unknown pattern character 'X'")) {
                    // This Android API does not support proper time zone offset format
                    jsonDateFormat = "yyyy-MM-dd HH:mm:ss Z";
                } else {
                    throw e;
                }
            }
        }

        return jsonDateFormat;
    }

    private void logRequest(@NonNull final String url, @Nullable final String body, @NonNull final Request request, final boolean isSensitive) {
        final StringBuilder requestText = new StringBuilder(512);

        requestText.append(this.method);
        requestText.append(" ");
        requestText.append(url);

        // Dump all the headers
        requestText.append(" Headers { ");
        for (final String headerName : request.headers().names()) {
            requestText.append(headerName);
            requestText.append(":");
            requestText.append(request.headers().get(headerName));
            requestText.append(" ");
        }
        requestText.append("}");

        // Request bodies are only logged for POSTs that are not sensitive; headers are always
        // logged.
        if(! "POST".equals(this.method) || isSensitive) {
            LOG.info(requestText.toString());
        }
        else{
            // On a POST, record the request body
            requestText.append(" Body: ");

            try {
                LOG.debug(requestText.toString() + body);
            } catch(OutOfMemoryError memError) {
                LOG.debug(requestText.toString() + "(too large to log)");
            }
        }
    }

    @Override
    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    @Override
    public void addParam(String key, Object value) {
        this.params.put(key, value);
    }

    /**
     * Add a parameter to the URL. Can be called repeatedly to add more than one parameter
     * @param url The URL to which to add the parameter
     * @param name The name of the URL parameter
     * @param value The value of the URL parameter (if null, the text "null" is added)
     * @return The URL with the parameter added
     */
    public String addUrlParam(@NonNull final String url, @NonNull final String name, @Nullable final Object value) {
        // Use an encoded string if possible
        String encodedValue;

        // A null value is formatted as the text "null", for example "?a=null".
        if(value == null) {
            encodedValue = null;
        } else {
            String sValue = value.toString();
            try {
                // URL-encode the value
                encodedValue = URLEncoder.encode(sValue, "UTF-8");
            } catch (UnsupportedEncodingException err) {
                Log.w("ds.sh.Strings", "encode(): UTF-8 encoding not supported on this device.", err);
                encodedValue = sValue;
            }
        }

        // The first parameter gets "?" and later ones get "&", for example "u?a=1&b=2".
        if (url.contains("?")) {
            return MessageBuilder.start(url)
                    .append(String.format("&%s=%s", name, encodedValue))
                    .toString();
        } else {
            return MessageBuilder.start(url)
                    .append(String.format("?%s=%s", name, encodedValue))
                    .toString();
        }
    }

    @Override
    public void execute() throws IOException {
        // If this is a GET, add any parameters to the URL
        String postJson = null;
        String url = this.mUrl;
        // Parameters go into the query only for GET; a POST sends them as a JSON body.
        if("GET".equals(this.method)) {
            for (Map.Entry<String, Object> pair : this.params.entrySet()) {
                url = addUrlParam(url, pair.getKey(), pair.getValue());
            }
        }

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", AndroidHelper.getSystemInfo());

        // Add the custom headers
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            builder = builder.addHeader(header.getKey(), header.getValue());
        }

        // Another method gets no body and no explicit method.
        if ("POST".equals(this.method)){
            // On a POST, convert the parameters to JSON
            final Gson gson = RoboGuice.getInjector(App.mContext).getInstance(Gson.class);

            try {
                postJson = gson.toJson(this.params);
            } catch(OutOfMemoryError memError) {
                // Could not serialize the request
                LOG.warn("Could not generate JSON; request failed");
                // Out of memory is wrapped as an IOException so callers handle a single failure
                // type.
                throw new IOException("Ran out of memory while generating JSON", memError);
            }

            builder = builder.post(RequestBody.create(JSON, postJson));
        }
        else if("GET".equals(this.method)){
            builder = builder.get();
        }

        Request request = builder.build();
        // Logging happens before sending, so the request is logged even if the call then fails.
        logRequest(url, postJson, request, this.isSensitive);
        executeRequest(request);
    }

    public String getHttpMessage() {
        return this.message;
    }

    @Override
    public String getResponse() {
        return this.response;
    }

    @Override
    public int getResponseCode() {
        return this.responseCode;
    }

    @Override
    public void setMethod(@NonNull String method) {
        this.method = method.toUpperCase(Locale.US);
    }

    @Override
    public void setSensitive(boolean isSensitive) {
        this.isSensitive = isSensitive;
    }
}
