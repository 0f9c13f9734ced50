/*
 * Lets callers test a TypedEvent and get true when it is selected.
 */
package zendelia;

public interface ItemMatcher
{
	public abstract boolean matches(TypedEvent typedevent);
}
