/*
 * Holds the field layout of the event wire model in matched write/read pairs, so each readX must
 * consume exactly what writeX produced, in the same order; a mismatch shifts every following
 * field. Polymorphic fields go through writeAction, writeContentBlock, writeContentSnippet or
 * writeWebActionProperties. These emit the kind byte and call the object's own serialize, which
 * comes back here for its fields and adds the trailer through getSerialisor. The readers switch on
 * that byte, build an empty object and let its deserialize fill it. Strings, short arrays and
 * sub-objects mark null with a presence flag or a -1 count.
 */
package com.valtevo.me.shared.io;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.shared.events.AContentSnippet;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.CallAction;
import com.valtevo.me.shared.events.ChatAction;
import com.valtevo.me.shared.events.ContentBlock;
import com.valtevo.me.shared.events.ContentBlockList;
import com.valtevo.me.shared.events.EMailAction;
import com.valtevo.me.shared.events.EventPresentation;
import com.valtevo.me.shared.events.MapAction;
import com.valtevo.me.shared.events.NoAction;
import com.valtevo.me.shared.events.PartnerTransactionWebActionProperties;
import com.valtevo.me.shared.events.PictureDominatedContentBlock;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.me.shared.events.RatingContentSnippet;
import com.valtevo.me.shared.events.ReferenceContentBlock;
import com.valtevo.me.shared.events.ReviewContentBlock;
import com.valtevo.me.shared.events.SignalAction;
import com.valtevo.me.shared.events.SmsAction;
import com.valtevo.me.shared.events.StreetViewAction;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.me.shared.events.UrlAction;
import com.valtevo.me.shared.events.WebAction;
import com.valtevo.me.shared.events.WebActionProperties;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the event wire model over a trax {@link Serialisor}, big-endian. Each object
 * writes its fields here and its "newer version" trailer itself. A field that holds one of several
 * kinds (actions, content blocks, snippets, web action properties) is written as a kind byte, -1
 * for null, followed by the object.
 */
public class PBSerialisor {

    /**
     * Built over the same two streams passed to the constructor, for the trailer calls that
     * objects make through getSerialisor.
     */
    private final Serialisor serialisor;
    private final DataInputStream in;
    /**
     * Writers use only out and readers only in, so writing on an instance built with a null out
     * fails with a NullPointerException.
     */
    private final DataOutputStream out;

    /** either stream may be null when only the other direction is used */
    public PBSerialisor(DataInputStream in, DataOutputStream out) {
        this.in = in;
        this.out = out;
        this.serialisor = new Serialisor(in, out);
    }

    public Serialisor getSerialisor() {
        return this.serialisor;
    }

    /* ----- polymorphic fields ----- */

    /** kind byte: the action type; a map action is followed by a street-view flag */
    public void writeAction(Action action) throws IOException {
        // Null becomes the single byte -1, for which readAction returns null without reading
        // further.
        if (action == null) {
            this.out.writeByte(-1);
        } else {
            this.out.writeByte(action.getActionType());
            // Both MapAction and StreetViewAction report type 7, so a boolean after the kind byte
            // tells them apart; e.g. a StreetViewAction starts with 7, true, then its base fields.
            if (action.getActionType() == 7) {
                this.out.writeBoolean(action instanceof StreetViewAction);
            }
            // The action writes its own fields through this instance and then appends its zero
            // trailer.
            action.serialize(this);
        }
    }

    public Action readAction() throws IOException {
        Action action;
        // Each kind byte maps to a new empty object that deserialize then fills; these cases must
        // match the types the action classes return.
        byte type = this.in.readByte();
        switch (type) {
            case -1:
                return null;
            case 0:
                action = new WebAction();
                break;
            case 1:
                action = new SignalAction();
                break;
            case 2:
                action = new NoAction();
                break;
            case 3:
                action = new ActionList();
                break;
            case 4:
                action = new ChatAction();
                break;
            case 5:
                action = new CallAction();
                break;
            case 6:
                action = new SmsAction();
                break;
            case 7:
                // The flag written by writeAction picks the subclass before any of its fields are
                // read.
                action = this.in.readBoolean() ? new StreetViewAction() : new MapAction();
                break;
            case 8:
                action = new EMailAction();
                break;
            default:
                // An unknown byte stops reading with an IOException after only that byte has been
                // consumed.
                throw new IOException("unknown action type " + type);
        }
        action.deserialize(this);
        return action;
    }

