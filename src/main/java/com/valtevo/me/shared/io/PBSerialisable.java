/*
 * Contract of every object in the event wire model: serialize and deserialize must touch the same
 * fields in the same order.
 */
package com.valtevo.me.shared.io;

import java.io.IOException;

/**
 * An object of the event wire model: it writes and reads itself through a {@link PBSerialisor},
 * followed by a zero "newer version" length that readers skip.
 */
public interface PBSerialisable {

    public void serialize(PBSerialisor serialisor) throws IOException;

    public void deserialize(PBSerialisor serialisor) throws IOException;

    public void v1SkipAware();
}
