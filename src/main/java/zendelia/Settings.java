/*
 * Holds publicly writable static priority bounds of 1 and 7 and a default scale of 3.0.
 */
package zendelia;

final public class Settings {
	public static int MIN_PRIORITY = 1;
	public static int MAX_PRIORITY = 7;	
	public final int getZero() { return 0; }
	public static double defaultScale = 3.0;	
}
