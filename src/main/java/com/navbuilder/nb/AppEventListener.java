/*
 * Receives application events, each identified only by a short code.
 */
package com.navbuilder.nb;

public interface AppEventListener {

    void onAppEvent(short event);
}
