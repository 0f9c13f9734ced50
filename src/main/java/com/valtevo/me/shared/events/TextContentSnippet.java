/*
 * Snippet kind 0 carrying one text. PBSerialisor writes and reads it as an optional string,
 * followed by the zero trailer.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class TextContentSnippet extends AContentSnippet {

    private String text;

    public TextContentSnippet() {
    }

    public TextContentSnippet(String text) {
        this.text = text;
    }

    @Override
    public byte getContentSnippetType() {
        // readContentSnippet builds this class for kind 0.
        return 0;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        serialisor.readTextContentSnippet(this);
        // The trailer is skipped only after the text has been read, which keeps the stream aligned
        // for the next field.
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeTextContentSnippet(this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    @Override
    public int hashCode() {
        // 31 plus the text's hash, or 31 for a null text.
        return 31 + ((this.text == null) ? 0 : this.text.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class check, so an instance of a subclass never equals this one.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        TextContentSnippet other = (TextContentSnippet) obj;
        // Two null texts are equal.
        return (this.text == null) ? other.text == null : this.text.equals(other.text);
    }

    @Override
    public String toString() {
        return "TextContentSnippet [text=" + this.text + "]";
    }
}
