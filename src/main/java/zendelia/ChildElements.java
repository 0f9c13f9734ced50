/*
 * Static helpers look up a uniquely named child of a TreeNode. An instance wraps an
 * OffScreenBuffer and forwards onInvalidate to its invalidate method; OffScreenBuffer registers
 * such an instance as a listener on its map view.
 */
package zendelia;

import java.util.Enumeration;

public class ChildElements {
    final OffScreenBuffer offScreenBuffer;

    /**
     * Walks every matching child. No match gives null, exactly one match is returned, and a second
     * match throws IllegalArgumentException, so a duplicate name is never silently resolved.
     */
    public static TreeNode getChild(TreeNode node, String name)
    {
        Enumeration children = node.childrenNamed(name);
        TreeNode found = null;
        while(children.hasMoreElements()) {
            TreeNode child = (TreeNode)children.nextElement();
            if(found != null)
                throw new IllegalArgumentException((new StringBuilder()).append("more than one child called ").append(name).toString());
            found = child;
        }

        return found;
    }

    /**
     * Like getChild, but absence becomes a MissingChildException; a duplicate name still throws
     * IllegalArgumentException.
     */
    public static TreeNode requireChild(TreeNode node, String name)
    {
        TreeNode child = getChild(node, name);
        if(child == null)
            throw new MissingChildException(name);
        else
            return child;
    }

    /**
     * This can also throw when the name occurs more than once, because it goes through getChild.
     */
    public static boolean hasChild(TreeNode node, String name)
    {
        boolean flag;
        if(getChild(node, name) != null)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public void onInvalidate() {
        offScreenBuffer.invalidate();
    }

    public ChildElements() {
        offScreenBuffer = null;
    }

    ChildElements(OffScreenBuffer offScreenBuffer) {
        this.offScreenBuffer = offScreenBuffer;
    }
}
