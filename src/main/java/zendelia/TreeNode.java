/*
 * An abstract tree node with a name, named byte-array attributes and ordered children, whose
 * storage and navigation subclasses supply. This class adds an attribute existence test, a child
 * enumeration filtered by name and an indented text dump. toString walks the subtree depth first,
 * decodes known attribute names as numbers and replaces non-printable characters.
 */
package zendelia;

import java.util.Enumeration;

public abstract class TreeNode {
    public abstract TreeNode getChild(int i) throws IndexOutOfBoundsException;

    public abstract int getChildCount();

    public abstract String getName();

    public abstract TreeNode getParent();

    public abstract Enumeration getAttributeNames();

    public abstract byte[] getAttribute(String str);

    public abstract Enumeration getChildren();

    /**
     * Relies on getAttribute throwing EntryNotFoundException for an absent name; the returned
     * value is discarded.
     */
    public boolean hasAttribute(String a) {
        try {
            getAttribute(a);
            return true;
        } catch (EntryNotFoundException e) {
            return false;
        }
    }

    /**
     * Children are read lazily, and next skips until a child's name equals name; a null name
     * throws NullPointerException. Once the children run out, the underlying nextElement call
     * signals the end, which for a standard Enumeration is NoSuchElementException.
     */
    public final Enumeration childrenNamed(final String name) {
        final TreeNode owner = this;
        return new FilteredEnumeration() {
            private Enumeration children;

            {
                this.children = owner.getChildren();
            }

            @Override
            protected final Object next() {
                TreeNode c;
                do {
                    c = (TreeNode) this.children.nextElement();
                } while (!name.equals(c.getName()));
                return c;
            }
        };
    }

    public abstract void clear();

    /**
     * By default reset only delegates to clear.
     */
    public void reset() {
        clear();
    }

    /**
     * Each node line is indented by depth spaces and its children one space more. For a node with
     * children, the closing parenthesis gets the same indent on its own line.
     */
    private String toString(int depth) {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while (i < depth) {
            buf.append(" ");
            i++;
        }
        buf.append("(");
        buf.append(getName());
        buf.append(" (");
        Enumeration attrNames = getAttributeNames();
        while (attrNames.hasMoreElements()) {
            String curName = (String) attrNames.nextElement();
            buf.append(curName).append("=");
            byte[] value = getAttribute(curName);
            // Values over 64 bytes print in full as signed decimal bytes only for route-id and
            // alt-route-id; other long values show only their length.
            if (value.length > 64) {
                if (curName.equalsIgnoreCase("route-id") || curName.equalsIgnoreCase("alt-route-id")) {
                    StringBuffer sb = new StringBuffer();
                    i = 0;
                    while (i < value.length) {
                        sb.append(value[i]).append(" ");
                        i++;
                    }
                    buf.append(sb);
                } else {
                    buf.append("... " + value.length + " bytes ...");
                }
            } else if (value.length == 8 && (curName.equals("free-flow-speed") || curName.equals("speed"))) {
                // An 8-byte free-flow-speed or speed is decoded as a double.
                buf.append(String.valueOf(CountryInfo.getDouble(this, curName)));
            } else if (value.length < 8 && (curName.equals("age") || curName.equals("type"))) {
                // age and type shorter than 8 bytes are read as an integer.
                buf.append(String.valueOf(TileMapRequest.readLong(this, curName)));
            } else if (curName.equalsIgnoreCase("tx") || curName.equalsIgnoreCase("ty") || curName.equalsIgnoreCase("tz") || curName.equalsIgnoreCase("priority") || curName.equalsIgnoreCase("max-priority") || curName.equalsIgnoreCase("min-priority") || curName.equalsIgnoreCase("passes") || curName.equalsIgnoreCase("lanes")) {
                // These names are read as integers whatever their length, up to 64 bytes.
                buf.append(String.valueOf(TileMapRequest.readLong(this, curName)));
            } else if (curName.equalsIgnoreCase("min-scale")) {
                // min-scale is decoded as a float.
                buf.append(String.valueOf(LogChannel.readFloat(this, curName)));
            } else {
                // Any other value is turned into text with the platform's default charset.
                buf.append(new String(value));
            }
            if (attrNames.hasMoreElements()) {
                buf.append(", ");
            }
        }
        buf.append(")");
        if (getChildCount() > 0) {
            buf.append("\n");
            Enumeration children = getChildren();
            while (children.hasMoreElements()) {
                buf.append(((TreeNode) children.nextElement()).toString(depth + 1));
            }
            i = 0;
            while (i < depth) {
                buf.append(" ");
                i++;
            }
        }
        buf.append(")\n");
        // replace non-printable characters
        for (i = 0; i < buf.length(); i++) {
            // Anything outside ASCII space to tilde, except newline and tab, becomes a dot; each
            // level repeats this over its children's text.
            char cc = buf.charAt(i);
            if (!((' ' <= cc && cc <= '~') || cc == '\n' || cc == '\t')) {
                buf.setCharAt(i, '.');
            }
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        // The root starts at depth 0, with no indent.
        return toString(0);
    }
}
