package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Represents an HTTP request.
 */
public interface HttpRequest {

    /**
     * Performs the HTTP request.
     */
    void execute() throws IOException;

    /**
     * Gets the response from this request (if any).
     */
    String getResponse();
    
    /**
     * Gets the response code from this request.
     * @return the response code
     */
    int getResponseCode();
    /**
     * Adds an HTTP header to the request.
     * @param key the header name
     * @param value the header value
     */
    void addHeader(String key, String value);

    /**
     * Adds an HTTP request parameter.
     * @param key the key name
     * @param value the value
     */
    void addParam(String key, Object value);

    /**
     * Sets the HTTP method for this request.
     * @param method the method to use
     */
    void setMethod(@NonNull String method);

    /**
     * Specifies that this request contains sensitive data (eg., credentials).
     * @param sensitive states whether the data is sensitive or not
     */
    void setSensitive(boolean sensitive);
}
