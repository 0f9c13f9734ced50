package zendelia;

/**
 * The no-argument constructor leaves position null and accuracy 0; the third argument of the other
 * constructor is ignored.
 */
public class PositionFix 
{
	private GeoPoint2 position;	// point representing the longitude and latitude of the fix
	private int accuracy;		// Accuracy of this PositionFix
	
	/**
	 * Constructs an empty PositionFix object.
	 */
	public PositionFix()
	{
		
	}
	
	/**
	 * Constructs a PositionFix object
	 * 
	 * @param pos   point indicating the longitude and latitude of the fix
	 * @param acc   Accuracy of this fix
	 * @param dummy not used
	 */
	public PositionFix(GeoPoint2 pos, int acc, String dummy)
	{
		position = pos;
		accuracy = acc;
	}
	
	/**
	 * Get the position represented by this fix.
	 * 
	 * @return point indicating the position of the fix
	 */
	public final GeoPoint2 getPosition()
	{
		return position;
	}	
	
	
	/**
	 * Get the accuracy of this fix.
	 * 
	 * @return the accuracy of this fix.
	 */
	public final int getAccuracy()
	{
		return accuracy;
	}
}
