package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.SignalAction;

/**
 * This class decides how strongly an incoming event may notify the user.
 * 
 *
 */
public class NotificationController {

	/**
	 * hold-off time in ms for repeated notifications of the same or a lower level
	 */
	private final static int RECOVERY_MILLIS = 5000;

	/** last notification level passed */
	private byte lastNotificationLevel = 0;
	/** time stamp of the last notification passed */
	private long lastNotificationTimeStamp = 0;
	
	private ValtevoMeContentController contentController;

	public NotificationController(ValtevoMeContentController acc) {
		contentController = acc;
	}
	
	/**
	 * Determines the maximum alert level allowed for the given event.
	 * 
	 * @param toNotify event to notify
	 * @return allowed alert level, 0 = no notification
	 */
	public byte getMaximumAlertAllowance(PushEvent toNotify) {
		
		// is it already read? -> forget it!
		if (toNotify.getRead()) {
			return 0;
		}
			
		// Events whose channel is unknown never notify.
		IService containerService  = (IService) contentController.getChannelToIDobject(toNotify.getSubscriptionIDobject());  

		if ( containerService == null) {
			return 0;
		}
		// if its a bundle event, raise the service state to the head channel
		while (containerService.getBundle() != null) {
			// Climbs to the outermost bundle. The chain must end in a service without a bundle.
			containerService = containerService.getBundle();
		}
		
		SignalAction ac = extractSignalAction(toNotify.getOnReceiveAction());

		if (ac == null) {
			return 0;
		}
			
		// alarm urgency always notifies
		if (ac.getUrgency() == 5) {  
			// Urgency 5 bypasses the already-notified check and the hold-off, and it does not
			// update the hold-off state.
			return 3;
		} else if (contentController.wasAlreadyNotified(toNotify)) {
			return 0;
		}
		
		// Service state 3 requests alert level 2.
		byte requestedAlert = (byte) (containerService.getServiceState() - 1);

		long timeNow = System.currentTimeMillis();
		// A higher level passes at once. An equal or lower one waits until 5000 ms after the last
		// passed notification: level 2 at t=0 suppresses level 2 at t=3000 but not level 3.
		// Suppressed calls leave the state unchanged.
		if ( requestedAlert > lastNotificationLevel  ||  timeNow > lastNotificationTimeStamp+RECOVERY_MILLIS ) {
			lastNotificationTimeStamp = timeNow;
			lastNotificationLevel = requestedAlert;
			return requestedAlert;
		}
		return 0;
	}
	
	/**
	 * Examines the given action for SignalAction.    
	 * @param toExamine action which may contain SignalAction or may itself be the SignalAction
	 * @return SignalAction object, if existing (or returns itself), null otherwise
	 */
	private SignalAction extractSignalAction(Action toExamine) {
		SignalAction ac = null;
		if (toExamine == null) {
			ac = null;
		} else if (toExamine.getActionType() == 1) {  // signal action
			ac = (SignalAction) toExamine;
		} else if (toExamine.getActionType() == 3) {  // action list
			// Takes the first type-1 entry of the list. The cast assumes it is a SignalAction or
			// null.
			ac = (SignalAction) ( (ActionList) toExamine).getFirstAction((byte) 1);
		} else {
			ac = null;
		}
		return ac;
	}

}
