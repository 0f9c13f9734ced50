/*
 * Holds a cached person's id, id type, name and picture URL, plus a completeness flag. The id and
 * type are fixed at construction. Name, picture and completeness start empty and are filled in
 * once the wall server answers for this contact.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.social.IContact;

/**
 * A person in the social controller's contact cache. The id type tells which login the id belongs
 * to: 1 a Valtevo user name, 2 a Facebook user id. A contact is complete once its name and picture
 * were pulled from the wall server.
 */
public class Contact implements IContact {

    /**
     * Protected so that Login can replace the id of the local user.
     */
    protected String id;
    private final byte idType;
    private String name;
    private String pictureUrl;
    /**
     * False until a pull of names and pictures has answered for this contact.
     */
    private boolean complete;

    public Contact(String id, byte idType) {
        this.id = id;
        this.idType = idType;
    }

    public String getID() {
        return id;
    }

    public byte getIdType() {
        return idType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean complete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
