/*
 * Gathers process-wide static switches that other code reads; they are plain mutable statics, so
 * setting one at run time affects every reader at once.
 */
package zendelia;

/**
 * Build-time switches of the SDK's logging and tracing. All are off in a release build.
 */
public final class Debug {

    public static boolean DEBUG = false;
    public static boolean VERBOSE = false;
    public static boolean enabled = false;
    public static boolean traceEnabled = false;
    public static boolean logEvents = false;
    public static boolean LOG_EVENTS = false;
    public static boolean LOG_TILES = false;
    public static boolean LOG_CACHE_STATE = false;
    public static boolean TRACE_UPLOAD = false;
    public static boolean TRAFFIC_LOGGING = false;

    /** Put in front of every persistent store's name. */
    public static String storePrefix = "";

    /**
     * Private, so the class serves only its static fields and is never instantiated.
     */
    private Debug() {
    }
}
