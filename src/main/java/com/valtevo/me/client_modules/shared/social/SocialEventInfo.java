/*
 * Keeps one event's like, comment, check-in and attendance state as plain fields with getters and
 * setters. Two methods change it in bulk. adaptToUpdate copies the server-owned fields from a
 * freshly parsed SocialEventInfo and merges its comments into the shown list. removeComment drops
 * one shown comment and lowers the count. Both keep the comments array newest first and
 * commentCount as the wall total, which hasMoreComments compares with the shown length. New
 * comment authors and friends who checked in are registered with the controller as new Contact
 * objects, which start incomplete.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;
import com.valtevo.me.client_modules.shared.gui.social.ISocialInfo;

import java.util.Vector;

/**
 * The social state of one event (likes, comments, check-ins, attendance), kept in its PushEvent
 * and updated by the social jobs. Like state: 0 unknown, 1 liked, 2 not liked.
 */
public class SocialEventInfo implements ISocialInfo {

    private boolean likable = true;
    private byte likeState;
    private int likeCountOverall;
    private boolean localLikeSet;
    /**
     * Starts as an empty array rather than null, so length checks need no null test.
     */
    private IEventComment[] comments = new IEventComment[0];
    /** how many comments the event has on the wall; more than the shown ones can be pulled */
    private int commentCount;
    private byte canCheckin;
    private byte checkinState;
    private int overallCheckinCount;
    /**
     * Starts empty; adaptToUpdate replaces it with the update's array.
     */
    private ICheckinInfo[] friendCheckins = new ICheckinInfo[0];
    private byte canAttend;
    private byte attendanceState;
    private long lastUpdateTime;
    private boolean pulledWithLogin;

    public boolean isLikable() {
        return this.likable;
    }

    public void setLikable(boolean likable) {
        this.likable = likable;
    }

    public byte getLikeState() {
        return this.likeState;
    }

    public void setLikeState(byte likeState) {
        this.likeState = likeState;
    }

    public int getLikeCountOverall() {
        return this.likeCountOverall;
    }

    public void setLikeCountOverall(int likeCountOverall) {
        this.likeCountOverall = likeCountOverall;
    }

    /** whether the like state was set here and not yet confirmed by the server */
    public void setLocalLikeSet(boolean localLikeSet) {
        this.localLikeSet = localLikeSet;
    }

    public IEventComment[] getComments() {
        return this.comments;
    }

    /** the shown comments, newest first, of commentCount on the wall */
    public void setComments(IEventComment[] comments, int commentCount) {
        this.comments = comments;
        this.commentCount = commentCount;
    }

    public boolean hasMoreComments() {
        // With 12 comments on the wall and 10 shown, this is true; SocialJobPullComments is ready
        // only then.
        return this.commentCount > this.comments.length;
    }

    public byte canCheckin() {
        return this.canCheckin;
    }

    public void setCanCheckin(byte canCheckin) {
        this.canCheckin = canCheckin;
    }

    public byte isCheckedIn() {
        return this.checkinState;
    }

    public void setCheckinState(byte checkinState) {
        this.checkinState = checkinState;
    }

    public int getOverallCheckinCount() {
        return this.overallCheckinCount;
    }

    public void setOverallCheckinCount(int overallCheckinCount) {
        this.overallCheckinCount = overallCheckinCount;
    }

    public ICheckinInfo[] getFriendCheckins() {
        return this.friendCheckins;
    }

    public void setFriendCheckins(ICheckinInfo[] friendCheckins) {
        this.friendCheckins = friendCheckins;
    }

    public byte canAttend() {
        return this.canAttend;
    }

    public void setCanAttend(byte canAttend) {
        this.canAttend = canAttend;
    }

    /** 1 yes, 2 no, 3 maybe */
    public byte getAttendanceState() {
        return this.attendanceState;
    }

