/*
 * Points an action with type code 4 at a chat feed, given by a long feed id together with a token
 * string. The serialisor's chat-action methods read and write the action, each followed by the
 * trailing short-length block. Equality, hashing and toString use only the feed id, so two
 * instances that differ only in the token compare equal.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class ChatAction
    extends Action {

    public String getAccessTokenOfTargetWithResolver() {
        return this.accessTokenOfTargetWithResolver;
    }

    public void setAccessTokenOfTargetWithResolver( String traxUserNameOfTarget) {
        this.accessTokenOfTargetWithResolver = traxUserNameOfTarget;
    }

    private String accessTokenOfTargetWithResolver;

    @Override
    public String toString() {
        return "ChatAction (" + this.feedIdOfTarget + ")";
    }

    /**
     * feedID
     */
    private long feedIdOfTarget;

    public long getFeedIdOfTarget() {
        return this.feedIdOfTarget;
    }

    public void setFeedIdOfTarget( long feedIdOfTarget) {
        this.feedIdOfTarget = feedIdOfTarget;
    }

    @Override
    public byte getActionType() {
        return 4;
    }

    public ChatAction() {
    }

    /**
     * Assigns both values through the setters, so a subclass that overrides those setters also
     * runs its version during construction.
     */
    public ChatAction( String accessTokenOfTargetWithResolver, long feedIdOfTarget) {
        this.setAccessTokenOfTargetWithResolver( accessTokenOfTargetWithResolver);
        this.setFeedIdOfTarget( feedIdOfTarget);
    }

    /**
     * Reads the chat fields before skipping the trailing block. This is the same order serialize
     * writes, so the stream stays aligned.
     */
    public void deserialize( PBSerialisor serialisor) throws IOException {
        serialisor.readChatAction( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize( PBSerialisor serialisor) throws IOException {
        serialisor.writeChatAction( this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.Action#v1SkipAware()
     */
    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves. For example, id 1
        // gives 1 ^ 0 = 1, so the result is 31*1 + 1 = 32.
        result = prime * result + (int) (this.feedIdOfTarget ^ (this.feedIdOfTarget >>> 32));
        return result;
    }

    @Override
    public boolean equals( Object obj) {
        if ( this == obj) {
            return true;
        }
        if ( this.getClass() != obj.getClass()) {
            return false;
        }
        ChatAction other = (ChatAction) obj;
        // Compares only the feed id and never looks at the token.
        if ( this.feedIdOfTarget != other.feedIdOfTarget) {
            return false;
        }
        return true;
    }

}
