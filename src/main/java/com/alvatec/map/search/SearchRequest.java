/*
 * Common base of the public search requests: subclasses start, cancel and report progress, and
 * getInternalObject exposes the engine request they drive.
 */
package com.alvatec.map.search;

import com.alvatec.common.NBIRequest;

/**
 * A search of the SDK's public API; getInternalObject gives the engine request behind it.
 */
public abstract class SearchRequest implements NBIRequest {

    public abstract void startRequest();

    public abstract void cancelRequest();

    public abstract Object getInternalObject();

    public abstract boolean isRequestInProgress();
}
