/*
 * Adds nothing to StubBase: it declares no members of its own.
 */
package zendelia;

final class EmptyStub extends StubBase
{
}
