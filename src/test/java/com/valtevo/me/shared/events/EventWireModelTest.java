/*
 * Round-trips a ClientUserEvent through PBSerialisor to show that the wire model writes and reads
 * every kind of action, content block, snippet and anchor without loss. everyKind builds an event
 * that uses each kind once, and roundTrip writes it to a byte array and reads it into a new event.
 * The test compares the whole objects, their hash codes and selected fields by index, then clears
 * some optional parts and round-trips again so that absent values are checked too.
 */
package com.valtevo.me.shared.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.shared.io.PBSerialisor;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The event wire model: each kind written through PBSerialisor reads back as it was.
 */
public class EventWireModelTest {

    /** an event holding every serialised kind */
    public static ClientUserEvent everyKind() {
        // The web action carries a label, an input form and partner properties, so the nested
        // properties object is serialised inside the action.
        WebAction web = new WebAction("http://example.invalid/offer");
        web.setCustomLabel("Offer");
        web.setInputForm("{\"title\":\"Sign up\"}");
        PartnerTransactionWebActionProperties partner = new PartnerTransactionWebActionProperties();
        partner.setPartnerProgramID((short) 7);
        partner.setBenefit("10 points");
        partner.setTermsID(42);
        web.setWebActionProperties(partner);
        // The e-mail action gets a URL set after construction; the test reads it back at index 6.
        EMailAction mail = new EMailAction((byte) 0);
        mail.setUrl("http://example.invalid/share");
        ChatAction chat = new ChatAction("bob@resolver", 99L);
        MapAction map = new MapAction();
        map.setCustomIcon((byte) 1);
        // The array order fixes the indices the test casts to: web 0, call 1, sms 2, chat 3, map
        // 4, street view 5, mail 6, none 7.
        ActionList actions = new ActionList(new Action[] {web, new CallAction("+49 89 1234", "0.14"), new SmsAction("+49 170 1"),
                chat, map, new StreetViewAction(), mail, new NoAction()});

        ReviewContentBlock review = new ReviewContentBlock("http://example.invalid/logo.png", "http://example.invalid/stars.png", "Good food");
        review.setMaxValue((byte) 5);
        review.setValue((byte) 4);
        // The order is reference, review, picture-dominated, matching the indices read back as
        // blocks[1] and blocks[2].
        ContentBlockList blocks = new ContentBlockList(new ContentBlock[] {
                new ReferenceContentBlock(new short[] {0, 10}, new short[] {4, 15}), review, new PictureDominatedContentBlock(false)});
        RatingContentSnippet snippet = new RatingContentSnippet();
        snippet.setText("Pizza place");
        snippet.setRating((byte) 8);
        snippet.setStarsImageUrl("http://example.invalid/s.png");

        EventPresentation p = new EventPresentation();
        p.setHeadline("Luigi's");
        p.setDesc("Best pizza in town");
        p.setIconUrl("http://example.invalid/icon.png");
        p.setLayout((byte) 2);

        // Every optional part is set except onDelete, which the test expects to read back as null.
        ClientUserEvent ue = new ClientUserEvent();
        ue.setId("ev-1");
        ue.setPresentation(p);
        ue.setAnchor(new PointAnchor(new Coord(48.137, 11.575)));
        ue.setOnExecute(actions);
        ue.setOnReceive(new SignalAction((byte) 5));
        ue.setAdditionalSortingIndices(new short[] {3, 1});
        ue.setTriggerDistanceMeters(250);
        ue.setEventType((byte) 1);
        ue.setAccesTokenWithResolver("token@resolver");
        ue.setContentSnippet(snippet);
        ue.setContentBlockList(blocks);
        ue.setExtensionData("{\"tz\":\"Europe/Berlin\"}");
        return ue;
    }

    /**
     * Writes with a serialiser that has only an output stream, then reads with one that has only
     * an input stream, into a newly built event.
     */
    private static ClientUserEvent roundTrip(ClientUserEvent ue) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ue.serialize(new PBSerialisor(null, new DataOutputStream(bytes)));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ClientUserEvent read = new ClientUserEvent();
        read.deserialize(new PBSerialisor(in, null));
        // Nothing may be left unread: any bytes left over mean the reader and writer disagree on
        // the layout, even when the objects compare equal.
        assertEquals("all bytes read", 0, in.available());
        return read;
    }

    @Test
    public void everyKindReadsBackAsWritten() throws IOException {
        ClientUserEvent sent = everyKind();
        ClientUserEvent read = roundTrip(sent);
        // Whole-object equality and equal hash codes are the main check; the field checks below
        // pin down values that an equals method might not cover.
        assertEquals(sent, read);
        assertEquals(sent.hashCode(), read.hashCode());

        Action[] actions = ((ActionList) read.getOnExecute()).getActions();
        WebAction web = (WebAction) actions[0];
        assertEquals("http://example.invalid/offer", web.getUrl());
        assertEquals("Offer", web.getCustomLabel());
        PartnerTransactionWebActionProperties partner = (PartnerTransactionWebActionProperties) web.getWebActionProperties();
        assertEquals(7, partner.getPartnerProgramID());
        assertEquals("10 points", partner.getBenefit());
        assertEquals(42, partner.getTermsID());
        assertEquals("0.14", ((CallAction) actions[1]).getPrice());
        assertEquals(99L, ((ChatAction) actions[3]).getFeedIdOfTarget());
        // Index 4 is the map action with custom icon 1; the instanceof check makes sure it did not
        // read back as the street view at index 5.
        assertEquals(1, actions[4].getCustomIcon());
        assertFalse(actions[4] instanceof StreetViewAction);
        assertTrue(actions[5] instanceof StreetViewAction);
        assertEquals("http://example.invalid/share", ((EMailAction) actions[6]).getUrl());
        // The NoAction at index 7 reads back with action type 2.
        assertEquals(2, actions[7].getActionType());
        assertEquals(5, ((SignalAction) read.getOnReceive()).getUrgency());
        // onDelete was never set, so null must also survive the round trip.
        assertNull(read.getOnDelete());

        ContentBlock[] blocks = read.getContentBlockList().getContentBlocks();
        assertEquals(4, ((ReviewContentBlock) blocks[1]).getValue());
        assertEquals("Good food", ((ReviewContentBlock) blocks[1]).getReviewText());
        assertFalse(((PictureDominatedContentBlock) blocks[2]).isImageCroppingAllowed());
        // A delta of 0 requires the coordinates to come back exactly, with no loss of precision.
        assertEquals(48.137, read.getAnchor().getPoint().getLat(), 0);
        assertEquals(11.575, read.getAnchor().getPoint().getLon(), 0);

        // The second round trip swaps in the other snippet kind and drops the anchor and block
        // list, to check the absent cases.
        sent.setContentSnippet(new TextContentSnippet("Pizza place"));
        sent.setAnchor(null);
        sent.setContentBlockList(null);
        read = roundTrip(sent);
        assertEquals(sent, read);
        assertEquals("Pizza place", ((TextContentSnippet) read.getContentSnippet()).getText());
    }
}
