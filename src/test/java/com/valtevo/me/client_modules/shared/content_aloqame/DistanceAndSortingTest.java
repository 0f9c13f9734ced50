/*
 * Uses a controller built with no services behind it to test one PushEvent's distance text, keep
 * locks, stored form and updates. It then tests a Service's event order under different sorting
 * priorities. The position set on the controller, with its accuracy, drives both the distance text
 * and the distance order. Events come from at, which places them on meridian 11.0, so latitude
 * alone sets their distance.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.EventPresentation;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.Test;

import java.io.IOException;

/**
 * an event's distance text with the accuracy range, its keep locks and stored form;
 * and the order a service sorts its events in.
 */
public class DistanceAndSortingTest {

    /** an event at the given latitude on the meridian 11.0 */
    static ClientUserEvent at(String id, double lat) {
        ClientUserEvent ue = new ClientUserEvent();
        ue.setId(id);
        EventPresentation p = new EventPresentation();
        p.setHeadline(id);
        ue.setPresentation(p);
        // NaN gives an event without an anchor, and so without a distance.
        if (!Double.isNaN(lat)) {
            ue.setAnchor(new PointAnchor(new Coord(lat, 11.0)));
        }
        return ue;
    }

    @Test
    public void distanceTextShowsTheAccuracyRangeAndKeepLocksDecideStoring() throws IOException {
        boolean miles = !DefaultOptions.USE_METRIC_SYSTEM;
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        // 0.0045 degrees of latitude is about 500 m, so d comes out near 500.
        PushEvent event = new PushEvent(at("ev", 48.0045), 1001, cc);
        Coord here = new Coord(48.0, 11.0);

        // At 20 m accuracy, only the distance itself is shown.
        cc.setPosition(here, 20f);
        float d = event.getCurrentDistance();
        assertEquals(500, d, 5);
        assertEquals(Utilities.metersToString(d, miles), event.getDistanceText());

        // At 150 m, the text shows d - 150 to d + 150, both formatted against d + 150, followed by
        // the scope string of d + 150.
        cc.setPosition(here, 150f);
        assertEquals(Utilities.metersToString(d - 150, miles, d + 150) + " - " + Utilities.metersToString(d + 150, miles, d + 150)
                + Utilities.getScopeString(d + 150, miles), event.getDistanceText());

        // At 450 m, close to d itself, the text is string 51 from the provider followed by the
        // upper bound alone.
        cc.setPosition(here, 450f);
        assertEquals(StringProvider.instance().getString((short) 51) + Utilities.metersToString(d + 450, miles), event.getDistanceText());

        // Locks are bits: 5 holds 1 and 4, and hasKeepLocks(3) is false because bit 2 is missing,
        // so every bit asked for must be set.
        event.setKeepLocks((byte) 5);
        assertTrue(event.hasKeepLocks((byte) 1));
        assertFalse(event.hasKeepLocks((byte) 3));
        event.clearKeepLocks((byte) 1);
        Service service = new Service(1001, cc);
        service.addEvent(event);
        // With lock 4 left, the event is among the results to store; with no lock it is not.
        assertEquals(1, service.getResultsToStore().size());
        event.clearKeepLocks((byte) 4);
        assertEquals(0, service.getResultsToStore().size());

        // Stored with its leading type, it reads back as the same event of the same service.
        event.setKeepLocks((byte) 2);
        CoreSerialisor in = CoreSerialisor.getByteArraySerialisor(CoreSerialisor.serializableAsBytes(event));
        CoreResult read = cc.buildNewEmptyCoreResult(in.getIn().readShort());
        read.deserialize(in);
        assertTrue(read.contentEquals(event));
        assertEquals(1001, read.getSubscriptionId());
        assertEquals(2, read.getKeepLocks());
        assertEquals(event.getReceptionDate(), ((PushEvent) read).getReceptionDate());
        assertEquals(0, in.getIn().available());

        // A new version of the event replaces its values, but not its subscription.
        ClientUserEvent moved = at("ev", 48.009);
        event.adoptValues(moved);
        assertTrue(event.contentEquals(moved));
        // 48.009 is about 1000 m north of the position.
        assertEquals(1000, event.getCurrentDistance(), 10);
        assertEquals(1001, event.getSubscriptionId());
    }

    /**
     * Concatenates the event IDs, so "bac" means b, a, c.
     */
    private static String order(IPushEvent[] events) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < events.length; i++) {
            s.append(events[i].getID());
        }
        return s.toString();
    }

    @Test
    public void servicesSortByTheirPriorities() {
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        cc.setPosition(new Coord(48.0, 11.0), 0f);
        Service service = new Service(1001, cc);
        cc.injectService(service);
        // a is about 11 km away, b about 1.1 km, and c has no position; the reception dates make a
        // the newest and b the oldest.
        PushEvent far = new PushEvent(at("a", 48.1), 1001, cc);
        PushEvent near = new PushEvent(at("b", 48.01), 1001, cc);
        PushEvent nowhere = new PushEvent(at("c", Double.NaN), 1001, cc);
        far.setReceptionDate(3000);
        near.setReceptionDate(1000);
        nowhere.setReceptionDate(2000);
        // a and b share the value 2 at sorting index 0; c has no sorting indices.
        far.setAdditionalSortingIndices(new short[] {2});
        near.setAdditionalSortingIndices(new short[] {2, 9});
        service.addEvent(nowhere);
        service.addEvent(far);
        service.addEvent(near);
        // No priorities: nearest first, events without a position last.
        assertEquals("bac", order(service.getEvents()));

        // Newest first.
        service.setSortingPriorities(new byte[] {-2});
        // -2 orders by reception date: a at 3000, c at 2000, b at 1000.
        service.triggerResorting();
        assertEquals("acb", order(service.getEvents()));

        // Sorting index 0, ties broken by distance; an event without the index comes last.
        service.setSortingPriorities(new byte[] {0, -1});
        // 0 compares sorting index 0, where a and b tie at 2; -1 then puts the nearer b first, and
        // c, which lacks the index, comes last.
        service.triggerResorting();
        assertEquals("bac", order(service.getEvents()));

        // Moving changes the distance order.
        service.setSortingPriorities(null);
        // From 48.2, a at 48.1 is nearer than b at 48.01; the order follows the move without
        // triggerResorting.
        cc.setPosition(new Coord(48.2, 11.0), 0f);
        assertEquals("abc", order(service.getEvents()));
    }
}
