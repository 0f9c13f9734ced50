package com.navbuilder.nb;

/**
 * Marker of result callbacks.
 */
public interface BaseListener {
}
