package zendelia;

/**
 * The flags of a packed document do not describe a tree.
 */
public class MalformedTemplateException extends RetryException {
}
