/*
 * Answers the attend questions by reading the SocialEventInfo on every call, so a changed answer
 * shows at once; everything about dates and friends is a fixed empty value.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.IEventContentBlock;
import com.valtevo.me.client_modules.shared.gui.social.IAttendInfo;
import com.valtevo.me.client_modules.shared.social.SocialEventInfo;

/**
 * Exposes the attend (RSVP) state for one push event, delegating to its SocialEventInfo, where the
 * social controller keeps the user's answer. The event holds no dates, and the wall tells neither
 * others' answers nor friends' attendances, so the block has no timing info and no friends, and
 * only the user's own answer is counted.
 */
public class GuiEventContentBlock implements IEventContentBlock {

   private SocialEventInfo socialInfo;

   public GuiEventContentBlock(SocialEventInfo socialInfo) {
      super();

      this.socialInfo= socialInfo;
   }

   public boolean hasTimingInfo() {
      return false;
   }

   public byte canAttend() {
      return this.socialInfo.canAttend();
   }

   public byte isAttended() {
      return this.socialInfo.getAttendanceState();
   }

   /**
    * Example: if the user's state equals attendType the count is 1, and for every other type it is
    * 0, so the counts over all types add up to at most one.
    */
   public int getAttendCount(byte attendType) {
      return isAttended() == attendType ? 1 : 0;
   }

   public IAttendInfo[] getFriendAttendInfos() {
      return new IAttendInfo[0];
   }

   /**
    * Fresh empty arrays rather than null, so callers can loop without a null check.
    */
   public long[][] getRanges() {
      return new long[0][];
   }

   public long[] getDates() {
      return new long[0];
   }

   public byte getType() {
      return 9;
   }

   public IAction getAction() {
      return null;
   }

   public String getLabel() {
      return null;
   }

}
