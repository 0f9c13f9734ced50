/*
 * Runs a full TraXClient session against a local TraxServer started by StandIn, covering login,
 * channels and their items, fields, client events, reconnection, refused logins and malformed
 * frames. The server starts once for the class, while every test makes its own client through
 * start and records its callbacks in a Recorder. Tests change static ClientConstants, so
 * stopClient puts the protocol mode and the connection config back after each test. The static
 * await is the polling helper shared with PositioningTest.
 */
package com.valtevo.trax.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.valtevo.trax.client.android.AndroidTraXClientFactory;
import com.valtevo.trax.client.constants.ClientConstants;
import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.content.DistanceToChannelItem;
import com.valtevo.trax.client.content.GeographicChannel;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.analytics.ChannelOpenClientEvent;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.coordref.GridCellCalculator;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.IntField;
import com.valtevo.trax.shared.io.Pdu;
import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionConfig;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShopEndpoints;
import standin.StandIn;
import standin.TraxServer;

/**
 * The TraX session against the stand-in server on loopback: lookup, login, reporting
 * rules, fields, channels and the items near the position in their grid index, client
 * events; reconnecting, and the protocol's error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TraXSessionTest {

	/**
	 * Shared by all tests in the class and started once; TraxServer.current() reads its TraX side.
	 */
	private static StandIn standIn;
	/**
	 * Saved so that stopClient can restore it after a test replaces the static config.
	 */
	private static final AdaptivePingReconnectionConfig defaultConfig = ClientConstants.connectionConfig;
	private TraXClient client;
	private final Recorder recorder = new Recorder();

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = StandIn.start(0);
	}

	@AfterClass
	public static void stopServer() {
		standIn.stop();
	}

	@After
	public void stopClient() {
		if (client != null)
			client.shutDown();
		// ClientConstants are static, so without this reset one test's protocol mode and config
		// would leak into later tests.
		ClientConstants.initialProtocolMode = 0;
		ClientConstants.connectionConfig = defaultConfig;
	}

	private void start(String user, String password) {
		// protocol 1 looks up over HTTP, protocol 0 on the socket port
		int port = ClientConstants.initialProtocolMode == 1 ? standIn.http.getAddress().getPort()
				: TraxServer.current().socketPort();
		client = new TraXClient(new AndroidTraXClientFactory(RuntimeEnvironment.getApplication()), "127.0.0.1", port,
				user, password, standIn.base() + "/servlets-war/xcode", recorder);
		// Manual positioning only (priority 3), so the tests set the position themselves.
		client.getPositioningControl().setPriorities(new byte[] { 3 });
		client.getPositioningControl().startPositioning();
		client.start();
	}

	/**
	 * Polls the condition every 20 ms and fails with "timed out" once 10 s have passed; an
	 * exception thrown by the condition propagates to the caller.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void logsInAndGetsTheChannelItemsNearItsPosition() throws Exception {
		start("demo", "demo-secret");
		client.getPositioningControl().setManualWGS84Position(48.1372, 11.5756, 50);
		// the user's subscriptions in the store (news 101, traffic 103) and the wall
		await(() -> recorder.itemIds().size() == 6);
		// itemIds is a TreeSet, so the string lists the ids in ascending order no matter which
		// channel they came from.
		assertEquals("[1001, 1002, 1004, 1005, 1006, 1501]", recorder.itemIds().toString());
		assertEquals(3, recorder.channels.size());
		assertTrue(recorder.status.isConnected());
		// field 12: the user's transaction count on the wall, where he has done nothing yet
		assertEquals(0, ((IntField) recorder.fields[12]).getValue());
		// the items are indexed by grid cell: the closest two of the news channel, nearest first
		GeographicChannel news = (GeographicChannel) recorder.channelOf(1001);
		DistanceToChannelItem[] closest = news.findKClosestItemsWithinScope(48.1372, 11.5756, 2);
		assertEquals(1001, closest[0].getItem().getId());
		assertEquals(1004, closest[1].getItem().getId());
		assertTrue(closest[0].getDistance() < closest[1].getDistance());
		// The grid cell holding the position has had at least one transaction, so its items were
		// loaded by cell.
		assertTrue(news.getLastTransactionId(new GridCellCalculator().getGridCellId(48.1372, 11.5756, (byte) 12)) > 0);
		// a subscription in the store reaches the client with its events near the position
		ShopEndpoints.store(standIn).subscribe("demo", 104, (short) 3, 1);
		await(() -> recorder.itemIds().contains(1042));
		// the server stored the position, reported by the time rule (the first of the rules)
		PositionUpdate stored = TraxServer.current().positions.get(TraxServer.current().positions.size() - 1);
		assertEquals(48.1372, stored.getPosition().getLat(), 1e-9);
		assertEquals(1, stored.getCause());

		client.sendClientEvent(new ChannelOpenClientEvent(1));
		await(() -> !TraxServer.current().clientEvents.isEmpty());
		// Only the type-specific info is compared, since that is what carries the event's
		// argument.
		assertEquals(new ChannelOpenClientEvent(1).getTypeSpecificInfo(),
				TraxServer.current().clientEvents.get(0).getTypeSpecificInfo());
	}

	@Test
	public void httpProtocolCarriesTheSameSession() throws Exception {
		// Must be set before start, which reads it to pick the port and protocol.
		ClientConstants.initialProtocolMode = 1;
		start("alice", "wonderland");
		client.getPositioningControl().setManualWGS84Position(52.5163, 13.3777, 50);
		await(() -> recorder.itemIds().contains(1003));
		// In HTTP mode the first tracking URL points at the server's /trax path.
		assertTrue(client.getConnectionControl().getTrackingURLs()[0].endsWith("/trax"));
	}

	@Test
	public void droppedConnectionIsRetriedAfterTheBackOff() throws Exception {
		// A test-only config with short timings, so the reconnect happens within await's 10 s;
		// stopClient restores the default.
		ClientConstants.connectionConfig = new AdaptivePingReconnectionConfig(60000, 20000, 300, 2000, 4, 1.5, 0.5, 2,
				0.1, 0.9);
		start("demo", "demo-secret");
		await(() -> recorder.status.isConnected());
		TraxServer.current().dropConnections();
		await(() -> !recorder.status.isConnected());
		long lost = System.currentTimeMillis();
		// lost is taken after the drop is seen, and the reconnect must take at least 250 ms from
		// then.
		await(() -> recorder.status.isConnected());
		assertTrue(System.currentTimeMillis() - lost >= 250);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start("demo", "guessed");
		// The refusal shows up as a status flag; no channel is ever delivered.
		await(() -> recorder.status.isAuthenticationError());
		assertFalse(recorder.status.isConnected());
		assertTrue(recorder.channels.isEmpty());
	}

	@Test
	public void truncatedFrameEndsTheConnection() throws Exception {
		// A raw socket, with no TraXClient, so the frame can be cut short by hand.
		Socket s = new Socket("127.0.0.1", TraxServer.current().socketPort());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		Pdu hello = new Pdu(Pdu.HELLO);
		// The short written into the PDU body is the length the PDU announces.
		hello.out().getOut().writeShort(4);
		byte[] frame = Pdu.encode(new Pdu[] { hello });
		// the PDU says 6 bytes follow, the frame holds 2 of them
		Pdu.writeFrame(out, java.util.Arrays.copyOf(frame, frame.length - 4));
		// The timeout makes the read fail with an exception instead of blocking forever if the
		// server keeps the connection open.
		s.setSoTimeout(5000);
		// -1 is end of stream: the server closed the connection after the short frame.
		assertEquals(-1, s.getInputStream().read());
		s.close();
	}

	/**
	 * Collects the client's callbacks for the test thread; channel access is synchronized on the
	 * recorder, and status is swapped as a volatile snapshot.
	 */
	static class Recorder implements ITraXClientListener {
		volatile TraXStatus status = new TraXStatus();
		/**
		 * Indexed by field id, so it holds ids 0 to 19; the test reads id 12.
		 */
		final Field[] fields = new Field[20];
		/**
		 * A Set, so repeated updates of one channel keep a single entry.
		 */
		final Set<Channel> channels = new java.util.HashSet<Channel>();

		public synchronized void newPositionFix(PositionUpdate update) {
		}

		public void statusChanged(TraXStatus s) {
			// Only the connected and authentication-error flags are copied, into a new object the
			// test thread can poll without it changing under it.
			TraXStatus copy = new TraXStatus();
			copy.setConnected(s.isConnected());
			copy.setAuthenticationError(s.isAuthenticationError());
			status = copy;
		}

		public void dashboardFieldReceived(short id, Field field) {
			fields[id] = field;
		}

		public synchronized void channelUpdated(Channel channel, ChannelItem[] delta) {
			channels.add(channel);
		}

		/**
		 * Returns the first channel holding the item, or null while none does.
		 */
		synchronized Channel channelOf(int itemId) {
			for (Channel c : channels)
				for (ChannelItem i : c.getItems())
					if (i.getId() == itemId)
						return c;
			return null;
		}

		/**
		 * A new sorted set on every call, built under the recorder's lock, so the caller can read
		 * it while further updates come in.
		 */
		synchronized Set<Integer> itemIds() {
			Set<Integer> ids = new TreeSet<Integer>();
			for (Channel c : channels)
				for (ChannelItem i : c.getItems())
					ids.add(i.getId());
			return ids;
		}
	}
}
