/*
 * Wires positioning and CommToServer around one SingleCPUThread. Fixes reach newPositionFix, and
 * cell fixes pass through the smoother. The smoother's output and every other fix reach
 * fixAccepted, which tells the listener and asks the server's rules whether a POSITION PDU is
 * queued. PDUs and connection changes from the comm thread are posted to the single thread. There
 * handle replaces the rules on JOBS, merges CHANNEL data into cached channels and passes FIELD
 * values on.
 */
package com.valtevo.trax.client;

import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.content.GeographicChannel;
import com.valtevo.trax.client.positiontrack.CellIDPositionSmoother;
import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.client.positiontrack.PositionProviderFactoryFactory;
import com.valtevo.trax.client.positiontrack.PositionProviderManager;
import com.valtevo.trax.client.positiontrack.cellid.CellIdCoder;
import com.valtevo.trax.client.positiontrack.cellid.RoamingMonitor;
import com.valtevo.trax.client.saps.PositioningControl;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.analytics.ClientEvent;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.io.Pdu;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.positiontrack.DistanceChecker;
import com.valtevo.trax.shared.positiontrack.GridCellJob;
import com.valtevo.trax.shared.positiontrack.PositionChecker;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.TimeChecker;
import com.valtevo.trax.shared.positiontrack.ZoneJob;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The TraX client: positioning, and the session with the TraX server (CommToServer), on one
 * thread of its own. Every fix goes to the listener; the fixes that the server's reporting rules
 * pick go to the server. Cell fixes pass the CellIDPositionSmoother first. The app makes one
 * with its platform parts and calls start().
 */
public class TraXClient implements PositionListener {

	/**
	 * How often the cell cache is stored.
	 */
	private static final int CELL_CACHE_STORE_MILLIS = 600000;

	private final ITraXClientFactory platform;
	private final ITraXClientListener listener;
	/**
	 * Status changes, PDU handling and the periodic cache store all run on this one thread.
	 */
	private final SingleCPUThread thread = new SingleCPUThread("TraXClient");
	private final TraXStatus status = new TraXStatus();
	private final CommToServer comm;
	private final PositionProviderManager positioning;
	private final CellIDPositionSmoother smoother;
	private final String cellServletURL;
	/**
	 * Made lazily in getCellIdCoder; the periodic task and shutDown store its cache only once it
	 * exists.
	 */
	private CellIdCoder cellIdCoder;
	/**
	 * Replaced whole by each JOBS PDU; while it is empty, no fix is reported.
	 */
	private PositionChecker[] rules = new PositionChecker[0];
	/**
	 * Keyed by Integer channel id; a channel keeps the class chosen when it was created.
	 */
	private final Hashtable channels = new Hashtable();

	/**
	 * @param platform       the platform parts
	 * @param lookupHost     the lookup server's host
	 * @param lookupPort     and port
	 * @param userName       the TraX user
	 * @param password       and password
	 * @param cellServletURL the cell-tower lookup servlet of the network positioning
	 * @param listener       hears of status, fixes and what the server sends
	 */
	public TraXClient(ITraXClientFactory platform, String lookupHost, int lookupPort, String userName,
			String password, String cellServletURL, ITraXClientListener listener) {
		this.platform = platform;
		this.listener = listener;
		this.cellServletURL = cellServletURL;
		comm = new CommToServer(this, platform.getHttpRequestor(), lookupHost, lookupPort, userName, password);
		positioning = new PositionProviderManager(thread, this, this, platform.getPositionProviderFactoryFactory(),
				cellServletURL);
		smoother = new CellIDPositionSmoother(thread);
		// The smoother's output goes straight to fixAccepted, so a smoothed cell fix is not
		// smoothed again.
		smoother.setListener(new PositionListener() {
			public void newPositionFix(PositionUpdate update) {
				fixAccepted(update);
			}
		});
	}

