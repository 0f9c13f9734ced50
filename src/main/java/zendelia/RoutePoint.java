/*
 * Builds a route point from a TreeNode. The tx, ty and tz values are read as longs and narrowed to
 * int. The node's children are then sorted by name prefix: children starting with "road-" become
 * road entries, those starting with "area-" become AreaFeatures, and all others are skipped. After
 * every child is collected, the roads are heap-sorted with a RoadPriorityComparator, and flags
 * starts at 0.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Vector;

public final class RoutePoint {
    public long time;
    public int posX;
    public int posY;
    public int posZ;
    private Vector roads;
    private Vector areas;
    public int flags;

    public RoutePoint(final TreeNode treeNode) {
        this.posX = (int)TileMapRequest.readLong(treeNode, "tx");
        this.posY = (int)TileMapRequest.readLong(treeNode, "ty");
        this.posZ = (int)TileMapRequest.readLong(treeNode, "tz");
        final Enumeration children = treeNode.getChildren();
        this.roads = new Vector();
        this.areas = new Vector();
        while (children.hasMoreElements()) {
            final TreeNode treeNode2 = (TreeNode)children.nextElement();
            if (treeNode2.getName().startsWith("road-")) {
                this.roads.addElement(new RoadPriorityComparator(treeNode2));
            }
            else {
                if (!treeNode2.getName().startsWith("area-")) {
                    continue;
                }
                this.areas.addElement(new AreaFeature(treeNode2));
            }
        }
        HeapSorter2.sort(this.roads, new RoadPriorityComparator());
        this.flags = 0;
    }
}
