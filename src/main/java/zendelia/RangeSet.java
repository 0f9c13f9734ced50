/*
 * Keeps integer ranges as (start, end) pairs in a doubly linked list headed by head. add links
 * each new range beside the first stored range it touches at an endpoint, or at the head if none
 * touches. Ranges are never merged or checked for duplicates. elements walks the list through next
 * links from the head, and toString formats it with that walk.
 */
package zendelia;

import java.util.Enumeration;

public final class RangeSet
{
    /**
     * Hands out the nodes themselves, following next links, so callers can read start and end
     * directly. Callers must check hasMoreElements before each nextElement: at the end current is
     * null and nextElement throws NullPointerException.
     */
    private static final class NodeIterator
        implements Enumeration
    {

        private RangeNode current;

        public NodeIterator(RangeNode rangenode)
        {
            current = rangenode;
        }

        @Override
        public final boolean hasMoreElements()
        {
            boolean hasMore;
            if (current != null)
                hasMore = true;
            else
                hasMore = false;
            return hasMore;
        }

        @Override
        public final Object nextElement()
        {
            RangeNode rangenode = current;
            current = current.next;
            return rangenode;
        }
    }

    static final class RangeNode
    {

        int end;
        RangeNode next;
        RangeNode prev;
        int start;

        RangeNode()
        {
        }
    }


    /**
     * Null while the set is empty; otherwise the first node, whose prev is null.
     */
    RangeNode head;

    public RangeSet()
    {
    }

    public final Enumeration<RangeNode> elements()
    {
        NodeIterator nodeiterator = new NodeIterator(head);
        return nodeiterator;
    }

    public final void add(int start, int end)
    {
        RangeNode node = new RangeNode();
        node.start = start;
        node.end = end;
        node.prev = null;
        node.next = null;
        if (head != null)
        {
            // Link the new range next to a range it adjoins, otherwise put it at the head.
            RangeNode current = head;
            // The first node that matches wins. With (5, 10) stored, add(10, 15) meets start ==
            // current.end and goes before (5, 10), becoming the head. add(0, 5) meets end ==
            // current.start and goes after it.
            while (current != null)
            {
                if (start == current.end)
                {
                    RangeNode previous = current.prev;
                    current.prev = node;
                    node.next = current;
                    node.prev = previous;
                    if (previous != null)
                        previous.next = node;
                    if (current == head)
                        head = node;
                    break;
                }
                if (end != current.start)
                {
                    current = current.next;
                    continue;
                }
                RangeNode following = current.next;
                current.next = node;
                node.prev = current;
                node.next = following;
                if (following != null)
                    following.prev = node;
                break;
            }
            // The loop reaches null only when no node matched, because each match breaks out.
            if (current == null)
            {
                node.next = head;
                head.prev = node;
                head = node;
            }
            return;
        }
        head = node;
    }

    @Override
    public final String toString()
    {
        // An empty set gives "". Stored (5, 10) then (10, 15) gives "(5, 10) (10, 15) " with a
        // trailing space.
        StringBuffer stringbuffer = new StringBuffer();
        Enumeration<RangeNode> enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            RangeNode rangenode = enumeration.nextElement();
            stringbuffer.append("(").append(rangenode.start).append(", ").append(rangenode.end).append(") ");
        } while (true);
        return stringbuffer.toString();
    }
}