	/**
	 * Starts positioning, the roaming monitor and the session.
	 */
	public void start() {
		// newPositionFix checks instance() for null; init runs later on the client thread.
		RoamingMonitor.create();
		thread.execute(new Runnable() {
			public void run() {
				RoamingMonitor.instance().init(TraXClient.this, platform.getStorageHandler());
			}
		});
		// Stores the cell cache every 600000 ms, that is ten minutes.
		thread.addPeriodicTask(new Runnable() {
			public void run() {
				if (cellIdCoder != null)
					cellIdCoder.getCache().run();
			}
		}, CELL_CACHE_STORE_MILLIS);
		// Positioning starts before the session, so early fixes wait in the comm's queue until
		// login, or are not reported at all while no rules exist.
		positioning.startPositioning();
		comm.start();
	}

	/**
	 * Stops the session and positioning, stores the cell cache and ends the thread.
	 */
	public void shutDown() {
		// The comm stops from the caller's thread; the rest is queued, so it runs after work
		// already posted.
		comm.shutDown();
		thread.execute(new Runnable() {
			public void run() {
				positioning.getStopper().run();
				if (cellIdCoder != null)
					cellIdCoder.getCache().run();
				// The thread is ended last, from inside its own task.
				thread.shutDown();
			}
		});
	}

	public SingleCPUThread getSingleCPUThread() {
		return thread;
	}

	public CommToServer getConnectionControl() {
		return comm;
	}

	public PositioningControl getPositioningControl() {
		return positioning;
	}

	public TraXStatus getStatus() {
		return status;
	}

	/**
	 * The cell-tower lookup, made on first use with the platform's storage and HTTP.
	 */
	public synchronized CellIdCoder getCellIdCoder() {
		// Synchronized so callers on different threads get the same single instance.
		if (cellIdCoder == null)
			cellIdCoder = new CellIdCoder(platform.getStorageHandler(), null, platform.getHttpRequestor(),
					cellServletURL, PositionProviderFactoryFactory.valtevoIdentificatonForCellIdCoder);
		return cellIdCoder;
	}

	/**
	 * Sends an analytics event to the server.
	 */
	public void sendClientEvent(ClientEvent event) {
		try {
			Pdu p = new Pdu(Pdu.CLIENT_EVENT);
			p.out().getOut().writeByte(event.getEventType());
			event.serialize(p.out());
			comm.send(p);
		} catch (IOException e) {
			TraXLog.log(7, "[TraXClient] cannot send " + event, e);
		}
	}

	/**
	 * From the position manager: which source is current (50 for none) and which are in use.
	 */
	public void positionStatusChanged(byte currentProvider, byte[] availableProviders) {
		// 50 means no source; any other value marks a position as available.
		status.setPositionAvailable(currentProvider != 50);
		listener.statusChanged(status);
	}

	/**
	 * From the roaming monitor: the network's country changed.
	 */
	public void MCCChanged() {
		status.setRoaming(RoamingMonitor.instance().isRoaming());
		listener.statusChanged(status);
	}

	/**
	 * From the providers; cell fixes (method 2) go through the smoother. Each fix also checks the
	 * network's country for roaming.
	 */
	public void newPositionFix(PositionUpdate update) {
		int mcc = platform.getPlatformHandler().getMobileCountryCode();
		// A negative MCC means unknown and is skipped; the monitor may still be missing before
		// start.
		if (mcc >= 0 && RoamingMonitor.instance() != null)
			RoamingMonitor.instance().setMCC(mcc);
		if (update.getPositioningMethod() == 2)
			smoother.newPositionFix(update);
		else
			fixAccepted(update);
	}

	private void fixAccepted(PositionUpdate update) {
		listener.newPositionFix(update);
		report(update);
	}

