package zendelia;

/**
 * Holds an id fixed at construction. The package-private constructor limits subclasses to this
 * package.
 */
public abstract class KeyedEntry
{
    private int id;

    /**
     * Package-private constructor.
     * @param uid the id for this entry
     */
    KeyedEntry(int uid)
    {
        this.id = uid;
    }

    /**
     * Get the id assigned to this entry.
     * @return this entry's id
     */
    public final int getId()
    {
        return this.id;
    }

}
