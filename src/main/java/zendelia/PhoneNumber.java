package zendelia;

/**
 * Type 0 to 4 maps to a name in getTypeName. Country code, area code and number are stored after
 * FormatUtil.extractDigits.
 */
public final class PhoneNumber
{
    private int type;
    private String countryCode;
    private String areaCode;
    private String number;

    /**
     * 
     *
     * @param type an integer between 0-4
     * @param countryCode
     * @param areaCode
     * @param number
     */
    public PhoneNumber(int type, String countryCode, String areaCode, String number)
    {
        // Type is range-checked as in set. A null country code or area code becomes "" before
        // extraction; number is passed on as given.
        if (type < 0 || type > 4)
        {
            throw new IllegalArgumentException("type is not valid");
        }

        this.type = type;
        this.countryCode = FormatUtil.extractDigits(countryCode == null ? "" : countryCode);
        this.areaCode = FormatUtil.extractDigits(areaCode == null ? "" : areaCode);
        this.number = FormatUtil.extractDigits(number);
    }


    /**
     * Compares two PhoneNumber for equality
     * @param obj
     * @return true if two PhoneNumber represent the same Object,
     *         false otherwise
     */
    public final boolean equals(Object obj)
    {
        // Exact class match, then type, then each field in turn; a null field equals only another
        // null.
        if (obj == null || !obj.getClass().equals(this.getClass()))
        {
            return false;
        }

        PhoneNumber phone = (PhoneNumber) obj;

        if (this.type != phone.type)
        {
            return false;
        }
        else if ((this.countryCode == null && phone.countryCode != null)
                || (this.countryCode != null && phone.countryCode == null)
                || (this.countryCode != null && phone.countryCode != null) && !this.countryCode.equals(phone.countryCode))
        {
            return false;
        }
        else if ((this.areaCode == null && phone.areaCode != null)
                || (this.areaCode != null && phone.areaCode == null)
                || (this.areaCode != null && phone.areaCode != null) && !this.areaCode.equals(phone.areaCode))
        {
            return false;
        }
        else if ((this.number == null && phone.number != null)
                || (this.number != null && phone.number == null)
                || this.number != null && phone.number != null && !this.number.equals(phone.number))
        {
            return false;
        }

        return true;
    }


    /**
     * Get the area code of this phone number.
     *
     * @return area code as <code>String</code>
     */
    public final String getAreaCode()
    {
        return this.areaCode;
    }


    /**
     * Get the type of this Phone number.
     *
     * @return the type name as <code>String</code>
     */
    public final String getTypeName()
    {
        // Returns null for any type outside 0 to 4, which setType can store.
        String typeName = null;

        switch (this.type)
        {
            case 0:
                typeName = "primary";
                break;

            case 1:
                typeName = "secondary";
                break;

            case 2:
                typeName = "national";
                break;

            case 3:
                typeName = "mobile";
                break;

            case 4:
                typeName = "fax";
                break;

            default:
                break;
        }

        return typeName;
    }


    /**
     * Get the country code of this phone number.
     *
     * @return country_code as <code>String</code>
     */
    public final String getCountryCode()
    {
        return this.countryCode;
    }


    /**
     * Get number of this phone.
     *
     * @return number as <code>String</code>.
     */
    public final String getNumber()
    {
        return this.number;
    }


    /**
     * Get type of this phone.
     *
     * @return type 
     */
    public final int getType()
    {
        return this.type;
    }


    /**
     * Returns a hash code based on the type, country code,
     * area code and number.
     *
     * @return hashcode representing this phone number
     */
    public final int hashCode()
    {
        int PRIME = 37;

        // For type 0 with all fields empty or null: 11 * 37 = 407, then 407 * 37 = 15059, 15059 *
        // 37 = 557183, 557183 * 37 = 20615771. An empty string hashes to 0, so it gives the same
        // value as null.
        int hashCode = 11 * PRIME;
        hashCode += this.type;

        if (this.countryCode != null)
        {
            hashCode = hashCode * PRIME + this.countryCode.hashCode();
        }
        else
        {
            hashCode = hashCode * PRIME;
        }

        if (this.areaCode != null)
        {
            hashCode = hashCode * PRIME + this.areaCode.hashCode();
        }
        else
        {
            hashCode = hashCode * PRIME;
        }

        if (this.number != null)
        {
            hashCode = hashCode * PRIME + this.number.hashCode();
        }
        else
        {
            hashCode = hashCode * PRIME;
        }

        return hashCode;
    }


    /**
     * Sets the value for a PhoneNumber object.
     * 
     * <p>
     * <b>Note:</b> If an IllegalArgumentException is thrown the
     * stored phone number values remain intact.
     *
     * @param type type of phone to be stored in PhoneNumber data structure.
     * @param countryCode country code of the phone number to be stored in PhoneNumber data structure.
     * @param areaCode area or city code of the phone number to be stored in PhoneNumber data structure.
     * @param number phone number to be stored in PhoneNumber data structure.
     *
     * @throws IllegalArgumentException if the type is invalid or the number is null or empty
     */
    public final void set(int type, String countryCode, String areaCode, String number)
    {
        if (type < 0 || type > 4)
        {
            throw new IllegalArgumentException("type is not valid");
        }

        // All checks run before any field is written, which keeps the old values when one fails.
        if (number == null)
        {
            throw new IllegalArgumentException("number is null");
        }

        if (number.length() == 0)
        {
            throw new IllegalArgumentException("number is empty");
        }

        this.type = type;
        this.countryCode = FormatUtil.extractDigits(countryCode == null ? "" : countryCode);
        this.areaCode = FormatUtil.extractDigits(areaCode == null ? "" : areaCode);
        this.number = FormatUtil.extractDigits(number);
    }


    /**
     * Set type of this phone.
     *
     * @param type type 
     */
    public final void setType(int type)
    {
        // No range check here, unlike the constructor and set.
        this.type = type;
    }


    /**
     * Get String representation of the PhoneNumber Object.
     * @return phoneNumber as String
     */
    public final String toString()
    {
        // Stored country "1", area "" and number "5551234567" give "+1 555-123-4567". Stored
        // country "1", area "650" and number "5551234" give "+1 650-555-1234".
        StringBuffer phone = new StringBuffer();

        if (this.countryCode != null && this.countryCode.length() > 0)
        {
            phone.append('+');
            phone.append(this.countryCode);
            phone.append(' ');
        }

        if (this.areaCode != null && this.areaCode.length() > 0)
        {
            phone.append(this.areaCode);
            phone.append('-');
        }

        if (this.number != null)
        {
            if (this.number.length() > 3)
            {
                phone.append(this.number.substring(0, 3));
                phone.append('-');

                // The last part is split into two groups only when there is no area code.
                if (this.number.substring(3).length() > 3
                        && (this.areaCode.equals("") || this.areaCode == null))
                {
                    phone.append(this.number.substring(3, 6));
                    phone.append('-');
                    phone.append(this.number.substring(6));
                }
                else
                {
                    phone.append(this.number.substring(3));
                }
            }
            else
            {
                phone.append(this.number);
            }
        }

        return phone.toString();
    }
}
