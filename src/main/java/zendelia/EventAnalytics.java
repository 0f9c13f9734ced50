/*
 * Builds an analytics request with scheme "event" around an EventWriter. The setters add key-value
 * attributes to that writer, and send hands it off. The casts depend on the writer given to the
 * superclass being that EventWriter.
 */
package zendelia;

public final class EventAnalytics extends AnalyticsRequest {
    public EventAnalytics(final GeoCoordinate geoCoordinate) {
        super(geoCoordinate, new EventWriter());
        super.scheme = "event";
    }

    public final void setEventType(final String s) {
        ((EventWriter)super.getWriter()).addAttribute(new KeyValueAttribute("event-type", s));
    }

    public final void setRating(final String s) {
        ((EventWriter)super.getWriter()).addAttribute(new KeyValueAttribute("rating", s));
    }

    public final void send() {
        ((EventWriter)super.getWriter()).send();
    }
}
