/*
 * Holds an integer code that the package-private constructor sets.
 */
package zendelia;

public class Token
{
    int code;

    Token(int type)
    {
        code = type;
    }
}
