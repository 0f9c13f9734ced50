/*
 * Filter list named "all", seeded with a single user source of 0.
 */
package zendelia;

public final class AllTypeFilter extends FilterList {
	public AllTypeFilter() {
		this.name = "all";
		addUserSource((byte) 0);
	}
}
