/*
 * A single check, isValid, tells whether the context may still be used.
 */
package com.navbuilder.nb;

/**
 * The engine's view of an SDK context; requests refuse a context that is no longer valid.
 */
public interface NBContext {

    boolean isValid();
}
