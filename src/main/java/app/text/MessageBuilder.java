/*
 * Static helpers around StringBuilder: start opens a builder with text for further appends, and
 * concat joins any objects with append. A null part therefore comes out as "null".
 */
package app.text;

/**
 * Builds log and error messages from their parts.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    /**
     * @return a builder that starts with the given text, for further appends.
     */
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    /**
     * @return a builder with room for capacity characters that starts with the given text.
     */
    public static StringBuilder start(int capacity, String text) {
        // The capacity only sizes the first buffer; longer text still fits because the builder
        // grows.
        return new StringBuilder(capacity).append(text);
    }

    /**
     * @return the parts joined into one string.
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
