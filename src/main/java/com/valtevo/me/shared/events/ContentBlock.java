/*
 * Base of the content block kinds; getContentBlockType gives the kind byte PBSerialisor writes
 * before each block.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisable;

/**
 * A block of an event's content. Types: 0 reference, 1 review, 3 picture-dominated.
 */
public abstract class ContentBlock implements PBSerialisable {

    public abstract byte getContentBlockType();

    public abstract void v1SkipAware();
}
