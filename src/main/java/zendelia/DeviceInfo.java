package zendelia;

/**
 *<b>The DeviceInfo Class is used to hold device details.</b>
 */

public final class DeviceInfo
{
  /**
   * All three fields start null and are stored as given. The getters return null until the
   * matching setter has run.
   */
  private String brandName;
  private String typeName;
  private String typeCode;

  /**
   * Set the Device Brand Name.
   */
  public final void setBrandName(String b)
  {
    brandName = b;
  }

  /**
   * Set the Device Type Name.
   */
  public final void setTypeName(String n)
  {
    typeName = n;
  }

  /**
   * Set the Device Type Code.
   */
  public final void setTypeCode(String c)
  {
    typeCode = c;
  }

  /**
   * Get the Device Brand Name.
   * @return brand name or null
   */
  public final String getBrandName()
  {
    return brandName;
  }

  /**
   * Get the Device Type Code.
   * @return device type code or null
   */
  public final String getTypeCode()
  {
    return typeCode;
  }

  /**
   * Get the Device Type Name
   * @return device type name or null
   */
  public final String getTypeName()
  {
    return typeName;
  }
}
