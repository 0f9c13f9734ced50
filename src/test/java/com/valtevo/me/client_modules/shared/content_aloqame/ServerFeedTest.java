/*
 * Checks that services and their events, built here the way the server would send them, are turned
 * by ValtevoMeContentController into services and push events and reported to listeners. The
 * helpers channel and send build a Channel from a serialized Service. They then merge a delta of
 * ChannelItems (encoded events followed by removal markers) into that channel and hand the same
 * delta to handleChannelUpdate, so the channel's transaction ID and the controller's view move
 * forward together. Heard and the anonymous service listener record every callback as a string, so
 * the order of notifications can be asserted as one list. The last test runs a whole session
 * against servers started by AppHost. It sets static connection and account options before init
 * and restores them in finally.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.AndroidPlatformFactory;
import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.gui.content.ICallAction;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IReviewContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.me.client_modules.shared.gui.content.IUrlAction;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.CallAction;
import com.valtevo.me.shared.events.EventWireModelTest;
import com.valtevo.me.shared.events.MapAction;
import com.valtevo.me.shared.events.PartnerTransactionWebActionProperties;
import com.valtevo.me.shared.events.RatingContentSnippet;
import com.valtevo.me.shared.events.StreetViewAction;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.me.shared.events.WebAction;
import com.valtevo.trax.client.constants.ClientConstants;
import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.FieldContainer;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * services and events as the server sends them reach the app's channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerFeedTest {

    /** the session's part: the server's channel for the service, as the client holds it */
    static Channel channel(Service service) throws IOException {
        // The channel's ID is the service's ID cast to int, so getChannelToId(1001) later finds
        // the service sent for subscription 1001.
        Channel c = new Channel((int) service.getID());
        // The channel's content is the serialized service, which the controller reads when
        // handleChannelUpdate is called.
        c.setContent(CoreSerialisor.serializableAsBytes(service));
        return c;
    }

    /** the server sends the service, with its events */
    static Channel send(ValtevoMeContentController cc, Service service, ClientUserEvent[] events) throws IOException {
        Channel c = channel(service);
        // An empty removal array, so the delta holds only the given events.
        send(cc, c, events, new String[0]);
        return c;
    }

    /** the server sends events and removals of a channel; each event's item ID is its ID's hash */
    static void send(ValtevoMeContentController cc, Channel c, ClientUserEvent[] events, String[] removed) throws IOException {
        // One delta holds both kinds: events fill the first events.length slots and removals
        // follow them.
        ChannelItem[] delta = new ChannelItem[events.length + removed.length];
        for (int i = 0; i < events.length; i++) {
            // The item ID is the hash of the event's string ID, so a later removal of "ev-1"
            // hashed the same way hits the item that carried that event; the field container is
            // always empty here.
            delta[i] = new ChannelItem(events[i].getId().hashCode(), new FieldContainer(new Field[0]),
                    ValtevoMeContentController.encodeEvent(events[i]), false);
        }
        for (int i = 0; i < removed.length; i++) {
            // A removal carries no payload (null) and its deleted flag is true; its ID must be
            // hashed exactly as in the loop above or it would match no item.
            delta[events.length + i] = new ChannelItem(removed[i].hashCode(), new FieldContainer(new Field[0]), null, true);
        }
        // The channel takes the delta first under its transaction ID plus one, so each send is a
        // newer transaction; only then is the controller told of the same items.
        c.mergeUpdate(delta, null, c.getTransactionId() + 1);
        cc.handleChannelUpdate(c, delta);
    }

    /**
     * The subscription ID doubles as the channel ID, the feed ID is what replacement and lookups
     * by feed go by, and every service is given state 2.
     */
    static Service service(long subscriptionId, long feedId, String name) {
        Service s = new Service(subscriptionId, null);
        s.setFeedID(feedId);
        s.setName(name);
        s.setServiceState((byte) 2);
        return s;
    }

    /** remembers what it heard, one line each */
    static class Heard implements IEventListener {
        /**
         * A raw Vector read by index in the tests; bulk changes record only the service, not the
         * events.
         */
        final Vector lines = new Vector();

        public void handleNewEvent(IPushEvent e, IService in) {
            this.lines.addElement("new " + e.getID() + " in " + in.getID());
        }

        public void handleEventRemoved(IPushEvent e, IService in) {
            this.lines.addElement("removed " + e.getID() + " in " + in.getID());
        }

        public void handleEventChanged(IPushEvent e, IService in, byte type) {
            // The type byte is appended so a test can check which kind of change was reported, for
            // example 5 after a headline change.
            this.lines.addElement("changed " + e.getID() + " in " + in.getID() + " " + type);
        }

        public void handleBulkEventChange(IService in, IPushEvent[] removed, IPushEvent[] added) {
            this.lines.addElement("bulk in " + in.getID());
        }
    }

    @Test
    public void eventsOfTheServerReachTheirServiceWithTheirWholeModel() throws IOException {
        // All three constructor arguments are null; the channel tests need nothing more.
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        Heard heard = new Heard();
        cc.addEventListener(heard, null);
        // The channel is kept so that later sends update this same channel and its transaction ID.
        Channel channel = send(cc, service(1001, 77, "Food"), new ClientUserEvent[] {EventWireModelTest.everyKind()});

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
        // actions (the URL actions know their index), address, check-in, attend and comments.
        IContentBlock[] content = event.getContent();
        // Each block's type byte is collected so the whole row order can be compared as one
        // string.
        byte[] types = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            types[i] = content[i].getType();
        }
        assertEquals("[3, 1, 2, 5, 2, 6, 8, 9, 4]", Arrays.toString(types));
        assertEquals(8, ((IReviewContentBlock) content[1]).getRating());
        assertEquals(0, ((IUrlAction) content[2].getAction()).getActionIndex());
        assertEquals(6, ((IUrlAction) content[4].getAction()).getActionIndex());
        assertEquals("+49 89 1234", ((ICallAction) content[3].getAction()).getNumber());

        // Sent again unchanged: nothing to tell. Changed: the same object takes the content.
        send(cc, channel, new ClientUserEvent[] {EventWireModelTest.everyKind()}, new String[0]);
        // Still one line: sending an identical event again produced no callback.
        assertEquals(1, heard.lines.size());
        ClientUserEvent changed = EventWireModelTest.everyKind();
        changed.getPresentation().setHeadline("Luigi's (new)");
        send(cc, channel, new ClientUserEvent[] {changed}, new String[0]);
        // Only the headline differs, and the change is reported with type 5.
        assertEquals("changed ev-1 in 1001 5", heard.lines.elementAt(1));
        // The controller updates the existing event object in place, so a reference taken earlier
        // sees the new headline.
        assertSame(event, food.getEvent("ev-1"));
        assertEquals("Luigi's (new)", event.getHeadline());

        // No events, one removal keyed by "ev-1", hashed the same way as in send.
        send(cc, channel, new ClientUserEvent[0], new String[] {"ev-1"});
        assertEquals("removed ev-1 in 1001", heard.lines.elementAt(2));
        assertNull(food.getEvent("ev-1"));
    }

    @Test
    public void channelsAddUpdateReplaceAndRemoveServices() throws IOException {
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        send(cc, service(1001, 77, "Food"), new ClientUserEvent[0]);
        Channel news = send(cc, service(1002, 78, "News"), new ClientUserEvent[0]);
        // A PlaceholderService for feed 79 is injected directly, without a channel; the Weather
        // service sent later for feed 79 replaces it.
        cc.injectService(new PlaceholderService(cc, 79));
        final Vector heard = new Vector();
        // The listener is added after the first two sends, so their arrivals are not in the list.
        cc.addServiceListener(new IServiceListener() {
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

        // Emptying the News channel's content and passing an empty delta makes the controller
        // delete service 1002.
        news.setContent(new byte[0]);
        cc.handleChannelUpdate(news, new ChannelItem[0]);
        // Same subscription 1001 with a new name is reported as a change, not as a new service.
        send(cc, service(1001, 77, "Food & Drink"), new ClientUserEvent[0]);
        // Feed 79 matches the placeholder, so the new service 1003 replaces it, reported as
        // "replaced 79 by 1003".
        send(cc, service(1003, 79, "Weather"), new ClientUserEvent[0]);
        Service bundled = service(1004, 80, "Pizza");
        // Bundle ID 1001 puts this service under Food & Drink: it is reported as new but is not
        // listed among the top-level services.
        bundled.setBundleID(1001);
        send(cc, bundled, new ClientUserEvent[0]);

        assertEquals("[deleted 1002, changed 1001, replaced 79 by 1003, new 1004]", heard.toString());
        IService[] top = cc.getServicesCopy();
        // Two top-level services remain: Food & Drink and Weather; Pizza is a child, and News was
        // deleted.
        assertEquals(2, top.length);
        assertEquals("Food & Drink", top[0].getName());
        // The child's getBundle returns the very parent object, not a copy.
        assertSame(top[0], top[0].getChildServices()[0].getBundle());
        // After the replacement, channel 1003 resolves to a Service rather than the placeholder.
        assertTrue(cc.getChannelToId(1003) instanceof Service);

        // subscribed again, the removed channel comes back with the same content as before
        send(cc, service(1002, 78, "News"), new ClientUserEvent[0]);
        assertEquals("new 1002", heard.lastElement());
    }

    @Test
    public void theStandInServersChannelsArriveThroughTheSession() throws IOException {
        AppHost host = new AppHost();
        // Servers start before the controller's init, so the session has something to connect to.
        host.startServers();
        // Connection mode 2 (http through the proxy) and the stand-in's account.
        ClientConstants.switchProtocolsInCaseOfProblem = false;
        ClientConstants.initialProtocolMode = 1;
        DefaultOptions.LOOKUP_PORT = 80;
        AndroidSettings.USE_FAKE_CREDENTIALS = true;
        AndroidSettings.DEFAULT_USER_NAME = "demo";
        AndroidSettings.DEFAULT_PASSWORD = "demo-secret";
        // The same controller is shut down in finally, together with the servers, whether or not
        // the assertions hold.
        final PushPluginController ppc = (PushPluginController) PushPluginController.instance();
        try {
            ppc.init(new AndroidPlatformFactory(RuntimeEnvironment.getApplication()), new Coord(48.1374, 11.5755), null, null, null);
            ppc.toggleManualPositioning(true);
            // Waits up to 30000 ms for events 1002, 1004 and 1005 to arrive; cityNews returns null
            // until the feed's service exists, which the condition checks first.
            assertTrue(host.waitFor(new AppHost.Condition() {
                public boolean holds() {
                    IService news = cityNews(ppc);
                    return news != null && news.getEvent("1002") != null && news.getEvent("1004") != null
                            && news.getEvent("1005") != null;
                }
            }, 30000));
            // The user's default subscription to feed 101, with the events near the position.
            IService news = cityNews(ppc);
            assertEquals("City News", news.getName());
            assertTrue(news.getEvent("1001").getOnExecuteAction() instanceof MapAction);
            assertEquals("Show on map", news.getEvent("1001").getOnExecuteAction().getCustomLabel());
            assertEquals("Tickets at the entrance", ((TextContentSnippet) news.getEvent("1002").getContentSnippet()).getText());
            // Event 1003 must not be among this service's events, though the events on each side
            // of it are.
            assertNull(news.getEvent("1003"));
            Action[] walk = ((ActionList) news.getEvent("1004").getOnExecuteAction()).getActions();
            // The index must be greater than 0, so the text has to appear after the start of the
            // input form.
            assertTrue(((WebAction) walk[0]).getInputForm().indexOf("Book a place") > 0);
            assertEquals("+49897654321", ((CallAction) walk[1]).getNumber());
            assertEquals(8, ((IReviewContentBlock) news.getEvent("1004").getContent()[1]).getRating());
            assertTrue(((ActionList) news.getEvent("1005").getOnExecuteAction()).getActions()[1] instanceof StreetViewAction);
        } finally {
            ppc.shutDown();
            host.stopServers();
            ClientConstants.switchProtocolsInCaseOfProblem = true;
            ClientConstants.initialProtocolMode = 0;
            DefaultOptions.LOOKUP_PORT = 443;
            AndroidSettings.USE_FAKE_CREDENTIALS = false;
        }
    }

    /**
     * Searches a copy of the top-level services for feed 101 and returns null while none has
     * arrived, which the waiting condition relies on.
     */
    static IService cityNews(PushPluginController ppc) {
        IService[] all = ppc.getServicesCopy();
        for (int i = 0; i < all.length; i++) {
            if (((Service) all[i]).getFeedID() == 101) {
                return all[i];
            }
        }
        return null;
    }
}