    public void writeContentBlock(ContentBlock block) throws IOException {
        if (block == null) {
            this.out.writeByte(-1);
        } else {
            // The block's own type byte leads, so the reader can pick the class.
            this.out.writeByte(block.getContentBlockType());
            block.serialize(this);
        }
    }

    public ContentBlock readContentBlock() throws IOException {
        ContentBlock block;
        byte type = this.in.readByte();
        // Kinds 0, 1 and 3 are known; 2 and any other byte raise an IOException.
        switch (type) {
            case -1:
                return null;
            case 0:
                block = new ReferenceContentBlock();
                break;
            case 1:
                block = new ReviewContentBlock();
                break;
            case 3:
                block = new PictureDominatedContentBlock();
                break;
            default:
                throw new IOException("unknown content block type " + type);
        }
        block.deserialize(this);
        return block;
    }

    public void writeContentSnippet(AContentSnippet snippet) throws IOException {
        if (snippet == null) {
            this.out.writeByte(-1);
        } else {
            this.out.writeByte(snippet.getContentSnippetType());
            snippet.serialize(this);
        }
    }

    public AContentSnippet readContentSnippet() throws IOException {
        AContentSnippet snippet;
        byte type = this.in.readByte();
        // Kinds 0 (text) and 1 (rating) are known; any other byte raises an IOException.
        switch (type) {
            case -1:
                return null;
            case 0:
                snippet = new TextContentSnippet();
                break;
            case 1:
                snippet = new RatingContentSnippet();
                break;
            default:
                throw new IOException("unknown content snippet type " + type);
        }
        snippet.deserialize(this);
        return snippet;
    }

    /** kinds: 0 partner transaction */
    public void writeWebActionProperties(WebActionProperties properties) throws IOException {
        if (properties == null) {
            this.out.writeByte(-1);
        } else {
            // The kind is always written as 0, whatever class the properties are;
            // readWebActionProperties always builds PartnerTransactionWebActionProperties for it.
            this.out.writeByte(0);
            properties.serialize(this);
        }
    }

    public WebActionProperties readWebActionProperties() throws IOException {
        byte kind = this.in.readByte();
        if (kind == -1) {
            return null;
        } else if (kind != 0) {
            throw new IOException("unknown web action properties " + kind);
        }
        WebActionProperties properties = new PartnerTransactionWebActionProperties();
        properties.deserialize(this);
        return properties;
    }

    /* ----- events ----- */

