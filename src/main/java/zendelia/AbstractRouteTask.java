/*
 * Abstract BaseRouteTask subclass, package-private, adding no members of its own.
 */
package zendelia;

abstract class AbstractRouteTask extends BaseRouteTask {
}