    public void setAttendanceState(byte attendanceState) {
        this.attendanceState = attendanceState;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean getPulledWithLogin() {
        return this.pulledWithLogin;
    }

    public void setPulledWithLogin(boolean pulledWithLogin) {
        this.pulledWithLogin = pulledWithLogin;
    }

    /** drops the comment (e.g. marked as spam) from those shown */
    public void removeComment(String commentId) {
        // Every shown comment must be an EventComment, as the cast requires. All entries with the
        // id are dropped, so duplicates go together.
        Vector kept = new Vector();
        for (int i = 0; i < this.comments.length; i++) {
            if (!commentId.equals(((EventComment) this.comments[i]).getID())) {
                kept.addElement(this.comments[i]);
            }
        }
        // Lowers the wall count by the number removed. With 12 on the wall and 3 shown, removing
        // one gives 11 and 2; an unknown id changes nothing.
        this.commentCount -= this.comments.length - kept.size();
        this.comments = new IEventComment[kept.size()];
        kept.copyInto(this.comments);
    }

    /**
     * Takes over what the wall server tells in the update. Its comments join those shown (by id,
     * newest first), so older ones pulled before stay; comments marked as spam are left out. The
     * authors of comments and friends' check-ins not known yet are handed to the contact cache,
     * which pulls their names and pictures.
     *
     * @return true if anything changed
     */
    public boolean adaptToUpdate(SocialController sc, SocialEventInfo update) {
        // Comments are not compared here but in the merge below. Friends' check-ins are compared
        // by count only, so different friends at the same count do not mark a change, though the
        // array is still taken over.
        boolean changed = this.likable != update.likable || this.likeState != update.likeState
                || this.likeCountOverall != update.likeCountOverall || this.commentCount != update.commentCount
                || this.canCheckin != update.canCheckin || this.overallCheckinCount != update.overallCheckinCount
                || this.friendCheckins.length != update.friendCheckins.length || this.canAttend != update.canAttend;
        this.likable = update.likable;
        this.likeState = update.likeState;
        this.likeCountOverall = update.likeCountOverall;
        // Taking over the server's like state ends any unconfirmed local one.
        this.localLikeSet = false;
        this.commentCount = update.commentCount;
        this.canCheckin = update.canCheckin;
        this.overallCheckinCount = update.overallCheckinCount;
        this.friendCheckins = update.friendCheckins;
        this.canAttend = update.canAttend;
        // Friends' ids are always registered with id type 2, the Facebook id type.
        for (int i = 0; i < this.friendCheckins.length; i++) {
            addUnknownContact(sc, this.friendCheckins[i].getUserId(), (byte) 2);
        }
        // Starts from the shown comments, so older ones pulled earlier are kept.
        Vector merged = new Vector();
        for (int i = 0; i < this.comments.length; i++) {
            merged.addElement(this.comments[i]);
        }
        for (int i = 0; i < update.comments.length; i++) {
            EventComment c = (EventComment) update.comments[i];
            // A spam-marked id counts as known, which skips the search and keeps the comment out.
            boolean known = sc.isMarkedAsSpam(c.getID());
            int at = 0;
            // Walks the newest-first list until a match or the first older comment. Example: shown
            // times 500 and 300, new time 400. At 0, 500 is not older; at 1, 300 is older, so the
            // loop breaks with at at 1 and the result is 500, 400, 300. With no older comment, at
            // ends at the list size and the comment is appended.
            for (; !known && at < merged.size(); at++) {
                EventComment m = (EventComment) merged.elementAt(at);
                known = m.getID().equals(c.getID());
                if (m.getTimeStamp() < c.getTimeStamp()) {
                    break;
                }
            }
            if (!known) {
                // Only inserted comments mark a change and register their author's contact.
                merged.insertElementAt(c, at);
                addUnknownContact(sc, c.getFromID(), c.getLoginIdType());
                changed = true;
            }
        }
        // The array is rebuilt on every call, even when nothing was inserted.
        this.comments = new IEventComment[merged.size()];
        merged.copyInto(this.comments);
        return changed;
    }

    private static void addUnknownContact(SocialController sc, String id, byte idType) {
        // Only ids the controller doesn't know yet get a new Contact, so known contacts keep their
        // names and pictures.
        if (sc.getContactByID(id) == null) {
            sc.addOrUpdateContact(new Contact(id, idType));
        }
    }
}