    public void writeClientUserEvent(ClientUserEvent ue) throws IOException {
        // This order is the event's layout on the wire and must stay in step with
        // readClientUserEvent: id, presentation, anchor, four actions, easter-egg flag, sorting
        // indices, trigger distance, event type, resolver token, snippet, block list, extension
        // data.
        writeString(ue.getId());
        EventPresentation p = ue.getPresentation();
        // The presentation is a flag and then, if present, three optional strings and the layout
        // byte.
        this.out.writeBoolean(p != null);
        if (p != null) {
            writeString(p.getHeadline());
            writeString(p.getDesc());
            writeString(p.getIconUrl());
            this.out.writeByte(p.getLayout());
        }
        PointAnchor anchor = ue.getAnchor();
        this.out.writeBoolean(anchor != null);
        if (anchor != null) {
            // Latitude then longitude, as two 8-byte doubles.
            this.out.writeDouble(anchor.getPoint().getLat());
            this.out.writeDouble(anchor.getPoint().getLon());
        }
        // Fixed order: on delete, on execute, on receive, on show details; each of them may be
        // null.
        writeAction(ue.getOnDelete());
        writeAction(ue.getOnExecute());
        writeAction(ue.getOnReceive());
        writeAction(ue.getOnShowDetails());
        this.out.writeBoolean(ue.isEasterEgg());
        writeShorts(ue.getAdditionalSortingIndices());
        this.out.writeInt(ue.getTriggerDistanceMeters());
        this.out.writeByte(ue.getEventType());
        writeString(ue.getAccesTokenWithResolver());
        writeContentSnippet(ue.getContentSnippet());
        ContentBlockList blocks = ue.getContentBlockList();
        // A flag rather than a kind byte, since only one list class is written here.
        this.out.writeBoolean(blocks != null);
        if (blocks != null) {
            blocks.serialize(this);
        }
        // This is the last field; a new field has to go in at the same position in both this
        // method and readClientUserEvent.
        writeString(ue.getExtensionData());
    }

    public void readClientUserEvent(ClientUserEvent ue) throws IOException {
        ue.setId(readString());
        // Mirrors writeClientUserEvent field by field; a false flag sets the presentation to null
        // rather than leaving an earlier one in place.
        if (this.in.readBoolean()) {
            EventPresentation p = new EventPresentation();
            p.setHeadline(readString());
            p.setDesc(readString());
            p.setIconUrl(readString());
            p.setLayout(this.in.readByte());
            ue.setPresentation(p);
        } else {
            ue.setPresentation(null);
        }
        if (this.in.readBoolean()) {
            // Latitude is read into a local first, so it is taken from the stream before
            // longitude.
            double lat = this.in.readDouble();
            ue.setAnchor(new PointAnchor(new Coord(lat, this.in.readDouble())));
        } else {
            ue.setAnchor(null);
        }
        ue.setOnDelete(readAction());
        ue.setOnExecute(readAction());
        ue.setOnReceive(readAction());
        ue.setOnShowDetails(readAction());
        ue.setEasterEgg(this.in.readBoolean());
        ue.setAdditionalSortingIndices(readShorts());
        ue.setTriggerDistanceMeters(this.in.readInt());
        ue.setEventType(this.in.readByte());
        ue.setAccesTokenWithResolver(readString());
        ue.setContentSnippet(readContentSnippet());
        // Stays null when the flag is false, so setContentBlockList is always called during this
        // read.
        ContentBlockList blocks = null;
        if (this.in.readBoolean()) {
            blocks = new ContentBlockList();
            blocks.deserialize(this);
        }
        ue.setContentBlockList(blocks);
        ue.setExtensionData(readString());
    }

    /* ----- actions ----- */

    private void writeActionBase(Action action) throws IOException {
        // Shared leading fields of every action: the optional label, then the icon byte.
        writeString(action.getCustomLabel());
        this.out.writeByte(action.getCustomIcon());
    }

    private void readActionBase(Action action) throws IOException {
        action.setCustomLabel(readString());
        action.setCustomIcon(this.in.readByte());
    }

    private void writeUrlActionBase(UrlAction action) throws IOException {
        // URL actions add the url and input form after the base fields; actionIndex is not
        // written.
        writeActionBase(action);
        writeString(action.getUrl());
        writeString(action.getInputForm());
    }

    private void readUrlActionBase(UrlAction action) throws IOException {
        readActionBase(action);
        action.setUrl(readString());
        action.setInputForm(readString());
    }

    public void writeActionSet(ActionList list) throws IOException {
        writeActionBase(list);
        Action[] actions = list.getActions();
        // -1 stands for a null array and 0 for an empty one, so the two read back differently;
        // each element then carries its own kind byte.
        this.out.writeShort(actions == null ? -1 : actions.length);
        for (int i = 0; actions != null && i < actions.length; i++) {
            writeAction(actions[i]);
        }
    }

