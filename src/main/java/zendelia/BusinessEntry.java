/*
 * Business subtype that adds no members of its own.
 */
package zendelia;

public final class BusinessEntry extends Business
{
}
