/*
 * Built from a road TreeNode: it collects the node's polyline children and reads its big-endian
 * "priority" attribute. Instances are then ordered by ascending priority through compare.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Vector;

public final class  RoadPriorityComparator implements ItemComparator
{
    private Vector polylines;
    private int priority;

    /**
     * Leaves priority at 0 and polylines null.
     */
    public RoadPriorityComparator() {
    }

    public RoadPriorityComparator(TreeNode node){
        String name = node.getName();
        if(name.equals("road-limited-access") || name.equals("road-arterial") ||
                name.equals("road-local") || name.equals("road-terminal") ||
                name.equals("road-rotary") || name.equals("road-ramp") ||
                name.equals("road-bridge") || name.equals("road-tunnel") ||
                name.equals("road-skyway") || name.equals("road-ferry") ||
                name.equals("road-unpaved"));
        FieldCodec.readString(node, "label");
        Enumeration enumeration1 = node.getChildren();
        polylines = new Vector();
        // Walks every child once; names are matched ignoring case, and children with any other
        // name are skipped.
        do{
            if(!enumeration1.hasMoreElements())
				break;
            TreeNode treenode1 = (TreeNode)enumeration1.nextElement();
            // Packed polylines become ByteLookupTable entries and plain ones become RouteShape
            // entries, both built from the child's "value" attribute.
            if(treenode1.getName().equalsIgnoreCase("polyline-pack"))
                polylines.addElement(new ByteLookupTable(treenode1.getAttribute("value")));
            else
            if(treenode1.getName().equalsIgnoreCase("poly-line"))
                polylines.addElement(new RouteShape(treenode1.getAttribute("value")));
        } while(true);
        // The long read from the attribute is narrowed to int by the cast.
        priority = (int)TileMapRequest.readLong(node, "priority");
        TileMapRequest.readLong(node, "lanes");
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        // Both arguments must be RoadPriorityComparator instances. For priorities 3 and 5 the
        // result is -1, so the lower priority sorts first.
        RoadPriorityComparator roadcomparator = (RoadPriorityComparator)obj;
        RoadPriorityComparator roadcomparator1 = (RoadPriorityComparator)obj1;
        int i;
        if(roadcomparator.priority < roadcomparator1.priority)
            i = -1;
        else
        if(roadcomparator.priority == roadcomparator1.priority)
            i = 0;
        else
            i = 1;
        return i;
    }
}
