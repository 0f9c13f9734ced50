package com.navbuilder.nb;

/**
 * A request listener that also receives the results of its request.
 */
public interface NBListener extends RequestListener {
}