    public void readActionSet(ActionList list) throws IOException {
        readActionBase(list);
        short n = this.in.readShort();
        // For a negative count, actions stays null and the loop does not run, since i < n fails at
        // once.
        Action[] actions = (n < 0) ? null : new Action[n];
        for (int i = 0; i < n; i++) {
            actions[i] = readAction();
        }
        list.setActions(actions);
    }

    public void writeCallAction(CallAction action) throws IOException {
        writeActionBase(action);
        writeString(action.getNumber());
        writeString(action.getPrice());
    }

    public void readCallAction(CallAction action) throws IOException {
        readActionBase(action);
        action.setNumber(readString());
        action.setPrice(readString());
    }

    public void writeChatAction(ChatAction action) throws IOException {
        writeActionBase(action);
        // The target feed id is written as a full 8-byte long.
        this.out.writeLong(action.getFeedIdOfTarget());
        writeString(action.getAccessTokenOfTargetWithResolver());
    }

    public void readChatAction(ChatAction action) throws IOException {
        readActionBase(action);
        action.setFeedIdOfTarget(this.in.readLong());
        action.setAccessTokenOfTargetWithResolver(readString());
    }

    public void writeSmsAction(SmsAction action) throws IOException {
        writeActionBase(action);
        writeString(action.getNumber());
    }

    public void readSmsAction(SmsAction action) throws IOException {
        readActionBase(action);
        action.setNumber(readString());
    }

    public void writeSignalAction(SignalAction action) throws IOException {
        writeActionBase(action);
        this.out.writeByte(action.getUrgency());
    }

    public void readSignalAction(SignalAction action) throws IOException {
        readActionBase(action);
        action.setUrgency(this.in.readByte());
    }

    public void writeEMailAction(EMailAction action) throws IOException {
        writeUrlActionBase(action);
        // The referenced web action index follows the URL fields as a single byte.
        this.out.writeByte(action.getReferencedWebActionIndex());
    }

    public void readEMailAction(EMailAction action) throws IOException {
        readUrlActionBase(action);
        action.setReferencedWebActionIndex(this.in.readByte());
    }

    public void writeWebAction(WebAction action) throws IOException {
        writeUrlActionBase(action);
        // The properties follow the URL fields, behind their own kind byte or -1.
        writeWebActionProperties(action.getWebActionProperties());
    }

    public void readWebAction(WebAction action) throws IOException {
        readUrlActionBase(action);
        action.setWebActionProperties(readWebActionProperties());
    }

    public void writeMapAction(MapAction action) throws IOException {
        // Map and street view write the same fields; only the flag in writeAction distinguishes
        // them.
        writeActionBase(action);
    }

    public void readMapAction(MapAction action) throws IOException {
        readActionBase(action);
    }

    public void writeNoAction(NoAction action) throws IOException {
        writeActionBase(action);
    }

    public void readNoAction(NoAction action) throws IOException {
        readActionBase(action);
    }

    public void writePartnerTransactionWebActionProperties(PartnerTransactionWebActionProperties p) throws IOException {
        // Program id as a short, benefit as an optional string, terms id as an int; the reader
        // takes the same three in this order.
        this.out.writeShort(p.getPartnerProgramID());
        writeString(p.getBenefit());
        this.out.writeInt(p.getTermsID());
    }

    public void readPartnerTransactionWebActionProperties(PartnerTransactionWebActionProperties p) throws IOException {
        p.setPartnerProgramID(this.in.readShort());
        p.setBenefit(readString());
        p.setTermsID(this.in.readInt());
    }

    /* ----- content blocks and snippets ----- */

