/*
 * A Token built with the value zero.
 */
package zendelia;

public final class EmptyResult extends Token {
    protected EmptyResult() {
        super(0);
    }
}
