/*
 * Holds one event's fields for the client. PBSerialisor fills them and writes them through
 * readClientUserEvent and writeClientUserEvent, and the getters and setters give the rest of the
 * program plain access. equals and hashCode both run over all fifteen fields, so two events read
 * from the same bytes compare equal even as distinct objects. Nothing is copied on the way in or
 * out, so an array or object set here stays shared with whoever set it.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.shared.events.AContentSnippet;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ContentBlockList;
import com.valtevo.me.shared.events.EventPresentation;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.me.shared.io.PBSerialisable;
import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;
import java.util.Arrays;

/**
 * An event as the server sends it to the user. equals and hashCode cover the content, so a
 * re-sent event can be told apart from a changed one.
 */
public class ClientUserEvent implements PBSerialisable {

    private String id;
    private EventPresentation presentation;
    private PointAnchor anchor;
    private Action onDelete;
    private Action onExecute;
    private Action onReceive;
    private Action onShowDetails;
    private boolean easterEgg;
    /** values the service's sorting priorities refer to by index */
    private short[] additionalSortingIndices;
    private int triggerDistanceMeters;
    private byte eventType;
    private String accesTokenWithResolver;
    private AContentSnippet contentSnippet;
    private ContentBlockList contentBlockList;
    /** JSON with the optional "tz", the time zone ID the event's dates are given in */
    private String extensionData;

    /**
     * Calls readClientUserEvent first and then skipShortLenBytesOfNewerVersion, the counterpart of
     * the writeZeroShortLenBytesForNewerVersion call in serialize. Both methods must keep this
     * order so that reader and writer go through the same sequence; changing one without the other
     * leaves the stream off for whatever is read next.
     */
    public void deserialize(PBSerialisor serialisor) throws IOException {
        serialisor.readClientUserEvent(this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    /**
     * Writes in the order deserialize reads: first the fields, then the trailer call on the inner
     * serialisor.
     */
    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeClientUserEvent(this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    public void v1SkipAware() {
        // intentionally empty
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EventPresentation getPresentation() {
        return this.presentation;
    }

    public void setPresentation(EventPresentation presentation) {
        this.presentation = presentation;
    }

    public PointAnchor getAnchor() {
        return this.anchor;
    }

    public void setAnchor(PointAnchor anchor) {
        this.anchor = anchor;
    }

    public Action getOnDelete() {
        return this.onDelete;
    }

    public void setOnDelete(Action onDelete) {
        this.onDelete = onDelete;
    }

    public Action getOnExecute() {
        return this.onExecute;
    }

    public void setOnExecute(Action onExecute) {
        this.onExecute = onExecute;
    }

    public Action getOnReceive() {
        return this.onReceive;
    }

    public void setOnReceive(Action onReceive) {
        this.onReceive = onReceive;
    }

    public Action getOnShowDetails() {
        return this.onShowDetails;
    }

    public void setOnShowDetails(Action onShowDetails) {
        this.onShowDetails = onShowDetails;
    }

    public boolean isEasterEgg() {
        return this.easterEgg;
    }

    public void setEasterEgg(boolean easterEgg) {
        this.easterEgg = easterEgg;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this event's equals
     * and hashCode as well.
     */
    public short[] getAdditionalSortingIndices() {
        return this.additionalSortingIndices;
    }

    /**
     * Keeps the caller's array rather than a copy. A null array and an empty one are distinct
     * values here, both for equals and for hashCode.
     */
    public void setAdditionalSortingIndices(short[] additionalSortingIndices) {
        this.additionalSortingIndices = additionalSortingIndices;
    }

    public int getTriggerDistanceMeters() {
        return this.triggerDistanceMeters;
    }

    public void setTriggerDistanceMeters(int triggerDistanceMeters) {
        this.triggerDistanceMeters = triggerDistanceMeters;
    }

    public byte getEventType() {
        return this.eventType;
    }

    public void setEventType(byte eventType) {
        this.eventType = eventType;
    }

    public String getAccesTokenWithResolver() {
        return this.accesTokenWithResolver;
    }

    public void setAccesTokenWithResolver(String accesTokenWithResolver) {
        this.accesTokenWithResolver = accesTokenWithResolver;
    }

    public AContentSnippet getContentSnippet() {
        return this.contentSnippet;
    }

    public void setContentSnippet(AContentSnippet contentSnippet) {
        this.contentSnippet = contentSnippet;
    }

    public ContentBlockList getContentBlockList() {
        return this.contentBlockList;
    }

    public void setContentBlockList(ContentBlockList contentBlockList) {
        this.contentBlockList = contentBlockList;
    }

    public String getExtensionData() {
        return this.extensionData;
    }

    public void setExtensionData(String extensionData) {
        this.extensionData = extensionData;
    }

    /**
     * Seeds the hash with Arrays.hashCode over the eleven object fields, where a null field counts
     * 0, then folds in the array, the flag, the distance and the type with factor 31 each, letting
     * int overflow wrap. A null array contributes 0 while an empty one contributes 1, so the two
     * hash differently, just as Arrays.equals tells them apart. The set of fields here must stay
     * the same as the one in equals.
     */
    @Override
    public int hashCode() {
        Object[] parts = {this.id, this.presentation, this.anchor, this.onDelete, this.onExecute, this.onReceive,
                this.onShowDetails, this.accesTokenWithResolver, this.contentSnippet, this.contentBlockList,
                this.extensionData};
        int result = Arrays.hashCode(parts);
        result = 31 * result + Arrays.hashCode(this.additionalSortingIndices);
        result = 31 * result + (this.easterEgg ? 1 : 0);
        result = 31 * result + this.triggerDistanceMeters;
        // eventType is a signed byte, so a type of -1 lowers the sum by one rather than adding
        // 255.
        return 31 * result + this.eventType;
    }

    /**
     * Compares the content only, so a stored result equals the event it was built from.
     */
    @Override
    public boolean equals(Object obj) {
        // The same instance skips the fifteen comparisons.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, and it lets an instance of a subclass compare equal on
        // these fields.
        if (!(obj instanceof ClientUserEvent)) {
            return false;
        }
        ClientUserEvent o = (ClientUserEvent) obj;
        // Compares the same fifteen fields that hashCode uses. The array is compared by content,
        // so two events with separate arrays {1, 2} are equal, while a null array never equals an
        // empty one.
        return eq(this.id, o.id) && eq(this.presentation, o.presentation) && eq(this.anchor, o.anchor)
                && eq(this.onDelete, o.onDelete) && eq(this.onExecute, o.onExecute) && eq(this.onReceive, o.onReceive)
                && eq(this.onShowDetails, o.onShowDetails) && this.easterEgg == o.easterEgg
                && Arrays.equals(this.additionalSortingIndices, o.additionalSortingIndices)
                && this.triggerDistanceMeters == o.triggerDistanceMeters && this.eventType == o.eventType
                && eq(this.accesTokenWithResolver, o.accesTokenWithResolver)
                && eq(this.contentSnippet, o.contentSnippet) && eq(this.contentBlockList, o.contentBlockList)
                && eq(this.extensionData, o.extensionData);
    }

    /**
     * Equality that tolerates null: two nulls are equal, a null and a non-null are not, and
     * otherwise the first object's equals decides.
     */
    private static boolean eq(Object a, Object b) {
        return (a == null) ? b == null : (b != null && a.equals(b));
    }

    @Override
    public String toString() {
        // Shows only the id, so events that differ in other fields print alike.
        return "ClientUserEvent (id=" + this.id + ")";
    }
}
