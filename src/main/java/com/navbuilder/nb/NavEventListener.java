/*
 * Callback that is handed each NavEvent a navigation session raises.
 */
package com.navbuilder.nb;

public interface NavEventListener {

    void onNavEvent(NavEvent event);
}
