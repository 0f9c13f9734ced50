/*
 * Plain holder of an event's presentation fields. PBSerialisor writes and reads them in the order
 * headline, desc, iconUrl, layout, and equality covers all four.
 */
package com.valtevo.me.shared.events;

/**
 * How an event is shown: headline, description, icon and layout.
 */
public class EventPresentation {

    private String headline;
    private String desc;
    private String iconUrl;
    private byte layout;

    public String getHeadline() {
        return this.headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public byte getLayout() {
        return this.layout;
    }

    public void setLayout(byte layout) {
        this.layout = layout;
    }

    @Override
    public int hashCode() {
        // Null strings count as 0; e.g. all three null with layout 2 gives 31, 961, 29791, then
        // 31*29791+2 = 923523.
        int result = 31 + ((this.headline == null) ? 0 : this.headline.hashCode());
        result = 31 * result + ((this.desc == null) ? 0 : this.desc.hashCode());
        result = 31 * result + ((this.iconUrl == null) ? 0 : this.iconUrl.hashCode());
        return 31 * result + this.layout;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof rather than a class check, so a subclass instance can compare equal.
        if (!(obj instanceof EventPresentation)) {
            return false;
        }
        EventPresentation other = (EventPresentation) obj;
        return eq(this.headline, other.headline) && eq(this.desc, other.desc) && eq(this.iconUrl, other.iconUrl)
                && this.layout == other.layout;
    }

    private static boolean eq(Object a, Object b) {
        // Null-aware equals: two nulls match, a null and a non-null do not.
        return (a == null) ? b == null : (b != null && a.equals(b));
    }
}
