package zendelia;

import java.util.Vector;

/**
 * Name, place info, phone numbers, categories and attributes of one business; each vector starts
 * with capacity 1 and grows on add.
 */
public class Business
{
    private String name;
    private Vector phoneNumbers = new Vector(1);
    private Vector categories = new Vector(1);
    private long serverModTime;

    // time at which this object was created
    private long createdTime = System.currentTimeMillis();

    private int id;

    private int version;

    // descriptors of the location for the business
    private PlaceQuery placeInfo;

    // key/value attributes
    private Vector attributes = new Vector(1);

    public Business()
    {
        // Starts with a null name and null place info, so equals and hashCode must tolerate both.
        this((String) null, (PlaceQuery) null);
    }


    public Business(String name, PlaceQuery placeInfo)
    {
        this.name = name;
        this.placeInfo = placeInfo;
    }


    /**
     * Get the phone information at specified index.
     * 
     * @param index The index of interested phone number.
     * 
     * @return The PhoneNumber instance.
     * 
     * @throws IndexOutOfBoundsException When the index parameter
     * is does not point to a valid PhoneNumber instance.
     */
    public final PhoneNumber getPhoneNumber(int index) throws IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to size - 1; on an empty vector every index is rejected.
        if (index < 0 || index >= this.phoneNumbers.size())
        {
            throw new IndexOutOfBoundsException("Index out of range");
        }