    public void writeContentBlockList(ContentBlockList list) throws IOException {
        ContentBlock[] blocks = list.getContentBlocks();
        // Same count scheme as the action list: -1 for null, then each block behind its kind byte.
        this.out.writeShort(blocks == null ? -1 : blocks.length);
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            writeContentBlock(blocks[i]);
        }
    }

    public void readContentBlockList(ContentBlockList list) throws IOException {
        short n = this.in.readShort();
        // A negative count gives a null array and skips the loop.
        ContentBlock[] blocks = (n < 0) ? null : new ContentBlock[n];
        for (int i = 0; i < n; i++) {
            blocks[i] = readContentBlock();
        }
        list.setContentBlocks(blocks);
    }

    public void writeReferenceContentBlock(ReferenceContentBlock block) throws IOException {
        // Start and stop indices are two separate short arrays; their lengths are written
        // independently and are not checked against each other.
        writeShorts(block.getStartIndices());
        writeShorts(block.getStopIndices());
    }

    public void readReferenceContentBlock(ReferenceContentBlock block) throws IOException {
        block.setStartIndices(readShorts());
        block.setStopIndices(readShorts());
    }

    public void writeReviewContentBlock(ReviewContentBlock block) throws IOException {
        // Max value and value as one byte each, then three optional strings.
        this.out.writeByte(block.getMaxValue());
        this.out.writeByte(block.getValue());
        writeString(block.getReviewProviderLogoUrl());
        writeString(block.getStarsImageUrl());
        writeString(block.getReviewText());
    }

    public void readReviewContentBlock(ReviewContentBlock block) throws IOException {
        block.setMaxValue(this.in.readByte());
        block.setValue(this.in.readByte());
        block.setReviewProviderLogoUrl(readString());
        block.setStarsImageUrl(readString());
        block.setReviewText(readString());
    }

    public void writePictureDominatedContentBlock(PictureDominatedContentBlock block) throws IOException {
        // The whole block body is this one boolean.
        this.out.writeBoolean(block.isImageCroppingAllowed());
    }

    public void readPictureDominatedContentBlock(PictureDominatedContentBlock block) throws IOException {
        block.setImageCroppingAllowed(this.in.readBoolean());
    }

    public void writeTextContentSnippet(TextContentSnippet snippet) throws IOException {
        writeString(snippet.getText());
    }

    public void readTextContentSnippet(TextContentSnippet snippet) throws IOException {
        snippet.setText(readString());
    }

    public void writeRatingContentSnippet(RatingContentSnippet snippet) throws IOException {
        // The rating as one byte, then the logo and stars URLs as optional strings.
        this.out.writeByte(snippet.getRating());
        writeString(snippet.getReviewProviderLogoUrl());
        writeString(snippet.getStarsImageUrl());
    }

    public void readRatingContentSnippet(RatingContentSnippet snippet) throws IOException {
        snippet.setRating(this.in.readByte());
        snippet.setReviewProviderLogoUrl(readString());
        snippet.setStarsImageUrl(readString());
    }

    /* ----- plain values ----- */

    /** a presence flag, then the short-length string */
    public void writeString(String s) throws IOException {
        // Null becomes a single false byte and reads back as null; any other string gets a true
        // byte, followed by what Util.writeShortLenString produces.
        this.out.writeBoolean(s != null);
        if (s != null) {
            Util.writeShortLenString(this.out, s);
        }
    }

    public String readString() throws IOException {
        // The flag is read first and the string only after it, so a false flag consumes just one
        // byte.
        return this.in.readBoolean() ? Util.readShortLenString(this.in) : null;
    }

    /** a short count, -1 for null, then the values */
    private void writeShorts(short[] values) throws IOException {
        // The count goes out as a big-endian short, then each value; e.g. {5, 9} gives 00 02 00 05
        // 00 09, and null gives FF FF alone.
        this.out.writeShort(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            this.out.writeShort(values[i]);
        }
    }

    private short[] readShorts() throws IOException {
        short n = this.in.readShort();
        // A negative count yields null and the loop does not run; a count of 0 yields an empty
        // array.
        short[] values = (n < 0) ? null : new short[n];
        for (int i = 0; i < n; i++) {
            values[i] = this.in.readShort();
        }
        return values;
    }
}
