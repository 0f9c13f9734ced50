/*
 * Wraps a server ClientUserEvent through CoreResult and adds local state: read and favorite flags,
 * a reception time, a custom service picture and a SocialEventInfo. getContent turns the event's
 * presentation, server content blocks and actions into GUI rows once and caches them; adoptValues
 * drops that cache when new content arrives, and invalidateGuiContentBlocks lets other code do the
 * same. Only the reception date and custom picture are added to the stored form, so the read,
 * favorite and removal-time fields are not written by this class.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.content_core.IPositionCache;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.ISocialInfo;
import com.valtevo.me.client_modules.shared.social.SocialEventInfo;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ContentBlock;
import com.valtevo.me.shared.events.ContentBlockList;
import com.valtevo.me.shared.events.ReviewContentBlock;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.me.shared.events.UrlAction;
import com.valtevo.trax.shared.shape.Coord;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Vector;

/**
 * An event of a service as the GUI sees it, with its read and favorite state and the rows of its
 * detail page.
 */
public class PushEvent extends CoreResult implements IPushEvent {

    /** stored type of a push event */
    public static final short STORAGE_TYPE_PUSH_EVENT = 1;

    private boolean read;
    private boolean favorite;
    private long timeToRemoveFromFavList;
    /**
     * Defaults to the time the object is built; deserialize overwrites it with the stored value.
     */
    private long receptionDate = System.currentTimeMillis();
    private String customServicePic;
    /**
     * One social info per event, shared by the check-in, attend and comment rows so they all see
     * the same state.
     */
    private final SocialEventInfo socialInfo = new SocialEventInfo();
    /**
     * Cached result of getContent; null means the rows are built again on the next call.
     */
    private IContentBlock[] guiContentBlocks;

    public PushEvent(IPositionCache cache) {
        super(cache);
    }

    public PushEvent(ClientUserEvent ue, long subscriptionId, IPositionCache cache) {
        super(ue, subscriptionId, cache);
    }

    @Override
    protected int getType() {
        return STORAGE_TYPE_PUSH_EVENT;
    }

    public String getID() {
        return getId();
    }

    public String getHeadline() {
        return (getPresentation() == null) ? null : getPresentation().getHeadline();
    }

    public long getReceptionDate() {
        return this.receptionDate;
    }

    public void setReceptionDate(long receptionDate) {
        this.receptionDate = receptionDate;
    }

    public String getTimeZone() {
        return extensionValue("tz");
    }

    public Action getOnExecuteAction() {
        return getOnExecute();
    }

    public Action getOnReceiveAction() {
        return getOnReceive();
    }

    public Coord getMapPosition() {
        return (getAnchor() == null) ? null : getAnchor().getPoint();
    }

    public ContentBlockList getContentBlocks() {
        return getContentBlockList();
    }

    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setIsFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getTimeToRemoveFromFavList() {
        return this.timeToRemoveFromFavList;
    }

    public void setTimeToRemoveFromFavList(long timeToRemoveFromFavList) {
        this.timeToRemoveFromFavList = timeToRemoveFromFavList;
    }

    /** the picture of the service a copy of this event came from, or null */
    public String getCustomServicePic() {
        return this.customServicePic;
    }

    public void setCustomServicePic(String customServicePic) {
        this.customServicePic = customServicePic;
    }

    public ISocialInfo getSocialInfo() {
        return this.socialInfo;
    }

