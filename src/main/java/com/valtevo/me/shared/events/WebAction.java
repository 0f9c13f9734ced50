/*
 * URL action of kind 0 with optional properties. PBSerialisor writes the base label and icon, then
 * the URL and form, then the properties behind a kind byte; the action itself adds the zero
 * trailer.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

/** opens a web page */
public class WebAction extends UrlAction {

    /** may be null */
    private WebActionProperties webActionProperties;

    public WebAction() {
    }

    public WebAction(String url) {
        // This constructor leaves the form and properties null.
        setUrl(url);
    }

    @Override
    public byte getActionType() {
        return 0;
    }

    public WebActionProperties getWebActionProperties() {
        return this.webActionProperties;
    }

    public void setWebActionProperties(WebActionProperties webActionProperties) {
        this.webActionProperties = webActionProperties;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        // readWebAction reads the properties' kind byte and builds them itself, so no separate
        // step is needed here.
        serialisor.readWebAction(this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeWebAction(this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    @Override
    public String toString() {
        return "WebAction (url=" + getUrl() + ")";
    }

    @Override
    public int hashCode() {
        // Adds the properties' hash to UrlAction's, using 0 when there are none.
        return 31 * super.hashCode() + ((this.webActionProperties == null) ? 0 : this.webActionProperties.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // super.equals has already checked that obj has this exact class, so the cast holds.
        WebActionProperties p = ((WebAction) obj).webActionProperties;
        return (this.webActionProperties == null) ? p == null : this.webActionProperties.equals(p);
    }
}
