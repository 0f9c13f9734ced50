/*
 * An immutable pair of non-null code and name strings with value equality, so pairs can serve as
 * hash keys.
 */
package zendelia;

public final class CodeNamePair
{
    private String code;
    private String name;

    public CodeNamePair(String code, String name)
    {
        // Rejecting nulls here lets equals and hashCode dereference both fields without checks.
        if(code == null)
        {
            throw new IllegalArgumentException("code is null");
        }
        if(name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
        this.code = code;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag;
        if(obj == null || !obj.getClass().equals(getClass()))
        {
            flag = false;
        } else
        {
            CodeNamePair codename = (CodeNamePair)obj;
            // Two pairs are equal only when both the code and the name match exactly, case
            // included.
            flag = codename.code.equals(code) && codename.name.equals(name);
        }
        return flag;
    }

    public final String getCode()
    {
        return code;
    }

    public final String getName()
    {
        return name;
    }

    @Override
    public final int hashCode()
    {
        // Mixes both strings' hashes, so pairs that are equal under equals always hash alike.
        return 37 * (code.hashCode() + 296) + name.hashCode();
    }
}
