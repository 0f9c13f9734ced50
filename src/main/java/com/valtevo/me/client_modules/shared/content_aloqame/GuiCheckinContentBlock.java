/*
 * Adapts a social-info source and a push event into a check-in content block. Check-in counts,
 * check-in states and friend check-ins are passed straight through to the social info.
 * canCheckinNow compares the device's latest position with the event's map position. The block
 * reports type 8 and returns null for both its action and its label.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.ICheckinContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;
import com.valtevo.me.client_modules.shared.gui.social.ISocialInfo;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

public class GuiCheckinContentBlock implements ICheckinContentBlock {

   /**
    * Only used for its map position, which canCheckinNow measures the distance to.
    */
   final private IPushEvent event;
   private ISocialInfo socialInfo;

   public GuiCheckinContentBlock(ISocialInfo socialInfo, IPushEvent ev) {
      super();

      this.socialInfo= socialInfo;
      this.event= ev;
   }

   public int getOverallCheckinCount() {
      return this.socialInfo.getOverallCheckinCount();
   }

   public byte canCheckin() {
      return this.socialInfo.canCheckin();
   }

   public byte isCheckedIn() {
      return this.socialInfo.isCheckedIn();
   }

   public byte getType() {
      return 8;
   }

   public IAction getAction() {
      return null;
   }

   public String getLabel() {
      return null;
   }

   /**
    * Returns false when either position is missing. Otherwise it returns true only when the fast
    * WGS84 distance is strictly below MAX_CHECKIN_DISTANCE, so a distance exactly equal to the
    * limit is refused.
    */
   public boolean canCheckinNow() {
      Coord currentGps;
      // With the fake-position option on, the latest position replaces the latest real position
      // and an error-level log marks the test mode on every call.
      if(DefaultOptions.USE_FAKE_POSITION_FOR_CHECKIN){
         currentGps = PushPluginController.instance().getLatestPosition();
         CoreLog.e("[GuiCheckinContentBlock] **** TEST-MODE using fake-position instead of real position ****");
      } else {
         currentGps = PushPluginController.instance().getLatestRealPosition();
      }

      if (currentGps == null)
         return false;
      final Coord eventPos= this.event.getMapPosition();
      if (eventPos == null) {
         return false;
      }

      final double distance= WGS84.getInstance().getDistanceFast(currentGps, eventPos);
      return distance < DefaultOptions.MAX_CHECKIN_DISTANCE;
   }

   public ICheckinInfo[] getFriendCheckins() {
      return this.socialInfo.getFriendCheckins();
   }

}
