package zendelia;

/**
 * The base of the public search requests.
 */
public abstract class SearchRequestBase extends NetworkRequest {

    /** Starts the search with the given options. */
    public abstract void start(ResourceHolder options);
}
