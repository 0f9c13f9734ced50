/*
 * Shared base of actions that carry a URL and an optional input form. PBSerialisor writes these
 * two strings after the base label and icon. actionIndex stays off the wire and out of equality.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.client_modules.shared.gui.content.IUrlAction;

/**
 * An action that opens a page of the server, optionally after an input form was filled in.
 */
public abstract class UrlAction extends Action implements IUrlAction {

    private String url;

    /** the input form's JSON (title and field records), or null for none */
    private String inputForm;

    /** index within the event's on-execute actions; set when the event's content is built */
    private int actionIndex;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInputForm() {
        return this.inputForm;
    }

    public void setInputForm(String inputForm) {
        this.inputForm = inputForm;
    }

    public int getActionIndex() {
        return this.actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    @Override
    public int hashCode() {
        // Only url and inputForm feed the hash, matching equals; actionIndex is left out.
        int result = 31 + ((this.url == null) ? 0 : this.url.hashCode());
        return 31 * result + ((this.inputForm == null) ? 0 : this.inputForm.hashCode());
    }

    /** same kind, URL and form */
    @Override
    public boolean equals(Object obj) {
        // Exact class check, so e.g. a WebAction and an EMailAction with the same URL and form are
        // never equal.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        UrlAction other = (UrlAction) obj;
        // Two nulls match for each field.
        return ((this.url == null) ? other.url == null : this.url.equals(other.url))
                && ((this.inputForm == null) ? other.inputForm == null : this.inputForm.equals(other.inputForm));
    }
}
