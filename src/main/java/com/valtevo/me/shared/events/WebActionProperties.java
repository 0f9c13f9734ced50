package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisable;

/**
 * Extra properties of a web action. Kinds: 0 partner transaction.
 */
public interface WebActionProperties extends PBSerialisable {
}
