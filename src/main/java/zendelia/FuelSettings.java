/*
 * Mutable holder for a fuel unit code, a price object, a device object, and average and low flags,
 * set and read through plain accessors.
 */
package zendelia;

public final class FuelSettings 
{
	private short fuelUnit;
	
    private PriceInfo category;
	
	private DeviceInfo type;
	
	private boolean average;
	
	private boolean low;
	

	public final void setFuelUnit(String fuelUnit)
	{
		// Maps "G" in any case to 1 and every other value to 2; a null argument throws
		// NullPointerException.
		this.fuelUnit = fuelUnit.equalsIgnoreCase("G") ? (short) 1 : (short) 2;
	}
	
	public final void setType(DeviceInfo type)
	{
		this.type = type;
	}
	
	public final void setCategory(PriceInfo category)
	{
		this.category = category;
	}

	public final PriceInfo getCategory()
	{
		return category;
	}

	public final DeviceInfo getType()
	{
		return type;
	}

	public final short getFuelUnit()
	{
		return fuelUnit;
	}

	public final boolean isAverage()
	{
		return average;
	}

	public final boolean isLow()
	{
		return low;
	}

	public final void setAverage(boolean average)
	{
		this.average = average;
	}

	public final void setLow(boolean low)
	{
		this.low = low;
	}

}
