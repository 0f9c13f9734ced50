/*
 * Sends the query's credential; on a reply, it keeps any "point" child as a position before
 * passing the reply to the SearchContext. Errors and timeouts go straight to the context.
 * getResult stays null until a reply with a point arrives.
 */
package zendelia;

import com.navbuilder.nb.NBException;

/**
 * The "auth" query: checks a credential with the server, which answers with the position it
 * knows the device at ("point"), if any.
 */
public final class AuthWorker extends AsyncQuery {

    private AuthenticationQuery query;
    private SearchContext task;
    private LocationFix2 result;

    public AuthWorker(AuthenticationQuery query, SearchContext task) {
        this.query = query;
        this.task = task;
    }

    @Override
    protected final String getType() {
        return "auth";
    }

    @Override
    public final void fillRequest(XmlNode root) {
        FieldCodec.writeString(root, "credential", query.getCredential());
    }

    @Override
    public final void onResponse(BaseRequest request, TreeNode reply) {
        TreeNode point = ChildElements.getChild(reply, "point");
        if (point != null) {
            GeoPoint position = new GeoPoint(point);
            result = new LocationFix2();
            result.setLatitude(position.latitude);
            result.setLongitude(position.longitude);
        }
        // The result is set first, so the context can already read getResult while it handles the
        // reply.
        task.handleResponse(request, reply);
    }

    @Override
    public final void onError(BaseRequest request, NBException error) {
        task.handleError(request, error);
    }

    @Override
    public final void onComplete(BaseRequest request) {
        // onComplete is the timeout path, so it maps to handleTimeout.
        task.handleTimeout(request);
    }

    /** The position the server knows the device at, or null. */
    public final GpsFix2 getResult() {
        return result;
    }
}
