/*
 * Tests the keep-alive rules of AdaptivePingReconnectionStatus with short timings, then a full
 * TraXClient against StandIn and TraxServer. The status decides when a ping is due, how long the
 * server counts as alive and how long to wait before reconnecting. The config it reads holds the
 * ping period, which quiet pings grow and which outlives any one status object. The client test
 * swaps the static ClientConstants.connectionConfig for short timings and restores it in finally.
 */
package com.valtevo.trax.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valtevo.trax.client.TraXSessionTest.await;

import com.valtevo.trax.client.ITraXClientListener;
import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.android.AndroidTraXClientFactory;
import com.valtevo.trax.client.constants.ClientConstants;
import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionConfig;
import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionStatus;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIn;
import standin.TraxServer;

/**
 * Keep-alive and reconnection rules of the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionUpkeepTest {

	@Test
	public void pingsWhenQuietWaitsForTheAnswerAndBacksOffLinearly() throws Exception {
		// The asserted values fit 200 ms of quiet before a ping, 600 ms of liveness after it, and
		// reconnection waits running from 1000 to 5000 ms.
		AdaptivePingReconnectionStatus s = new AdaptivePingReconnectionStatus(
				new AdaptivePingReconnectionConfig(200, 600, 1000, 5000, 4, 2, 0.5, 2, 0.1, 0.9));
		// No ping is due right after creation, and messageSent starts the quiet time over, so the
		// ping only becomes due after the 250 ms sleep.
		assertFalse(s.ping());
		s.messageSent();
		assertFalse(s.ping());
		Thread.sleep(250);
		assertTrue(s.ping());
		s.pingSent();
		// no second ping while the first is unanswered, and the server counts as alive for 600 ms
		Thread.sleep(250);
		assertFalse(s.ping());
		assertTrue(s.serverIsAlive());
		Thread.sleep(400);
		assertFalse(s.serverIsAlive());

		// With no problems the wait is the minimum. Two problems add 1000 ms each, giving 1000 + 2
		// × 1000 = 3000. Five would give 6000 but are held at 5000, and one success drops the wait
		// back to 1000.
		assertEquals(1000, s.getNextReconnectionTimeout());
		s.addProblem();
		s.addProblem();
		assertEquals(3000, s.getNextReconnectionTimeout());
		s.addProblem();
		s.addProblem();
		s.addProblem();
		assertEquals(5000, s.getNextReconnectionTimeout());
		s.addSuccess();
		assertEquals(1000, s.getNextReconnectionTimeout());
	}

	@Test
	public void quietPingsGrowThePeriodAndASharedConfigKeepsIt() throws Exception {
		// weight 1: each quiet ping moves up one bin
		AdaptivePingReconnectionConfig config = new AdaptivePingReconnectionConfig(100, 1000, 1000, 5000, 4, 2, 1, 2,
				0.1, 1);
		// The status writes the grown period back into the config it was given, which is why the
		// assertion reads config and not s.
		AdaptivePingReconnectionStatus s = new AdaptivePingReconnectionStatus(config);
		s.messageSent();
		Thread.sleep(120);
		assertTrue(s.ping());
		s.pingSent();
		// The first ping is answered here, so the next interval holds only ping traffic, and the
		// following ping counts as quiet.
		s.pingReceived();
		Thread.sleep(120);
		// nothing but the ping since then: the period doubles
		assertTrue(s.ping());
		s.pingSent();
		assertEquals(200, config.getPingPeriodMillis());

		// A new status on the same config starts from 200 ms, and a ping alone does not change it,
		// so the grown period carries over between status objects.
		AdaptivePingReconnectionStatus next = new AdaptivePingReconnectionStatus(config);
		next.pingSent();
		assertEquals(200, config.getPingPeriodMillis());
	}

	@Test
	public void aQuietClientPingsLessOftenAndComesBackAfterThePingsWentUnanswered() throws Exception {
		// The static default is saved first so that finally can restore it even when an await
		// fails.
		AdaptivePingReconnectionConfig defaultConfig = ClientConstants.connectionConfig;
		ClientConstants.connectionConfig = new AdaptivePingReconnectionConfig(300, 300, 300, 1000, 4, 2, 0.5, 2, 0.1,
				0.9);
		StandIn standIn = StandIn.start(0);
		// A one-element array lets the listener callback write the state that the awaits poll.
		final boolean[] connected = new boolean[1];
		TraXClient client = new TraXClient(new AndroidTraXClientFactory(RuntimeEnvironment.getApplication()),
				"127.0.0.1", TraxServer.current().socketPort(), "demo", "demo-secret", standIn.base(),
				new ITraXClientListener() {
					public void statusChanged(TraXStatus status) {
						connected[0] = status.isConnected();
					}

					public void newPositionFix(PositionUpdate update) {
					}

					public void dashboardFieldReceived(short id, Field field) {
					}

					public void channelUpdated(Channel channel, ChannelItem[] delta) {
					}
				});
		try {
			client.start();
			await(() -> connected[0]);
			// the client sends nothing: the ping and its answer alone grow the period, by chance within
			// some twenty pings
			await(() -> ClientConstants.connectionConfig.getPingPeriodMillis() > 300);
			// its ping goes unanswered and it sees the loss
			TraxServer.current().swallowPings = true;
			await(() -> !connected[0]);
			// Once pings pass again, the client reconnects without another start call.
			TraxServer.current().swallowPings = false;
			await(() -> connected[0]);
		} finally {
			client.shutDown();
			standIn.stop();
			ClientConstants.connectionConfig = defaultConfig;
		}
	}
}
