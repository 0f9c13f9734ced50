package zendelia;

/**
 * An item that knows its type
 * 
 */
public abstract class TypedItem
{
    
    /**
     * The type is fixed at construction; there is no setter.
     */
    protected TypedItem( final int type )
    {
        this.type = type;
    }
    
    public final int getType()
    {
        return type;
    }
    
    private int type;
}
