package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IReviewContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IUrlAction;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.EventWireModelTest;
import com.valtevo.me.shared.events.PartnerTransactionWebActionProperties;
import com.valtevo.me.shared.events.RatingContentSnippet;
import com.valtevo.me.shared.events.WebAction;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * CONTENT-20: services and events as the server sends them reach the app's channels.
 */
public class ServerFeedTest {

    static DataInputStream services(Service[] services) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ValtevoMeContentController.writeServiceList(new DataOutputStream(bytes), services);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static DataInputStream events(long subscriptionId, String[] removed, ClientUserEvent[] events) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ValtevoMeContentController.writeEventUpdate(new DataOutputStream(bytes), subscriptionId, removed, events);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static Service service(long subscriptionId, long feedId, String name) {
        Service s = new Service(subscriptionId, null);
        s.setFeedID(feedId);
        s.setName(name);
        s.setServiceState((byte) 2);
        return s;
    }

    /** remembers what it heard, one line each */
    static class Heard implements IEventListener {
        final Vector lines = new Vector();

        public void handleNewEvent(IPushEvent e, IService in) {
            this.lines.addElement("new " + e.getID() + " in " + in.getID());
        }

        public void handleEventRemoved(IPushEvent e, IService in) {
            this.lines.addElement("removed " + e.getID() + " in " + in.getID());
        }

        public void handleEventChanged(IPushEvent e, IService in, byte type) {
            this.lines.addElement("changed " + e.getID() + " in " + in.getID() + " " + type);
        }

        public void handleBulkEventChange(IService in, IPushEvent[] removed, IPushEvent[] added) {
            this.lines.addElement("bulk in " + in.getID());
        }
    }

    @Test
    public void eventsOfTheServerReachTheirServiceWithTheirWholeModel() throws IOException {
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        cc.handleServiceList(services(new Service[] {service(1001, 77, "Food")}));
        Heard heard = new Heard();
        cc.addEventListener(heard, null);

        cc.handleEventUpdate(events(1001, new String[0], new ClientUserEvent[] {EventWireModelTest.everyKind()}));
        IService food = (IService) cc.getChannelToId(1001);
        IPushEvent event = food.getEvent("ev-1");
        assertEquals("new ev-1 in 1001", heard.lines.elementAt(0));
        assertEquals("Luigi's", event.getHeadline());
        assertEquals(1001, event.getSubscriptionId());
        assertEquals(11.575, event.getMapPosition().getLon(), 0);
        assertEquals(8, ((RatingContentSnippet) event.getContentSnippet()).getRating());
        WebAction web = (WebAction) ((ActionList) event.getOnExecuteAction()).getActions()[0];
        assertEquals(7, ((PartnerTransactionWebActionProperties) web.getWebActionProperties()).getPartnerProgramID());
        assertEquals(3, event.getContentBlocks().getContentBlocks().length);

        // Detail rows: text and picture, the review (4 of 5 = 8 half stars), web, call and e-mail
        // actions (the URL actions know their index), the check-in row.
        IContentBlock[] content = event.getContent();
        byte[] types = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            types[i] = content[i].getType();
        }
        assertEquals("[3, 1, 2, 5, 2, 8]", java.util.Arrays.toString(types));
        assertEquals(8, ((IReviewContentBlock) content[1]).getRating());
        assertEquals(0, ((IUrlAction) content[2].getAction()).getActionIndex());
        assertEquals(6, ((IUrlAction) content[4].getAction()).getActionIndex());
        assertEquals("+49 89 1234", ((com.valtevo.me.client_modules.shared.gui.content.ICallAction) content[3].getAction()).getNumber());

        // Sent again unchanged: nothing to tell. Changed: the same object takes the content.
        cc.handleEventUpdate(events(1001, new String[0], new ClientUserEvent[] {EventWireModelTest.everyKind()}));
        assertEquals(1, heard.lines.size());
        ClientUserEvent changed = EventWireModelTest.everyKind();
        changed.getPresentation().setHeadline("Luigi's (new)");
        cc.handleEventUpdate(events(1001, new String[0], new ClientUserEvent[] {changed}));
        assertEquals("changed ev-1 in 1001 5", heard.lines.elementAt(1));
        assertSame(event, food.getEvent("ev-1"));
        assertEquals("Luigi's (new)", event.getHeadline());

        cc.handleEventUpdate(events(1001, new String[] {"ev-1"}, new ClientUserEvent[0]));
        assertEquals("removed ev-1 in 1001", heard.lines.elementAt(2));
        assertNull(food.getEvent("ev-1"));
    }

    @Test
    public void theServiceListAddsUpdatesReplacesAndRemoves() throws IOException {
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        cc.handleServiceList(services(new Service[] {service(1001, 77, "Food"), service(1002, 78, "News")}));
        cc.injectService(new PlaceholderService(cc, 79));
        final Vector heard = new Vector();
        cc.addServiceListener(new com.valtevo.me.client_modules.shared.gui.content.IServiceListener() {
            public void handleNewService(IService s) {
                heard.addElement("new " + s.getID());
            }

            public void handleServiceChanged(IService s) {
                heard.addElement("changed " + s.getID());
            }

            public void handleServiceDeleted(IService s) {
                heard.addElement("deleted " + s.getID());
            }

            public void handleServiceReplaced(IService old, IService nu) {
                heard.addElement("replaced " + old.getID() + " by " + nu.getID());
            }
        });

        Service bundled = service(1004, 80, "Pizza");
        bundled.setBundleID(1001);
        Service renamed = service(1001, 77, "Food & Drink");
        cc.handleServiceList(services(new Service[] {renamed, service(1003, 79, "Weather"), bundled}));

        assertEquals("[deleted 1002, changed 1001, replaced 79 by 1003, new 1004]", heard.toString());
        IService[] top = cc.getServicesCopy();
        assertEquals(2, top.length);
        assertEquals("Food & Drink", top[0].getName());
        assertSame(top[0], top[0].getChildServices()[0].getBundle());
        assertTrue(cc.getChannelToId(1003) instanceof Service);
    }
}
