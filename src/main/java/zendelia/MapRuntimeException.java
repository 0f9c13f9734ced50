/*
 * Unchecked exception with an optional message and no behavior beyond RuntimeException.
 */
package zendelia;

public final class MapRuntimeException extends RuntimeException
{

	public MapRuntimeException()
	{
	}

	public MapRuntimeException(String message)
	{
		super(message);
	}
}
