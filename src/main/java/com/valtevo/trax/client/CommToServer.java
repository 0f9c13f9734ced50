/*
 * Keeps one client session with the server alive on its own daemon thread. Each turn of run looks
 * up the tracking servers if it has none, then runs a session. On any failure it closes the
 * socket, reports a lost login, backs off and may flip protocol. A session sends HELLO, answers
 * CHALLENGE with LOGIN, and after LOGIN_RESULT drains outQueue and pings on every poll. In
 * open-connection mode a reader thread feeds frames into inQueue; in HTTP mode each POST's reply
 * is handled at once. The monitor of inQueue is also the wake-up signal that send, shutDown and
 * the back-off sleep use.
 */
package com.valtevo.trax.client;

import com.valtevo.trax.client.constants.ClientConstants;
import com.valtevo.trax.client.io.ConnectionHasProblemsObserver;
import com.valtevo.trax.shared.constants.Constants;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Pdu;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionStatus;
import com.valtevo.trax.shared.security.BaseSecurityFunctions;
import com.valtevo.trax.shared.security.IBaseSecurityFunctionsProvider;
import com.valtevo.trax.shared.threadpool.ReusableObjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * The client's connection to the TraX server (see Pdu for the protocol), on a thread of its
 * own: the lookup, then the tracking session with login, pings and the PDUs both ways. A broken
 * connection is tried again after the back-off of its ReconnectionStatus; after three minutes
 * of errors it moves to the other protocol, if ClientConstants allow it. Received PDUs go to
 * the TraXClient.
 */
public class CommToServer implements Runnable {

	/**
	 * The longest wait for a frame in one turn of the session loop, so queued PDUs and the ping
	 * check run at least about every 100 ms.
	 */
	private static final int POLL_MILLIS = 100;
	/**
	 * Connect timeout for both the lookup and the session socket, but read timeout only for the
	 * lookup socket.
	 */
	private static final int SOCKET_TIMEOUT = 20000;

	private final TraXClient client;
	private final IHttpRequestor http;
	private final String lookupHost;
	private final int lookupPort;
	private final String userName;
	private final String password;
	private final AdaptivePingReconnectionStatus connectionStatus =
			new AdaptivePingReconnectionStatus(ClientConstants.connectionConfig);
	private final ConnectionHasProblemsObserver problemsObserver;
	/**
	 * Filled by any thread through send and drained only by the session thread after login; PDUs
	 * drained for a transmit that fails go back to the front in their old order.
	 */
	private final Vector outQueue = new Vector();
	/**
	 * Raw frames from the reader thread; its monitor also guards readerProblem and is what the
	 * poll and sleep wait on.
	 */
	private final Vector inQueue = new Vector();
	/**
	 * Empty means a lookup is due; run empties it when a session fails before login or when the
	 * protocol switches.
	 */
	private volatile String[] trackingURLs = ReusableObjects.stringDummy;
	/**
	 * Switched in run as 1 - protocol, so it alternates between two values.
	 */
	private byte protocol = ClientConstants.initialProtocolMode;
	private volatile boolean running;
	private volatile boolean loggedIn;
	private Thread thread;
	private Socket socket;
	private DataOutputStream socketOut;
	/**
	 * Set only for the current socket; session rethrows it once inQueue is empty, so frames read
	 * before the failure are still handled.
	 */
	private volatile IOException readerProblem;
	private String httpURL;
	private String sessionId;

	public CommToServer(TraXClient client, IHttpRequestor http, String lookupHost, int lookupPort, String userName,
			String password) {
		this.client = client;
		this.http = http;
		this.lookupHost = lookupHost;
		this.lookupPort = lookupPort;
		this.userName = userName;
		this.password = password;
		// The observer gets the starting protocol here; later switches reach it through
		// notifyProtocolSwitched.
		problemsObserver = new ConnectionHasProblemsObserver(protocol);
	}

	/**
	 * @return the tracking server addresses the lookup gave, none before it
	 */
	public String[] getTrackingURLs() {
		return trackingURLs;
	}

	public synchronized void start() {
		// A second call while running does not start a second thread.
		if (running)
			return;
		running = true;
		thread = new Thread(this, "CommToServer");
		thread.setDaemon(true);
		thread.start();
	}

	public void shutDown() {
		// Clearing running first makes the loops in run, session and sleep stop. Closing the
		// socket ends the reader without a reported problem, because closeSocket clears the field
		// first.
		running = false;
		closeSocket();
		synchronized (inQueue) {
			inQueue.notifyAll();
		}
	}

	/**
	 * Queues a PDU for the server; PDUs queued before the login wait for it.
	 */
	public void send(Pdu pdu) {
		outQueue.addElement(pdu);
		// Wakes the session's poll so the PDU goes out without waiting up to POLL_MILLIS.
		synchronized (inQueue) {
			inQueue.notifyAll();
		}
	}

