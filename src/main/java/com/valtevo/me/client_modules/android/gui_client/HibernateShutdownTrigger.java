package com.valtevo.me.client_modules.android.gui_client;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;

/***
 * Tiny helper class to trigger the complete shutdown of the service if recommended by the services internals.
 * Stops the service as soon as <code>newStatus.isShutDownRecommended</code> returns <code>true</code>.
 *
 */
public class HibernateShutdownTrigger implements IPluginStatusListener {

	/***
	 * Singleton: register only if necessary
	 */
	private static boolean alreadyListening = false;

	/***
	 * Whether the last status update reported hibernation
	 */
	private boolean wasHibernating = false;

	/***
	 * No more shutdowns triggered
	 */
	private boolean shutdownTriggered = false;

	private HibernateShutdownTrigger() {
		shutdownTriggered = false;
	}

	/***
	 * Registers the single instance of this listener.
	 */
	public static void registerHibernateShutdownListenerIfNecessary() {

		// The flag is set before registering and never cleared. After removal at busy state 4, no
		// new listener is ever registered.
		if (!alreadyListening) {
			alreadyListening = true;
			PushPluginController.instance().addPluginStatusListener(new HibernateShutdownTrigger());
		}

	}

	@Override
	public void receiveStatusUpdate(IPluginStatus newStatus) {

		// With AUTO_STOP_BACKEND off, every update is ignored, including the busy-state removal.
		if ((PluginOptions.AUTO_STOP_BACKEND)) {
			
			if (newStatus.isShutDownRecommended()) {
	
				// Repeated shutdown recommendations must not start a second stopper thread.
				if (shutdownTriggered) {
					return;
				}
				shutdownTriggered = true;
				
				ValtevoActivity.closeAllActivities();
				
				// Stops off the caller's thread. false keeps the service memory.
				Thread t = new Thread(new ServiceStopper(false));
				t.start();
	
			} else if (newStatus.isHibernating() == true) {
	
				wasHibernating = true;
				ValtevoActivity.returnToMainDeck();
	
			} else if (wasHibernating && (!newStatus.isInSleepMode())) {
	
				// coming out of hibernate
				wasHibernating = false;
			}

			// no listener needed any more in this busy state
			if (newStatus.getBusyState() == 4) {
				// Removed after this update has been handled, so this update still takes effect.
				PushPluginController.instance().removePluginStatusListener(this);
			}

		}
		
	}

	/***
	 * Actually stops the service.
	 *
	 */
	private static class ServiceStopper implements Runnable {

		/***
		 * Whether to reset the service memory
		 */
		private final boolean reset;

		public ServiceStopper(boolean reset) {
			this.reset = reset;
		}

		@Override
		public void run() {

			//SUCCESS -> returns true
			if (ValtevoService.stopService(reset, "GUI")) {

				if (AndroidSettings.SYSTEM_EXIT_ON_SERVICE_END == true) {
					// Exits only if the stop succeeded and the setting is enabled.
					System.exit(-67);
				}
			}
		}
	}
}
