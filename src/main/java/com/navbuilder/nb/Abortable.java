/*
 * A single method, abort, stops the work and passes a short reason code.
 */
package com.navbuilder.nb;

/**
 * Work that the network layer can abort, with the reason as a code.
 */
public interface Abortable {

    void abort(short reason);
}
