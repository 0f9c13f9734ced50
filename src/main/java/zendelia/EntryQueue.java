/*
 * First-in, first-out queue of Token entries backed by a Vector. add appends at the back, poll
 * takes from the front and returns null when the queue is empty, and remove drops an entry from
 * any position.
 */
package zendelia;

import java.util.Vector;

class EntryQueue {
    protected Vector entries;

    EntryQueue(int size) {
        entries = new Vector(size);
    }

    void add(Token token) {
        entries.addElement(token);
    }

    Token poll() {
        Token token;
        if (entries.size() == 0) {
            token = null;
        } else {
            token = (Token) entries.elementAt(0);
            entries.removeElementAt(0);
        }
        return token;
    }

    final int size() {
        return entries.size();
    }

    /** Takes an entry out of the queue, wherever it is. */
    final void remove(Object entry) {
        entries.removeElement(entry);
    }
}