	public void run() {
		while (running) {
			try {
				if (trackingURLs.length == 0)
					lookup();
				// session returns normally only when running is cleared or the wait is
				// interrupted.
				session(trackingURLs[0]);
			} catch (Exception e) {
				if (TraXLog.isLoggable(7))
					TraXLog.log(7, "[CommToServer] connection problem: " + e, e);
				// Before a login the next turn looks up again; after one the same tracking server
				// is retried.
				if (!loggedIn)
					trackingURLs = ReusableObjects.stringDummy;
			}
			closeSocket();
			// Only a session that got as far as a login reports the loss to the client.
			if (loggedIn) {
				loggedIn = false;
				connectionStatus.connectionWasLost();
				client.connectionChanged(false, false, false);
			}
			if (!running)
				break;
			// Every ended session counts as a problem, and the back-off comes from
			// connectionStatus; sleep ends early on shutDown.
			connectionStatus.addProblem();
			problemsObserver.notifyTrackingProblem();
			sleep(connectionStatus.getNextReconnectionTimeout());
			if (ClientConstants.switchProtocolsInCaseOfProblem && problemsObserver.isTimeToSwitchProtocol()) {
				protocol = (byte) (1 - protocol);
				problemsObserver.notifyProtocolSwitched(protocol);
				// The lookup carries the protocol byte, so a new protocol needs a new lookup.
				trackingURLs = ReusableObjects.stringDummy;
			}
		}
	}