	/**
	 * Sends the fix if a reporting rule picks it.
	 */
	private void report(PositionUpdate update) {
		PositionUpdate toSend = null;
		// Every rule's triggersUpdate runs for each fix, even after an earlier rule returned an
		// update. Only the first non-null result is sent: rules giving null, U1, U2 send U1.
		for (int i = 0; i < rules.length; i++) {
			PositionUpdate r = rules[i].triggersUpdate(update);
			if (toSend == null)
				toSend = r;
		}
		if (toSend != null) {
			try {
				Pdu p = new Pdu(Pdu.POSITION);
				toSend.serialize(p.out());
				comm.send(p);
			} catch (IOException e) {
				TraXLog.log(7, "[TraXClient] cannot send " + toSend, e);
			}
		}
	}

	/**
	 * From the connection: logged in or not, login refused, server overloaded.
	 */
	void connectionChanged(final boolean connected, final boolean authenticationError, final boolean overloaded) {
		// Called from the comm thread; posting keeps status and listener on the client thread.
		thread.execute(new Runnable() {
			public void run() {
				status.setConnected(connected);
				status.setAuthenticationError(authenticationError);
				status.setServerIsOverloaded(overloaded);
				listener.statusChanged(status);
			}
		});
	}

	/**
	 * From the connection: a PDU for the client.
	 */
	void received(final Pdu pdu) {
		// Posted for the same reason: handling and listener calls happen on the client thread.
		thread.execute(new Runnable() {
			public void run() {
				try {
					handle(pdu);
				} catch (IOException e) {
					TraXLog.log(7, "[TraXClient] bad PDU of type " + pdu.getType(), e);
				}
			}
		});
	}

	private void handle(Pdu pdu) throws IOException {
		Serialisor s = pdu.in();
		DataInputStream in = s.getIn();
		switch (pdu.getType()) {
		case Pdu.JOBS:
			// JOBS: a short count, then for each job a kind byte and its serialized form: 1 time,
			// 2 distance, 4 zone, anything else a grid cell.
			PositionChecker[] r = new PositionChecker[in.readShort()];
			for (int i = 0; i < r.length; i++) {
				byte kind = in.readByte();
				r[i] = kind == 1 ? new TimeChecker() : kind == 2 ? (PositionChecker) new DistanceChecker()
						: kind == 4 ? (PositionChecker) new ZoneJob() : new GridCellJob();
				r[i].deserialize(s);
			}
			// The old rules are replaced only after every job has parsed.
			rules = r;
			// the server hears at once where the client is
			PositionUpdate last = positioning.getLastKnownPosition();
			if (last != null)
				report(last);
			break;
		case Pdu.CHANNEL:
			// CHANNEL: int id, type byte, a scope byte only for type 1, int transaction, short
			// cell count and cells, int content length, then short item count and items.
			Integer id = new Integer(in.readInt());
			byte type = in.readByte();
			byte scope = type == 1 ? in.readByte() : 0;
			Channel c = (Channel) channels.get(id);
			if (c == null) {
				// The type byte picks the class only when the channel is new.
				c = type == 1 ? new GeographicChannel(id.intValue(), scope) : new Channel(id.intValue());
				channels.put(id, c);
			}
			int transactionId = in.readInt();
			int[] cells = new int[in.readShort()];
			for (int i = 0; i < cells.length; i++)
				cells[i] = in.readInt();
			int len = in.readInt();
			// A negative length keeps the existing content.
			if (len >= 0) {
				byte[] content = new byte[len];
				in.readFully(content);
				c.setContent(content);
			}
			ChannelItem[] delta = new ChannelItem[in.readShort()];
			for (int i = 0; i < delta.length; i++)
				delta[i] = s.readChannelItem();
			// Only geographic channels use the cell list.
			if (c instanceof GeographicChannel)
				((GeographicChannel) c).mergeUpdate(delta, cells, transactionId, null);
			else
				c.mergeUpdate(delta, null, transactionId);
			listener.channelUpdated(c, delta);
			break;
		case Pdu.FIELD:
			short fieldId = in.readShort();
			listener.dashboardFieldReceived(fieldId, s.readField());
			break;
		default:
			// Unknown types are logged and their content is ignored.
			TraXLog.log(7, "[TraXClient] unknown PDU type " + pdu.getType());
		}
	}
}
