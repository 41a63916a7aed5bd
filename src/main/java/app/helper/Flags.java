package app.helper;

/**
 * Flag that can be changed at runtime: while it is set, the app skips its own log calls.
 */
public final class Flags
{
    /**
     * Mutable and not volatile; a write on one thread need not be seen at once by others.
     */
    public static boolean quiet;
}
