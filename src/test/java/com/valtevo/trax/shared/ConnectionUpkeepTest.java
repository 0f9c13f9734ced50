package com.valtevo.trax.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionConfig;
import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionStatus;

import org.junit.Test;

/**
 * Keep-alive and reconnection rules of the connection (TRAX-2).
 */
public class ConnectionUpkeepTest {

	@Test
	public void pingsWhenQuietWaitsForTheAnswerAndBacksOffLinearly() throws Exception {
		AdaptivePingReconnectionStatus s = new AdaptivePingReconnectionStatus(
				new AdaptivePingReconnectionConfig(200, 600, 1000, 5000, 4, 2, 0.5, 2, 0.1, 0.9));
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
		AdaptivePingReconnectionStatus s = new AdaptivePingReconnectionStatus(config);
		s.messageSent();
		Thread.sleep(120);
		assertTrue(s.ping());
		s.pingSent();
		s.pingReceived();
		Thread.sleep(120);
		// nothing but the ping since then: the period doubles
		assertTrue(s.ping());
		s.pingSent();
		assertEquals(200, config.getPingPeriodMillis());

		AdaptivePingReconnectionStatus next = new AdaptivePingReconnectionStatus(config);
		next.pingSent();
		assertEquals(200, config.getPingPeriodMillis());
	}
}
