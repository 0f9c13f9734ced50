/*
 * Holds an array of actions and is itself an action, so several actions can be sent as one entry.
 * Reading and writing go through the serialisor's action-set methods, and each is followed by a
 * trailing short-length block. contains and getFirstAction scan the elements by their
 * getActionType codes. Equality and hashing depend on the array contents through ArraysHelper, so
 * two lists with equal elements in the same order compare equal.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;
import com.valtevo.trax.shared.util.ArraysHelper;

import java.io.IOException;

/** a set of actions */
public class ActionList extends Action {

    /**
     * Null until the array constructor or setActions assigns it, and contains and getFirstAction
     * treat null as an empty list. The array is kept by reference as passed in.
     */
    private Action actions[];

    public ActionList() {
    }

    public ActionList(Action actions[]) {
        this.actions = actions;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        // The read order must mirror serialize: first the set, then the trailing block written by
        // writeZeroShortLenBytesForNewerVersion. If the order differs, later fields in the stream
        // would be read out of place.
        serialisor.readActionSet( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeActionSet( this);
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
    public byte getActionType() {
        return 3;
    }

    public Action[] getActions() {
        return this.actions;
    }

    public void setActions( Action[] actions) {
        this.actions = actions;
    }

    /**
     * Scans in array order and stops at the first element whose getActionType equals the argument.
     * For example, with a CallAction and a SmsAction stored, contains((byte)6) returns true on the
     * second check.
     */
    public boolean contains( byte questionableActionType) {
        if ( this.actions != null) {
            for (int i=0; i<this.actions.length; ++i) {
                Action action = this.actions[i];
                if ( action.getActionType() == questionableActionType) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Uses the same scan as contains but returns the element, so if two CallActions are stored the
     * earlier one comes back. It returns null both when nothing matches and when the array is
     * null.
     */
    public Action getFirstAction( byte questionedActionType) {
        if ( this.actions != null) {
            for (int i=0; i<this.actions.length; ++i) {
                Action action = this.actions[i];
                if ( action.getActionType() == questionedActionType) {
                    return action;
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the array contents, which matches the ArraysHelper comparison in equals.
        result = prime * result + ArraysHelper.hashCode(this.actions);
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
        ActionList other = (ActionList) obj;
        if (!ArraysHelper.equals( this.actions, other.actions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String s = "ACTIONS:";
        for (int i=0; i<this.actions.length; ++i) {
            s += "\n    " + this.actions[i].toString();
        }
        return s;
    }

}