	/**
	 * The answer must start with LOOKUP_ANSWER, holding a short count and that many strings.
	 * Failures up to that check notify a lookup problem. An empty list throws without that notice.
	 */
	private void lookup() throws IOException {
		Pdu q = new Pdu(Pdu.LOOKUP);
		Util.writeShortLenString(q.out().getOut(), userName);
		q.out().getOut().writeByte(protocol);
		Pdu[] answer;
		try {
			if (protocol == Constants.PROTOCOL_OPEN_CONNECTION) {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(lookupHost, lookupPort), SOCKET_TIMEOUT);
					s.setSoTimeout(SOCKET_TIMEOUT);
					Pdu.writeFrame(new DataOutputStream(s.getOutputStream()), Pdu.encode(new Pdu[] { q }));
					answer = Pdu.decode(Pdu.readFrame(new DataInputStream(s.getInputStream())));
				} finally {
					// The lookup socket serves one exchange and is closed even when the read
					// fails.
					s.close();
				}
			} else {
				answer = Pdu.decode(http.httpRequestRawPOST("http://" + lookupHost + ":" + lookupPort + "/trax",
						Pdu.encode(new Pdu[] { q })));
			}
			if (answer.length == 0 || answer[0].getType() != Pdu.LOOKUP_ANSWER)
				throw new IOException("no lookup answer");
		} catch (IOException e) {
			problemsObserver.notifyLookupProblem();
			throw e;
		}
		DataInputStream in = answer[0].in().getIn();
		String[] urls = new String[in.readShort()];
		for (int i = 0; i < urls.length; i++)
			urls[i] = Util.readShortLenString(in);
		if (urls.length == 0)
			throw new IOException("lookup gave no tracking server");
		problemsObserver.notifyLookupSuccess();
		trackingURLs = urls;
	}

	private void session(String url) throws IOException {
		// Drops frames and errors left over from the last socket.
		synchronized (inQueue) {
			readerProblem = null;
			inQueue.removeAllElements();
		}
		sessionId = null;
		// a new session has no ping outstanding from the lost one
		connectionStatus.pingReceived();
		if (protocol == Constants.PROTOCOL_OPEN_CONNECTION) {
			// The URL is "host:port"; lastIndexOf splits at the last colon, so "a.b:4000" gives
			// host "a.b" and port 4000.
			int colon = url.lastIndexOf(':');
			socket = new Socket();
			socket.connect(new InetSocketAddress(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1))),
					SOCKET_TIMEOUT);
			socketOut = new DataOutputStream(socket.getOutputStream());
			startReader(socket);
		} else {
			// There is no connection in HTTP mode: each transmit is a POST whose reply is handled
			// inside transmit.
			httpURL = url;
		}
		Pdu hello = new Pdu(Pdu.HELLO);
		Util.writeShortLenString(hello.out().getOut(), userName);
		// HELLO goes out before login. In HTTP mode its CHALLENGE reply is handled inside this
		// call, which sends LOGIN in turn.
		transmit(new Pdu[] { hello });
		while (running) {
			Vector batch = new Vector();
			// Before login outQueue stays untouched, so PDUs from send wait there.
			if (loggedIn) {
				while (!outQueue.isEmpty())
					batch.addElement(outQueue.remove(0));
			}
			// Counts only queued PDUs, so a failed transmit does not put the ping back.
			int queued = batch.size();
			if (loggedIn && connectionStatus.ping()) {
				batch.addElement(new Pdu(Pdu.PING));
				connectionStatus.pingSent();
			}
			if (!batch.isEmpty()) {
				Pdu[] pdus = new Pdu[batch.size()];
				batch.copyInto(pdus);
				try {
					transmit(pdus);
				} catch (IOException e) {
					// Reinserting backwards at index 0 keeps the order: drained A,B,C go back as
					// C, then B, then A, giving A,B,C ahead of anything queued meanwhile.
					for (int i = queued - 1; i >= 0; i--)
						outQueue.insertElementAt(pdus[i], 0);
					throw e;
				}
			}
			// Checked every turn; connectionStatus decides when a missing PONG ends the session.
			if (!connectionStatus.serverIsAlive())
				throw new IOException("server does not answer the ping");
			Object next;
			synchronized (inQueue) {
				// Waits only when there is nothing to handle; a frame, a reader failure, send or
				// shutDown wakes it.
				if (inQueue.isEmpty() && readerProblem == null && running)
					try {
						inQueue.wait(POLL_MILLIS);
					} catch (InterruptedException e) {
						// An interrupt ends the session normally, yet run still counts it as a
						// problem while running.
						return;
					}
				next = inQueue.isEmpty() ? null : inQueue.remove(0);
			}
			if (next != null)
				received((byte[]) next);
			else if (readerProblem != null)
				throw readerProblem;
		}
	}

	/**
	 * Reads the frames of one socket into inQueue; it ends with its socket.
	 */
	private void startReader(final Socket mySocket) throws IOException {
		final DataInputStream in = new DataInputStream(mySocket.getInputStream());
		Thread reader = new Thread("CommToServer reader") {
			public void run() {
				try {
					while (true) {
						byte[] frame = Pdu.readFrame(in);
						synchronized (inQueue) {
							// Once closeSocket has replaced or cleared the field, late frames from
							// the old socket are dropped.
							if (socket != mySocket)
								return;
							inQueue.addElement(frame);
							inQueue.notifyAll();
						}
					}
				} catch (IOException e) {
					synchronized (inQueue) {
						// An error from a stale socket is not reported, but the session is woken
						// anyway.
						if (socket == mySocket)
							readerProblem = e;
						inQueue.notifyAll();
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void transmit(Pdu[] pdus) throws IOException {
		byte[] frame = Pdu.encode(pdus);
		// the ping alone is no message: a quiet session's period grows
		if (pdus.length > 1 || pdus[0].getType() != Pdu.PING)
			connectionStatus.messageSent();
		if (protocol == Constants.PROTOCOL_OPEN_CONNECTION) {
			Pdu.writeFrame(socketOut, frame);
		} else {
			// After a CHALLENGE has given a session id, every POST carries it, URL-encoded, as the
			// s parameter.
			String url = sessionId == null ? httpURL : httpURL + "?s=" + Util.urlEncode(sessionId);
			// The reply is handled at once, so received can call transmit again, as it does to
			// send LOGIN.
			received(http.httpRequestRawPOST(url, frame));
		}
	}

	private void received(byte[] frame) throws IOException {
		Pdu[] pdus = Pdu.decode(frame);
		// A frame that is empty or holds only a PONG does not count as a message.
		if (pdus.length > 1 || pdus.length == 1 && pdus[0].getType() != Pdu.PONG)
			connectionStatus.messageReceived();
		for (int i = 0; i < pdus.length; i++) {
			Pdu p = pdus[i];
			DataInputStream in = p.in().getIn();
			switch (p.getType()) {
			case Pdu.CHALLENGE:
				// CHALLENGE carries a nonce and then the session id; LOGIN carries the user and
				// the hex signature over user, password and nonce.
				String nonce = Util.readShortLenString(in);
				sessionId = Util.readShortLenString(in);
				IBaseSecurityFunctionsProvider sec = BaseSecurityFunctions.getInstance();
				Pdu login = new Pdu(Pdu.LOGIN);
				Util.writeShortLenString(login.out().getOut(), userName);
				Util.writeShortLenString(login.out().getOut(),
						sec.byteArrToHexStr(sec.makeSignature(userName, password, nonce)));
				transmit(new Pdu[] { login });
				break;
			case Pdu.LOGIN_RESULT:
				boolean accepted = in.readBoolean();
				boolean overloaded = in.readBoolean();
				// The client hears of a refusal before the throw. Because loggedIn is still false,
				// run then forgets the tracking servers.
				client.connectionChanged(accepted, !accepted, overloaded);
				if (!accepted)
					throw new IOException("login refused");
				loggedIn = true;
				connectionStatus.addSuccess();
				// the login is the session's last action: the ping follows after the ping period
				connectionStatus.messageReceived();
				break;
			case Pdu.PONG:
				connectionStatus.pingReceived();
				break;
			default:
				client.received(p);
			}
			// Every PDU counts as a success for the observer, CHALLENGE and PONG included.
			problemsObserver.notifyTrackingPDUSuccessfullyReceived();
		}
	}

	private void closeSocket() {
		Socket s = socket;
		// The field is cleared before close, so the reader's identity check already sees the
		// change when its read fails.
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void sleep(long millis) {
		long until = System.currentTimeMillis() + millis;
		synchronized (inQueue) {
			// The loop re-waits after early wake-ups such as send's notify; only a cleared running
			// flag ends the sleep early.
			while (running && System.currentTimeMillis() < until) {
				try {
					// At least 1 ms, because wait(0) would wait with no time limit.
					inQueue.wait(Math.max(1, until - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
