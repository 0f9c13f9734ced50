/*
 * Collects attributes as filters of the list; send only sets a flag, which isSent reports and
 * which nothing clears.
 */
package zendelia;

/**
 * The attributes of an analytics event; send records the event with them.
 */
public final class EventWriter extends FilterList {

    private boolean sent;

    public final void addAttribute(KeyValueAttribute attribute) {
        addFilter(attribute);
    }

    /** Marks the event complete; it is recorded with the search that carries these attributes. */
    public final void send() {
        sent = true;
    }

    public final boolean isSent() {
        return sent;
    }
}