    /**
     * The detail rows: text and picture, the server's reviews, one row per web, e-mail or call
     * action, the address, check-in and attend rows for an event with a position, and the
     * comments.
     */
    public synchronized IContentBlock[] getContent() {
        // Built once under this object's lock, so concurrent callers get the same array; later
        // calls return it until invalidateGuiContentBlocks clears it.
        if (this.guiContentBlocks == null) {
            Vector blocks = new Vector();
            String text = (getPresentation() == null) ? null : getPresentation().getDesc();
            // The description wins; only when it is null or empty does a text snippet's text fill
            // in.
            if ((text == null || text.length() == 0) && getContentSnippet() instanceof TextContentSnippet) {
                text = ((TextContentSnippet) getContentSnippet()).getText();
            }
            String icon = (getPresentation() == null) ? null : getPresentation().getIconUrl();
            // The text row is always first, even when the text is null, and has one thumbnail (the
            // presentation icon) or none.
            blocks.addElement(new GuiContentBlock((byte) 3, text,
                    (icon == null || icon.length() == 0) ? new String[0] : new String[] {icon}, null));

            ContentBlock[] serverBlocks = (getContentBlockList() == null) ? null : getContentBlockList().getContentBlocks();
            // Only review blocks of the server's list become rows; every other block kind is
            // skipped here.
            for (int i = 0; serverBlocks != null && i < serverBlocks.length; i++) {
                if (serverBlocks[i] instanceof ReviewContentBlock) {
                    blocks.addElement(new GuiReviewContentBlock((ReviewContentBlock) serverBlocks[i]));
                }
            }

            Action[] actions = Utilities.getActionArray(getOnExecute());
            for (int i = 0; actions != null && i < actions.length; i++) {
                // Each UrlAction learns its position in the whole action array, counting every
                // action, not only URL ones.
                if (actions[i] instanceof UrlAction) {
                    ((UrlAction) actions[i]).setActionIndex(i);
                }
                byte type = actions[i].getActionType();
                // Action types 0 and 8 both become row type 2 and type 5 becomes row type 5; any
                // other action type gets no row.
                if (type == 0 || type == 8) {
                    blocks.addElement(new GuiContentBlock((byte) 2, null, null, actions[i]));
                } else if (type == 5) {
                    blocks.addElement(new GuiContentBlock((byte) 5, null, null, actions[i]));
                }
            }

            // Address, check-in and attend rows need a position, so an event without an anchor has
            // none of them.
            if (getMapPosition() != null) {
                blocks.addElement(new GuiAddressContentBlock());
                blocks.addElement(new GuiCheckinContentBlock(this.socialInfo, this));
                blocks.addElement(new GuiEventContentBlock(this.socialInfo));
            }
            // Example: an event with a description, one review, actions of types 0, 3 and 5, and a
            // position gives eight rows: text, review, action, call, address, check-in, attend,
            // comments.
            blocks.addElement(new GuiCommentContentBlock(this.socialInfo));
            IContentBlock[] ret = new IContentBlock[blocks.size()];
            blocks.copyInto(ret);
            this.guiContentBlocks = ret;
        }
        return this.guiContentBlocks;
    }

    /** makes getContent build the rows again, e.g. after the social info changed */
    public synchronized void invalidateGuiContentBlocks() {
        this.guiContentBlocks = null;
    }

    @Override
    public void adoptValues(ClientUserEvent newUE) {
        super.adoptValues(newUE);
        // New content can change the text, actions or position, so the cached rows are dropped and
        // rebuilt on the next getContent.
        invalidateGuiContentBlocks();
    }

    /** a string value of the extension data (JSON), or null */
    private String extensionValue(String key) {
        // Parses the JSON anew on every call and keeps nothing; a missing key and data that is not
        // valid JSON both give null rather than an exception.
        if (getExtensionData() == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(getExtensionData());
            return o.has(key) ? o.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void serialize(CoreSerialisor s) throws IOException {
        // The superclass's part goes first; deserialize reads in this same order, so a field added
        // here must be added in both places at the same position.
        super.serialize(s);
        s.getOut().writeLong(this.receptionDate);
        s.getPBSerialisor().writeString(this.customServicePic);
    }

    @Override
    public void deserialize(CoreSerialisor s) throws IOException {
        super.deserialize(s);
        this.receptionDate = s.getIn().readLong();
        this.customServicePic = s.getPBSerialisor().readString();
    }

    public String toString() {
        return "PushEvent (" + getId() + ", " + getHeadline() + ")";
    }
}
