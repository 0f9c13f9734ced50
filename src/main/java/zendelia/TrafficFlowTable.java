/*
 * Parses traffic-flow-item children into flows keyed by location, stamping each with the table's
 * age and type. Tables compare by type, then age, and merge copies in only locations not already
 * present.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TrafficFlowTable {
	private int age = 0;
	private int type = 0;
	private Hashtable flows;

	public TrafficFlowTable(TreeNode paramTreeNode) {

		// Type is read only when age exists; without age, both stay 0.
		if (paramTreeNode.hasAttribute("age")) {
			this.age = ((int) TileMapRequest.readLong(paramTreeNode, "age"));
			this.type = ((int) TileMapRequest.readLong(paramTreeNode, "type"));
		}
		this.flows = new Hashtable();
		Enumeration localEnumeration = paramTreeNode.childrenNamed("traffic-flow-item");
		if ((localEnumeration != null) && (localEnumeration.hasMoreElements())) {
			while (localEnumeration.hasMoreElements()) {
				TreeNode localTreeNode = (TreeNode) localEnumeration.nextElement();
				TrafficFlow localTrafficFlow = new TrafficFlow(localTreeNode, this.age, this.type);
				// A later item with the same location replaces the earlier one.
				this.flows.put(localTrafficFlow.getLocation(), localTrafficFlow);
			}
		}
	}

	/**
	 * Returns null for an unknown location.
	 */
	public final TrafficFlow getFlow(String paramString) {
		return (TrafficFlow) this.flows.get(paramString);
	}

	public final int compareTo(TrafficFlowTable paramTrafficFlowTable) {
		// Type decides first and age only breaks ties, so type 1 with age 9 sorts before type 2
		// with age 0.
		if (this.type < paramTrafficFlowTable.type) return -1;
		if (this.type > paramTrafficFlowTable.type) return 1;
		if (this.age < paramTrafficFlowTable.age) return -1;
		if (this.age > paramTrafficFlowTable.age) return 1;
		return 0;
	}

	public final void merge(TrafficFlowTable paramTrafficFlowTable) {
		// Existing entries win: when both tables hold a location, this table's flow is kept, and
		// the other table is left unchanged.
		Enumeration localEnumeration = paramTrafficFlowTable.flows.keys();
		while (localEnumeration.hasMoreElements()) {
			Object localObject = localEnumeration.nextElement();
			if (this.flows.containsKey(localObject)) continue;
			this.flows.put(localObject, paramTrafficFlowTable.flows.get(localObject));
		}
	}
}
