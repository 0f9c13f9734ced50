/*
 * Runs one weather search at a time for its submitter. handle marks the handler busy, tells the
 * submitter it started and starts a PlainRequest. That worker later calls back handleResponse,
 * handleError, handleTimeout or handleCancel. Each of these first clears the busy flag and then
 * tells the submitter, so the submitter may start a new search from its callback.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;

/**
 * Runs a weather search: a "proxpoi" query of scheme "weather" around a point. The first match's
 * current weather and forecasts reach the submitter's listener on the main thread.
 */
public final class WeatherSearchRequest extends ActionHandler implements SearchContext {

    private LocationRequest submitter;
    private ProxPoiRequest worker;

    public WeatherSearchRequest(LocationRequest submitter) {
        this.submitter = submitter;
    }

    public final void handle(WeatherProvider weather) throws IllegalStateException {
        // The inProgress flag allows one search at a time; a second call before the first finishes
        // throws.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        inProgress = true;
        submitter.onRequestStart(this);
        worker = new PlainRequest(weather, this);
        worker.start();
    }

    public final void cancelRequest() {
        if (inProgress && worker != null) {
            worker.cancel();
            worker = null;
        }
        // Cleared even when nothing was running, so calling this twice does nothing more.
        inProgress = false;
    }

    public final void handleResponse(BaseRequest request, TreeNode reply) {
        inProgress = false;
        LocationOptions result = new LocationOptions();
        Enumeration matches = reply.childrenNamed("proxmatch");
        if (matches.hasMoreElements()) {
            // Only the first match is used. With none, the location is left unset, but the payload
            // and completion are still passed on.
            result.setLocation(PlaceParser.parseWeather((TreeNode) matches.nextElement()));
        }
        result.setPayload(readPayload(reply));
        result.setComplete(readComplete(reply));
        // The result is submitted before the completion notice.
        submitter.submit(result, this);
        submitter.onRequestComplete(this);
    }

    public final void handleError(BaseRequest request, NBException error) {
        inProgress = false;
        submitter.onRequestError(error, this);
    }

    public final void handleTimeout(BaseRequest request) {
        inProgress = false;
        submitter.onRequestTimedOut(this);
    }

    public final void handleCancel(BaseRequest request) {
        inProgress = false;
        submitter.onRequestCancelled(this);
    }
}
