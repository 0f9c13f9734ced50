package zendelia;

/**
 * Shared <code>Boolean</code> instances for true and false.
 */
public interface BooleanConstants
{
	/**
	 * These are separate instances from Boolean.TRUE and Boolean.FALSE, so compare them with
	 * equals, not ==.
	 */
	public static final Boolean TRUE = new Boolean(true);
	public static final Boolean FALSE = new Boolean(false);
}
