package zendelia;

/**
 * Something a request is started with.
 */
public class RequestEvent {
}
