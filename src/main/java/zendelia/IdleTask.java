/*
 * Passes 0 to Token and adds no behaviour of its own.
 */
package zendelia;

/**
 * The token a queue hands out when it has no work.
 */
final class IdleTask extends Token {

    IdleTask() {
        super(0);
    }
}
