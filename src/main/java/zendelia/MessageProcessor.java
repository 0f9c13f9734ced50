package zendelia;

/**
 * A handler of the commands that arrive by SMS.
 */
public class MessageProcessor {
}