        return (PhoneNumber) this.phoneNumbers.elementAt(index);
    }


    /**
     * Get the category information at specified index.
     * 
     * @param index The index of interested category.
     * 
     * @return The CodeNamePair instance.
     * 
     * @throws IndexOutOfBoundsException When the index parameter
     * is does not point to a valid CodeNamePair instance.
     */
    public final CodeNamePair getCategory(int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index >= this.categories.size())
        {
            throw new IndexOutOfBoundsException("Index out of range");
        }

        return (CodeNamePair) this.categories.elementAt(index);
    }


    /**
     * Set the phone information at specified index.
     * 
     * @param index The index at which the phone number will be placed.
     * @param phone The new phone number to replace existing one.
     * 
     * @throws IndexOutOfBoundsException When the index parameter
     * is does not point to a valid PhoneNumber instance.
     */
    public final void setPhoneNumber(int index, PhoneNumber phone) throws IndexOutOfBoundsException
    {
        // Only replaces an existing slot and never appends; use addPhoneNumber to grow the list.
        if (index < 0 || index >= this.phoneNumbers.size())
        {
            throw new IndexOutOfBoundsException("Index out of range");
        }

        this.phoneNumbers.setElementAt(phone, index);
    }


    /**
     * Set the category information at specified index.
     * 
     * @param index The index at which the category will be placed.
     * @param category The new category to replace existing one.
     * 
     * @throws IndexOutOfBoundsException When the index parameter
     * is does not point to a valid CodeNamePair instance.
     */
    public final void setCategory(int index, CodeNamePair category) throws IndexOutOfBoundsException
    {
        if (index < 0 || index >= this.categories.size())
        {
            throw new IndexOutOfBoundsException("Index out of range");
        }

        this.categories.setElementAt(category, index);
    }


    /**
     * Add PhoneNumber to the current Business object
     * @param phone the PhoneNumber to be added
     */
    public final void addPhoneNumber(PhoneNumber phone)
    {
        this.phoneNumbers.addElement(phone);
    }


    /**
     * Add Category to the current Business object
     * @param category the Category to be added
     */
    public final void addCategory(CodeNamePair category)
    {
        this.categories.addElement(category);
    }


    /**
     * Add Attribute to the current Business object
     * @param attribute the Attribute to be added
     */
    public final void addAttribute(KeyValueAttribute attribute)
    {
        this.attributes.addElement(attribute);
    }


    /**
     * Copy all fields from the passed-in Business object
     * to the current one. The vectors are shared, not copied.
     *
     * @param anotherBusiness to be copied from       
     */
    public final void copyFrom(Business anotherBusiness)
    {
        // A null argument throws NullPointerException here before any field is copied. Because the
        // vectors are shared, a later clear or add on either object is seen by both.
        this.placeInfo = anotherBusiness.placeInfo;
        this.categories = anotherBusiness.categories;
        this.createdTime = anotherBusiness.createdTime;
        this.id = anotherBusiness.id;
        this.version = anotherBusiness.version;
        this.name = anotherBusiness.name;
        this.phoneNumbers = anotherBusiness.phoneNumbers;
        this.serverModTime = anotherBusiness.serverModTime;
        this.attributes = anotherBusiness.attributes;
    }


    /**
     * Set the place information for the Business.
     * @param place PlaceQuery. 
     */
    public final void setPlaceInfo(PlaceQuery place)
    {
        this.placeInfo = place;
    }


    /**
     * Reset the category array to its initial state, that 
     * no category is contained. After calling this method, 
     * <b>addCategory</b> method can be called to re-add
     * the categories.
     */
    public final void clearCategories()
    {
        // Empties the vector in place, so any Business that copied from this one also loses its
        // categories.
        this.categories.removeAllElements();
    }


    /**
     * Reset the phone number array to its initial state, 
     * that no phone number is contained. After calling this 
     * method, <b>addPhoneNumber</b> method can be called to re-add
     * phone numbers.
     */
    public final void clearPhoneNumbers()
    {
        this.phoneNumbers.removeAllElements();
    }


    /**
     * Compares two object for equality. Two businesses whose place info
     * both have type 5 are equal; otherwise the result is true if and only if
     * the argument is a Business object with the same phone numbers,
     * categories, name and place info.
     *
     * @param objBusiness the object to compare with
     */
    public boolean equals(Object objBusiness)
    {
        boolean isEqual = false;
        Business biz = null;

        // Exact class match: a BusinessEntry never equals a plain Business, even with identical
        // fields.
        if (objBusiness == null || !objBusiness.getClass().equals(this.getClass()))
        {
            return false;
        }

        biz = (Business) objBusiness;

        // Two businesses whose place info both have type 5 are equal without comparing any other
        // field.
        if ((this.placeInfo != null && this.placeInfo.getType() == 5)
                && (biz.placeInfo != null && biz.placeInfo.getType() == 5))
        {
            isEqual = true;
        }
        else if (this.categories.size() != biz.categories.size()
                || this.phoneNumbers.size() != biz.phoneNumbers.size())
        {
            isEqual = false;
        }
        else if (this.name == null && biz.name != null
                || this.name != null && !this.name.equals(biz.name))
        {
            isEqual = false;
        }
        else if (this.placeInfo == null && biz.placeInfo != null
                || this.placeInfo != null && !this.placeInfo.equals(biz.placeInfo))
        {
            isEqual = false;
        }
        else
        {
            // compare contents of each vector
            isEqual = true;

            // Sizes already match, so both vectors can be indexed together. Order matters: the
            // same elements in a different order are not equal. Attributes, id, version and times
            // are never compared.
            int size = this.categories.size();

            for (int i = 0; i < size; i++)
            {
                if (!this.categories.elementAt(i).equals(biz.categories
                        .elementAt(i)))
                {
                    isEqual = false;

                    return isEqual;
                }
            }

            size = this.phoneNumbers.size();

            for (int i = 0; i < size; i++)
            {
                if (!this.phoneNumbers.elementAt(i).equals(biz.phoneNumbers
                        .elementAt(i)))
                {
                    isEqual = false;

                    return isEqual;
                }
            }

            isEqual = true;
        }

        return isEqual;
    }


    /**
     * Get the number of category.
     * 
     * @return The number of available category.
     */
    public final int getCategoriesCount()
    {
        return this.categories.size();
    }


    /**
     * Get the name of the business.
     * @return name.
     */
    public final String getName()
    {
        return this.name;
    }


    /**
     * Get the number of available phone numbers.
     * 
     * @return The number of available phone numbers.
     */
    public final int getPhoneNumberCount()
    {
        return this.phoneNumbers.size();
    }


    /**
     * Provide a hash code based on the business name,
     * place info, categories and phone information.
     *
     * @return hashCode the hash code
     */
    public int hashCode()
    {
        // With every field null or empty: 5 * 37 = 185, then 185 * 37 = 6845 for the missing
        // place, 6845 * 37 + 0 = 253265 for no categories, and 253265 * 37 + 0 = 9370805 for no
        // phones. Int overflow wraps silently.
        int PRIME = 37;
        int prime2 = 5;

        int hashCode = prime2 * PRIME;

        // Businesses whose place info has type 5 are all equal, so they share one hash code.
        if (this.placeInfo != null && this.placeInfo.getType() == 5)
        {
            return hashCode;
        }

        if (this.name != null)
        {
            // The name is added without first multiplying by PRIME.
            hashCode += this.name.hashCode();
        }

        if (this.placeInfo != null)
        {
            hashCode = hashCode * PRIME + this.placeInfo.hashCode();
        }
        else
        {
            hashCode = hashCode * PRIME;
        }

        // Each list size is mixed in before its elements, so where an element sits changes the
        // hash.
        hashCode = hashCode * PRIME + this.categories.size();

        for (int i = 0, size = this.categories.size(); i < size; i++)
        {
            hashCode = hashCode * PRIME +
                    ((this.categories.elementAt(i))).hashCode();
        }

        hashCode = hashCode * PRIME + this.phoneNumbers.size();

        for (int i = 0, size = this.phoneNumbers.size(); i < size; i++)
        {
            hashCode = hashCode * PRIME +
                    ((this.phoneNumbers.elementAt(i))).hashCode();
        }

        return hashCode;
    }


    /**
     * Set the id for this entry.
     * 
     * @param uid The id assigned to this entry. 
     */
    public final void setId(int uid)
    {
        this.id = uid;
    }


    /**
     * Set the name for the business.
     * @param bizName The name of the business.
     */
    public final void setName(String bizName)
    {
        this.name = bizName;
    }


    /**
     * Set the last modified time on server.
     * @param serverModTime last modified time on server.
     */
    public final void setServerModTime(long serverModTime)
    {
        this.serverModTime = serverModTime;
    }


    /**
     * Get the place information for the Business.
     *
     * @return placeInfo the PlaceQuery
     */
    public final PlaceQuery getPlaceInfo()
    {
        return this.placeInfo;
    }
}
