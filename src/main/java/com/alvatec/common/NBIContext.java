/*
 * Creates the engine context for one Android context from the credential and locale, and owns it:
 * every other SDK object reaches it through getInternalObject until destroy releases it.
 */
package com.alvatec.common;

import android.content.Context;

import zendelia.ContextWrapper;

/**
 * The SDK's context: every request, provider and map of the SDK is made with one. It sets up the
 * SDK's platform layer, stores and server session for the given Android context, passing the
 * credential and locale on to the server. destroy() releases all of it.
 */
public class NBIContext {

    private ContextWrapper internal;

    public NBIContext(Context context, String credential, String locale) {
        internal = new ContextWrapper(this, context, credential, locale);
    }

    /** The SDK's own object behind this context. */
    public Object getInternalObject() {
        return internal;
    }

    /**
     * A second call does nothing. After the first call getInternalObject returns null, so code
     * that casts and uses it, such as MapUtils, needs a context that is not yet destroyed.
     */
    public void destroy() {
        if (internal != null) {
            internal.destroy();
            internal = null;
        }
    }
}
