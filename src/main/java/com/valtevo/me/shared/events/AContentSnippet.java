/*
 * Base of the snippet kinds; getContentSnippetType gives the kind byte that PBSerialisor writes
 * before a snippet and switches on when reading.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisable;

/**
 * The short text shown for an event in lists and notifications. Types: 0 text, 1 rating.
 */
public abstract class AContentSnippet implements PBSerialisable {

    public abstract byte getContentSnippetType();

    public abstract void v1SkipAware();
}
