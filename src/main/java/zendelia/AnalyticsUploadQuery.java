/*
 * onEvent snapshots the event's records into sent and starts the query, and fillRequest then
 * writes one event node per snapshotted record. onResponse builds the config from the reply's
 * "analytics-config" node, or uses defaults when it is absent. It attaches sent as the config's
 * pending records and calls the listener's onResponse, then onRequestComplete. Errors, timeouts
 * and cancels each map to one other listener callback.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Vector;

/**
 * The "analytics-events" query: uploads the stored analytics records, one "event" node each
 * (its type name, id, time and the record's bytes). The server answers with the configuration
 * to use next; the records sent are then acknowledged.
 */
public final class AnalyticsUploadQuery extends AsyncQuery implements ResultListener {

    private AnalyticsListener listener;
    /**
     * The exact set that was sent and is later acknowledged; records added after onEvent are not
     * in it.
     */
    private Vector sent = new Vector();

    public AnalyticsUploadQuery(AnalyticsListener listener) {
        this.listener = listener;
    }

    /** Sends the records the event holds. */
    public final void onEvent(RequestEvent event) {
        // The copy keeps fillRequest's loop fixed while new records are added; an event that is
        // not AnalyticsRecords throws ClassCastException.
        sent = new Vector(((AnalyticsRecords) event).getRecords());
        start();
    }

    @Override
    protected final String getType() {
        return "analytics-events";
    }

    @Override
    public final void fillRequest(XmlNode root) {
        for (int i = 0; i < sent.size(); i++) {
            StoredRecord record = (StoredRecord) sent.elementAt(i);
            XmlNode event = new XmlNode("event", root);
            // The record type indexes eventNames, so every type number needs a name there.
            FieldCodec.writeString(event, "name", AnalyticsEvents.eventNames[record.getRecordType()]);
            IntAttribute.writeIntAttribute(event, "id", record.getId());
            TileMapRequest.writeLongField(event, "time", record.getTimestamp());
            event.setAttribute("data", record.toBytes());
        }
    }

    @Override
    public final void onResponse(BaseRequest request, TreeNode reply) {
        TreeNode configNode = ChildElements.getChild(reply, "analytics-config");
        AnalyticsConfig config = configNode == null ? new AnalyticsConfig() : AnalyticsConfig.fromReply(configNode);
        // Passing this same Vector gives the listener exactly the records this upload carried.
        config.setPendingRecords(sent);
        listener.onResponse(config, this);
        listener.onRequestComplete(this);
    }

    @Override
    public final void onError(BaseRequest request, NBException error) {
        listener.onRequestError(error, this);
    }

    /** The timeout, as AsyncQuery names it. */
    @Override
    public final void onComplete(BaseRequest request) {
        listener.onRequestTimedOut(this);
    }

    public final void cancelRequest() {
        cancel();
        listener.onRequestCancelled(this);
    }

    public final boolean isRequestInProgress() {
        return inProgress;
    }
}
