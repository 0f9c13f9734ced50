package zendelia;

/**
 * The base of the placeholder objects the SDK hands out where a result has no content.
 */
public class StubBase {
}
