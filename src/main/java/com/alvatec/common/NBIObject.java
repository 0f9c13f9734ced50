/*
 * Lets a public wrapper hand out the engine object it wraps.
 */
package com.alvatec.common;

/**
 * A public SDK object backed by an engine object.
 */
public interface NBIObject {

    Object getInternalObject();
}
